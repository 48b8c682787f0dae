/*
 * Checked exception carrying a State, from which both its message and its error code are read.
 */
package be.valrania.mymove.sdk.ex;

public class KeyzeeException extends Exception {

	private static final long serialVersionUID = -8414473412062757018L;
	private State			  state;

	public KeyzeeException(State pState) {
		// pState must not be null, because its getMessage is called before the field is assigned.
		super(pState.getMessage());
		state = pState;

	}

	public State getState() {
		return state;
	}

	public void setState(State pState) {
		state = pState;
	}

	public Integer getErrorCode() {

		// Falls back to 0 when either the state or its code is null, so this never returns null.
		return (state != null) && (state.getErrorCode() != null) ? state.getErrorCode() : 0;

	}

	@Override
	public String getMessage() {
		// This reads the current state on each call, so setState changes the message; a null state
		// gives an empty string.
		return state != null ? state.getMessage() : "";
	}

}
