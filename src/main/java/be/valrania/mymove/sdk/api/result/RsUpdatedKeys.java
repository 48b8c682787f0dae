/*
 * Wraps a list of SdkKey objects. The list reference itself is stored and returned, and it is null
 * until set.
 */
package be.valrania.mymove.sdk.api.result;

import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;

import java.util.List;

public final class RsUpdatedKeys {

    private List<SdkKey> keys;

    public List<SdkKey> getKeys() {
        return keys;
    }

    public void setKeys(List<SdkKey> keys) {
        this.keys = keys;
    }

}
