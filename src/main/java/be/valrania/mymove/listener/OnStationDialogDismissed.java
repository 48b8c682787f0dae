/*
 * Two callbacks: one on dismissal, one carrying the validated KeyzeeStation.
 */
package be.valrania.mymove.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;

public interface OnStationDialogDismissed {
    public void onDismiss();

    public void onValidate(KeyzeeStation station);
}
