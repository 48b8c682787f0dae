/*
 * Serializable envelope around a call result of type E. It carries an authentication flag, an
 * optional ServerError and an optional ServerToken alongside the result.
 */
package be.valrania.mymove.sdk.api.result;

import be.valrania.mymove.sdk.api.pojo.ServerError;
import be.valrania.mymove.sdk.api.pojo.ServerToken;

import java.io.Serializable;

public class Response<E> implements Serializable {
    /**
     * Fixed serialization id; changing it stops previously serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = 2983433715563810630L;
    private boolean authenticated;
    private ServerError serverError;
    private ServerToken token;
    private E result;

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public ServerError getServerError() {
        return serverError;
    }

    public void setServerError(ServerError serverError) {
        this.serverError = serverError;
    }

    public ServerToken getToken() {
        return token;
    }

    public void setToken(ServerToken token) {
        this.token = token;
    }

    public E getResult() {
        return result;
    }

    public void setResult(E result) {
        this.result = result;
    }

    /**
     * A missing serverError counts as success; otherwise ServerError.isCorrect decides, which is
     * true only for error code 0.
     */
    public boolean isCorrect() {
        return (serverError != null) ? serverError.isCorrect() : true;
    }

}
