/*
 * Generic result holder that pairs a returned entity with an optional State. A missing state or
 * missing error code reads as error code 0, which isCorrect treats as success.
 */
package be.valrania.mymove.sdk.api;

import be.valrania.mymove.sdk.ex.State;

public class OperationService<E> {

    private E entity;
    private State state;

    public E getEntity() {
        return entity;
    }

    public void setEntity(E entity) {
        this.entity = entity;
    }

    public Integer getErrorCode() {
        // Falls back to 0 when the state or its code is null, so isCorrect never unboxes null.
        return ((state != null) && state.getErrorCode() != null) ? state.getErrorCode() : 0;
    }

    public String getMessage() {
        return (state != null) ? state.getMessage() : null;
    }

    public boolean isCorrect() {
        return getErrorCode() == 0;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setState(int errorCode) {
        state = new State(errorCode);
    }

    public void setState(int errorCode, String message) {
        state = new State(errorCode, message);
    }

    /**
     * Keeps only the exception message, and e must be non-null or this throws
     * NullPointerException.
     */
    public void setState(int errorCode, Exception e) {
        state = new State(errorCode, e.getMessage());
    }

}
