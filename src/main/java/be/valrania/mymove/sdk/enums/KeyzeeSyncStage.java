/*
 * Four constants marking which check-in or check-out sync step has completed.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeSyncStage {
	
	CHECKING_IN_DONE, POST_CHECKING_IN_DONE, CHECKING_OUT_DONE, POST_CHECKING_OUT_DONE;

}
