/*
 * Serializable wrapper that pairs a KeyzeeUserVehicle with the time the wrapper was created.
 */
package be.valrania.mymove.pojo;

import be.valrania.mymove.sdk.service.pojo.KeyzeeUserVehicle;

import java.io.Serializable;

import org.joda.time.DateTime;

public class AppUserVehicles implements Serializable {
    private static final long serialVersionUID = 2149101717918829487L;
    /**
     * Joda's no-argument DateTime is the current instant in the default time zone, so each
     * instance is stamped when it is constructed unless setCreationDate replaces the value.
     */
    private DateTime creationDate = new DateTime();
    private KeyzeeUserVehicle userVehicles;

    public AppUserVehicles(KeyzeeUserVehicle userVehicles) {
        this.userVehicles = userVehicles;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public KeyzeeUserVehicle getUserVehicles() {
        return userVehicles;
    }

    public void setUserVehicles(KeyzeeUserVehicle userVehicles) {
        this.userVehicles = userVehicles;
    }
}
