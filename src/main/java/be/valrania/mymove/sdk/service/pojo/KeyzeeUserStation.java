/*
 * Wraps the list of stations linked to a user. The list is kept as passed in, so later changes to
 * it show through getStations.
 */
package be.valrania.mymove.sdk.service.pojo;

import java.io.Serializable;
import java.util.List;

public final class KeyzeeUserStation implements Serializable {
    private static final long serialVersionUID = 6714537258702221881L;
    private List<KeyzeeStation> stations;

    public KeyzeeUserStation(final List<KeyzeeStation> stations){
        this.stations = stations;
    }

    public List<KeyzeeStation> getStations(){
        return stations;
    }

}
