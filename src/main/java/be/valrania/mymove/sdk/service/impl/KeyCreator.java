/*
 * Builds public KeyzeeKey objects from internal SdkKey data through a static instance that init
 * creates and stop clears.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.utils.KeyUtils;

/**
 * Key Creator
 */
public class KeyCreator {
    private ServiceKeyzeeImpl service;
    private CacheHandler cache;

    private static KeyCreator instance;

    static void init(ServiceKeyzeeImpl service, CacheHandler cache) {
        instance = new KeyCreator(service, cache);
    }

    static void stop() {
        // clean
        if (instance != null) {
            instance.service = null;
            instance.cache = null;
        }
        instance = null;
    }

    private KeyCreator(ServiceKeyzeeImpl service, CacheHandler cache) {
        this.service = service;
        this.cache = cache;
    }

    /**
     * Create
     */
    public static KeyzeeKey create(SdkKey key) {
        // Returns null until init has run, or when the key lacks a virtual key or its commands.
        // Otherwise the new key gets the reservation with damages extracted from the key, the
        // current stage and that stage's command.
        if (instance != null
                && key != null
                && key.getVirtualKey() != null
                && key.getVirtualKey().getCommands() != null) {
            KeyzeeReservation newReservation = new KeyzeeReservation(
                    key.getReservation(), KeyUtils.extractDamageFromKey(key));

            return new KeyzeeKey(instance.service, newReservation,
                    key.getStage(), key.getVirtualKey().getCommand(key.getStage()));
        }
        return null;
    }

}
