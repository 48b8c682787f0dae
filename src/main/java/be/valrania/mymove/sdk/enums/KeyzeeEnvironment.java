/*
 * Five deployment environment constants, from PRODUCTION to TEST, with no parsing helper.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeEnvironment {
	
PRODUCTION, QA, SANDBOX, DEV, TEST;

}
