/*
 * Seven reservation status constants, declared from CREATED through PAST; no logic is attached.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeReservationStatus {
	
	CREATED,
	READY,
	IN_USE,
	LATE,
	GRACE_PERIOD,
	FINISHED,
	PAST;

}
