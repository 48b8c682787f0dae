/*
 * Three constants, SERVER, MODULE and NEW, naming a damage record's stage, with no logic attached.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeDamageStage {
	
	SERVER,
	MODULE,
	NEW;

}
