/*
 * Single callback that passes a newly chosen KeyzeeAssignation to its listener.
 */
package be.valrania.mymove.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeAssignation;

public interface OnMadeAnotherChoice {
    public void changed(KeyzeeAssignation assignation);

}
