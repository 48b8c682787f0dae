/*
 * Pairs each device type with an upper-case description and finds a type from a description,
 * ignoring case.
 */
package be.valrania.mymove.sdk.utils;

public enum TypeOfDevice {
	WEB ("WEBSITE"),
	ANDROID ("ANDROID"),
	I_PHONE ("IPHONE"),
	BLACKBERRY ("BLACKBERRY"),
	FIRMWARE ("FIRMWARE");
	
	private String description;
	
	private TypeOfDevice(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public static TypeOfDevice getTypeOfDevice(String description){
		for (TypeOfDevice device : TypeOfDevice.values()){
			if (device.getDescription().equalsIgnoreCase(description))
				return device;
		}
		// Null means no description matched, which includes a null argument, because
		// equalsIgnoreCase returns false for null.
		return null;
	}
}
