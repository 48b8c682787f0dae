/*
 * Checked exception that wraps a StateModule and uses the module's string as its message.
 */
package be.valrania.mymove.sdk.ex;

public class ModuleException extends Exception {

	private static final long serialVersionUID = -8414473412062757018L;
	private StateModule		  state;

	public ModuleException(StateModule pState) {
		// A null module string becomes an empty message, but a null pState fails at this point.
		super(pState.getStringFromModule() == null ? "" : pState.getStringFromModule());
		state = pState;

	}

	public StateModule getState() {
		return state;
	}

}
