/*
 * Energy types, plus a lookup that turns free text into a constant and falls back to OTHER.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeEnergyType {
			
	DIESEL,	ELECTRIC, GASOLINE, HYBRID, CNG, OTHER; 
	
	public static KeyzeeEnergyType getEnergyType(String pType){
		
		KeyzeeEnergyType energytype = OTHER;
		
		// The match ignores case, so "electric" gives ELECTRIC, while null or unknown text such as
		// "LPG" leaves OTHER.
		for(KeyzeeEnergyType type : KeyzeeEnergyType.values()){
			if(type.toString().equalsIgnoreCase(pType)){
				energytype = type;
				break;
			}
		}
		
		return energytype;

	}

}
