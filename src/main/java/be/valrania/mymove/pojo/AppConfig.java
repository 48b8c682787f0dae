/*
 * Serializable app settings that hold the id of the last user who connected, as a Long. The id
 * stays null after the no-argument constructor and changes only through the setter.
 */
package be.valrania.mymove.pojo;

import java.io.Serializable;

public class AppConfig implements Serializable {
    private static final long serialVersionUID = 8699101717918829487L;
    private Long lastUserIdConnected;

    public AppConfig() {
    }

    public AppConfig(final Long lastUserIdConnected) {
        this.lastUserIdConnected = lastUserIdConnected;
    }

    public Long getLastUserIdConnected() {
        return lastUserIdConnected;
    }

    public void setLastUserIdConnected(Long lastUserIdConnected) {
        this.lastUserIdConnected = lastUserIdConnected;
    }
}
