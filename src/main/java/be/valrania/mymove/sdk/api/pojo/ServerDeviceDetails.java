/*
 * Plain mutable holder for two device values, an address string and a Long change count. Both stay
 * null until set, and the getters return them unchanged.
 */
package be.valrania.mymove.sdk.api.pojo;

public final class ServerDeviceDetails {

    private String deviceBtMacAdress;
    private Long deviceChangeCount;

    public String getDeviceBtMacAdress() {
        return deviceBtMacAdress;
    }

    public void setDeviceBtMacAdress(String deviceBtMacAdress) {
        this.deviceBtMacAdress = deviceBtMacAdress;
    }

    public Long getDeviceChangeCount() {
        return deviceChangeCount;
    }

    public void setDeviceChangeCount(Long deviceChangeCount) {
        this.deviceChangeCount = deviceChangeCount;
    }
}
