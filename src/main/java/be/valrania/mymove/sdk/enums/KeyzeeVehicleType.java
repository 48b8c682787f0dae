/*
 * Vehicle categories, plus a name lookup that defaults to OTHER when no constant matches.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeVehicleType {
			
	TWO_SEATER,	FOUR_SEATER, FIVE_SEATER, SEVEN_SEATER, E_BIKE, OTHER; 
	
	public static KeyzeeVehicleType getVehicleType(String pType){
		
		KeyzeeVehicleType vehicletype = OTHER;
		
		for(KeyzeeVehicleType type : KeyzeeVehicleType.values()){
			// The match ignores case and needs the exact name: "e_bike" gives E_BIKE, while
			// "e-bike", "ebike" or null fall through to OTHER.
			if(type.toString().equalsIgnoreCase(pType)){
				vehicletype = type;
				break;
			}
		}
		
		return vehicletype;

	}

}
