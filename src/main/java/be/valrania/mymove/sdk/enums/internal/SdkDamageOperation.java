/*
 * Operations on a damage record, with a case-insensitive lookup from text that returns NONE when
 * nothing matches.
 */
package be.valrania.mymove.sdk.enums.internal;

public enum SdkDamageOperation {
	
	CREATED, ALREADY_RETURNED, VALIDATE, TO_REMOVE, REACTIVATE, NONE;
	
	public static SdkDamageOperation getDamageOperation(String pFunction) {
		
		SdkDamageOperation operation = NONE;
		
		for (SdkDamageOperation enumOperation : SdkDamageOperation.values()) {
			
			// The first match wins. "validate" maps to VALIDATE, while "to remove", with a space
			// in place of the underscore, or a null pFunction stays NONE.
			if (enumOperation.toString().equalsIgnoreCase(pFunction)) {
				
				operation = enumOperation;
				
				break;
				
			}
			
		}
		
		return operation;
		
	}

}
