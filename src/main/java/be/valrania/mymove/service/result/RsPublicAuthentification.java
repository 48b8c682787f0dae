/*
 * Holds the three parts of a sign-in reply, each as an independent field with a plain getter and
 * setter; any of them may stay null, and nothing links them or requires them to be set in any
 * order.
 */
package be.valrania.mymove.service.result;

import be.valrania.mymove.sdk.api.pojo.ServerTc;
import be.valrania.mymove.sdk.api.pojo.ServerToken;
import be.valrania.mymove.sdk.api.pojo.ServerUser;

/**
 * Object used to receive the result of a sign in request.
 */
public class RsPublicAuthentification {

    private ServerTc tc;
    private ServerToken token;
    private ServerUser user;

    public ServerToken getToken() {
        return token;
    }

    public void setToken(ServerToken token) {
        this.token = token;
    }

    public ServerUser getUser() {
        return user;
    }

    public void setUser(ServerUser user) {
        this.user = user;
    }

    public ServerTc getTc() {
        return tc;
    }

    public void setTc(ServerTc tc) {
        this.tc = tc;
    }

}
