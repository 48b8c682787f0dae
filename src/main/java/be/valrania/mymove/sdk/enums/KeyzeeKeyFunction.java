/*
 * Commands a key can perform, plus a text lookup that falls back to NONE when nothing matches.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeKeyFunction {

	UNLOCK, LOCK, TRUNK, HEATER, PANIC, CHARGE, ACTIVATE, DISACTIVATE, NONE;

	public static KeyzeeKeyFunction getKeyFunction(String pFunction) {

		KeyzeeKeyFunction function = NONE;

		for (KeyzeeKeyFunction enumFunction : KeyzeeKeyFunction.values()) {

			// equalsIgnoreCase returns false for null, so a null pFunction keeps NONE; "lock"
			// gives LOCK, and unmatched text such as "open" stays NONE.
			if (enumFunction.toString().equalsIgnoreCase(pFunction)) {
				function = enumFunction;
				break;
			}

		}

		return function;
	}

}
