/*
 * Groups three collections in one result: a map of KeyzeeVehicle by Long key, a list of
 * KeyzeeAssignation, and a map of KeyzeeStation by Long key. RsCreateBooking reuses this class for
 * its alternative. Each collection is stored by reference and is null until set.
 */
package be.valrania.mymove.sdk.api.result;

import be.valrania.mymove.sdk.service.pojo.KeyzeeAssignation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;

import java.util.List;
import java.util.Map;

public class RsUserVehicles {

    public Map<Long, KeyzeeVehicle> getVehicle() {
        return vehicle;
    }

    public void setVehicle(Map<Long, KeyzeeVehicle> vehicle) {
        this.vehicle = vehicle;
    }

    public List<KeyzeeAssignation> getAssignation() {
        return assignation;
    }

    public void setAssignation(List<KeyzeeAssignation> assignation) {
        this.assignation = assignation;
    }

    public Map<Long, KeyzeeStation> getStations() {
        return stations;
    }

    public void setStations(Map<Long, KeyzeeStation> stations) {
        this.stations = stations;
    }

    /**
     * Fields are declared after the accessors; the order has no effect on behaviour.
     */
    private Map<Long, KeyzeeVehicle> vehicle;
    private List<KeyzeeAssignation> assignation;
    private Map<Long, KeyzeeStation> stations;

}
