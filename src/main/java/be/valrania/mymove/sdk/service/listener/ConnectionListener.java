/*
 * Reports connection status changes; a failure carries the status plus a boxed Integer error code,
 * which may therefore be null.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;

public interface ConnectionListener {

	void onConnectionChange(KeyzeeStatusConnection status);

	void onConnectionFailed(KeyzeeStatusConnection status, Integer errorCode);

}
