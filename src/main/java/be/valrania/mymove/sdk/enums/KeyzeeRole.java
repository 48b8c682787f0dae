/*
 * Roles, each paired with a display label; the lookup matches on that label rather than on the
 * constant name.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeRole {

	USER("User"), DRIVER("Driver"), DEVELOPPEUR("Developer"), VIEWER("Viewer"), FLEET_MANAGER("Fleet Manager"), ADMIN("Admin"),;

	/**
	 * The label can be changed with setValue, which alters it for every holder of that constant
	 * and changes what later getEnumFromValue calls match.
	 */
	private String value;

	KeyzeeRole(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static KeyzeeRole getEnumFromValue(String role) {

		KeyzeeRole newRole = KeyzeeRole.USER;

		for (KeyzeeRole enumRole : KeyzeeRole.values()) {
			
			// This compares labels, not names, and ignores case: "fleet manager" gives
			// FLEET_MANAGER, but "FLEET_MANAGER" gives USER because of the underscore, as do null
			// and any unknown text.
			if (enumRole.getValue().equalsIgnoreCase(role)) {
				newRole = enumRole;
				break;
			}
		}
		return newRole;

	}

}
