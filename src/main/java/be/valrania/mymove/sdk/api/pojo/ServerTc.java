/*
 * Immutable holder for the terms-and-conditions block. The constructor fixes id, text and version,
 * which are only read back and which PojoConverter copies unchanged into the SDK terms object.
 */
package be.valrania.mymove.sdk.api.pojo;

/**
 * Terms and conditions as the server sends them; the text may be empty.
 */
public final class ServerTc {

    private Long id;
    private String termsAndConditions;
    private String versionNumber;

    public ServerTc(Long id, String termsAndConditions, String versionNumber) {
        super();
        this.id = id;
        this.termsAndConditions = termsAndConditions;
        this.versionNumber = versionNumber;
    }

    public Long getId() {
        return id;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

}
