/*
 * Wraps a single SdkKey reference, which is stored and returned as given and is null until set.
 */
package be.valrania.mymove.sdk.api.result;

import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;

public final class RsUpdatedKey {

    private SdkKey key;

    public SdkKey getKey() {
        return key;
    }

    public void setKey(SdkKey key) {
        this.key = key;
    }

}
