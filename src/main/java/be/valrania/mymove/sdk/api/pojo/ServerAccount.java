/*
 * Plain bean for the account block of the server's user reply. PojoConverter reads its id, name
 * and call center number to build the SDK account, and the boxed id is null when the reply has
 * none.
 */
package be.valrania.mymove.sdk.api.pojo;

/**
 * The user's company account as the server sends it.
 */
public final class ServerAccount {

    private Long id;
    private String name;
    private String callCenterNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallCenterNumber() {
        return callCenterNumber;
    }

    public void setCallCenterNumber(String callCenterNumber) {
        this.callCenterNumber = callCenterNumber;
    }

}
