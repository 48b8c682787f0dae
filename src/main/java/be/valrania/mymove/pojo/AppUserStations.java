/*
 * Serializable wrapper that pairs a KeyzeeUserStation with the time the wrapper was created.
 */
package be.valrania.mymove.pojo;

import be.valrania.mymove.sdk.service.pojo.KeyzeeUserStation;

import java.io.Serializable;

import org.joda.time.DateTime;

public class AppUserStations implements Serializable {
    private static final long serialVersionUID = 2149101717918829487L;
    /**
     * Joda's no-argument DateTime is the current instant in the default time zone, so each
     * instance is stamped when it is constructed unless setCreationDate replaces the value.
     */
    private DateTime creationDate = new DateTime();
    private KeyzeeUserStation userStation;

    public AppUserStations(KeyzeeUserStation stations) {
        this.userStation = stations;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public KeyzeeUserStation getUserStation() {
        return userStation;
    }

    public void setUserStation(KeyzeeUserStation userStation) {
        this.userStation = userStation;
    }
}
