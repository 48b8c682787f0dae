/*
 * Holds two independent flags telling whether damage data and FAQ data have updates available. The
 * no-argument constructor leaves both false, the two-argument one sets them together, and the
 * setters change them separately.
 */
package be.valrania.mymove.sdk.api.pojo;

public final class ServerPropertiesUpdate {

    private boolean damageUpdateAvailable;
    private boolean faqUpdateAvailable;

    /**
     * Leaves both flags at false, the Java default for boolean fields.
     */
    public ServerPropertiesUpdate() {
        super();
    }

    public ServerPropertiesUpdate(boolean damageUpdateAvailable, boolean  faqUpdateAvailable) {
        super();
        this.damageUpdateAvailable = damageUpdateAvailable;
        this.faqUpdateAvailable = faqUpdateAvailable;
    }

    public boolean isDamageUpdateAvailable() {
        return damageUpdateAvailable;
    }

    public void setDamageUpdateAvailable(boolean damageUpdateAvailable) {
        this.damageUpdateAvailable = damageUpdateAvailable;
    }

    public boolean isFaqUpdateAvailable() {
        return faqUpdateAvailable;
    }

    public void setFaqUpdateAvailable(boolean faqUpdateAvailable) {
        this.faqUpdateAvailable = faqUpdateAvailable;
    }

}
