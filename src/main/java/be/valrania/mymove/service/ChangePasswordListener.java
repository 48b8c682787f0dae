/*
 * Callback given the new password once the change request succeeds.
 */
package be.valrania.mymove.service;

import be.valrania.mymove.sdk.service.listener.KeyzeeListener;

public interface ChangePasswordListener extends KeyzeeListener {

    void onChangePassword(String newPassword);
}
