/*
 * Ten constants covering adapter compatibility and power state, and step outcomes from BEGIN to
 * SKIPPED.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeConnectionSubStatus {
	
	API_NOT_COMPATIBLE,	ADAPTER_NOT_COMPATIBLE,	ADAPTER_ON,	ADAPTER_OFF, ADAPTER_RESTARTING, BEGIN, SUCCESSFUL, CANCELED, FAILED, SKIPPED;

}
