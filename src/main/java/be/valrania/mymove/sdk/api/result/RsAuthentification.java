/*
 * Mutable bundle of what an authentication result holds: a token, a user, a ServerTc, device
 * details, property-update flags and a secret question string. Each field is independent and stays
 * null until its setter is called, and the getters return the stored references directly.
 */
package be.valrania.mymove.sdk.api.result;

import be.valrania.mymove.sdk.api.pojo.ServerDeviceDetails;
import be.valrania.mymove.sdk.api.pojo.ServerPropertiesUpdate;
import be.valrania.mymove.sdk.api.pojo.ServerTc;
import be.valrania.mymove.sdk.api.pojo.ServerToken;
import be.valrania.mymove.sdk.api.pojo.ServerUser;

public class RsAuthentification {

    /**
     * Holds the token value and expiration date as kept by ServerToken.
     */
    private ServerToken token;
    private ServerUser user;
    private ServerTc tc;
    /**
     * Holds the device address and change count from ServerDeviceDetails.
     */
    private ServerDeviceDetails deviceDetails;
    /**
     * Holds the damage and FAQ update-availability flags from ServerPropertiesUpdate.
     */
    private ServerPropertiesUpdate propertiesUpdate;
    private String secretQuestion;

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

    public ServerDeviceDetails getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(ServerDeviceDetails deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public ServerPropertiesUpdate getPropertiesUpdate() {
        return propertiesUpdate;
    }

    public void setPropertiesUpdate(ServerPropertiesUpdate propertiesUpdate) {
        this.propertiesUpdate = propertiesUpdate;
    }

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public void setSecretQuestion(String secretQuestion) {
        this.secretQuestion = secretQuestion;
    }
}
