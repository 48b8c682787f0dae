/*
 * Holds a map from Long key to KeyzeeStation. The map is stored and returned as the same reference
 * and is null until set.
 */
package be.valrania.mymove.sdk.api.result;

import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;

import java.util.Map;

public class RsUserStations {

    private Map<Long, KeyzeeStation> stations;

    public Map<Long, KeyzeeStation> getStations() {
        return stations;
    }

    public void setStations(Map<Long, KeyzeeStation> stations) {
        this.stations = stations;
    }

}
