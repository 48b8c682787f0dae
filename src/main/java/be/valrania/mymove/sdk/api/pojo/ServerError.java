/*
 * Wraps a State together with a flag telling whether the error came from an exception. The code
 * and message accessors read straight through to that state.
 */
package be.valrania.mymove.sdk.api.pojo;

import be.valrania.mymove.sdk.ex.State;

public final class ServerError {

    private State state;
    private boolean exception;

    public ServerError(State state, boolean exception) {
        super();
        this.state = state;
        this.exception = exception;
    }

    public ServerError(int errorCode, String errorMessage, boolean exception) {
        super();
        this.state = new State(errorCode, errorMessage);
        this.exception = exception;
    }

    public ServerError(int errorCode, boolean exception) {
        super();
        // Builds the state with an empty message rather than null.
        this.state = new State(errorCode, "");
        this.exception = exception;
    }

    public boolean isException() {
        return exception;
    }

    /**
     * Requires a non-null state carrying a non-null code, because the Integer is unboxed for the
     * comparison with 0.
     */
    public boolean isCorrect() {
        return getErrorCode() == 0;
    }

    public Integer getErrorCode() {
        return state.getErrorCode();
    }

    public String getErrorMessage() {
        return state.getMessage();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
