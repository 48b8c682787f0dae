/*
 * Seven key stages, from NEED_CHECKING_IN through OVER, plus NONE; the enum carries no logic.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeKeyStage {
	
	NEED_CHECKING_IN, NEED_POST_CHECKING_IN, READY, NEED_POST_CHECKING_OUT, GRACE_PERIOD, OVER, NONE;

}
