/*
 * Turns internal key records into public reservation objects with their damages. The single-key
 * extractReservationFromKey does the work: it returns null when the key's status equals a status
 * to exclude, otherwise it pairs the key's reservation with the list from extractDamageFromKey;
 * the map and list overloads call it once per key and keep only non-null results.
 */
package be.valrania.mymove.sdk.utils;

import be.valrania.mymove.sdk.enums.KeyzeeReservationStatus;
import be.valrania.mymove.sdk.enums.internal.SdkDamageOperation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkDamage;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class KeyUtils {

    public static KeyzeeReservation extractReservationFromKey(SdkKey sdkKey, KeyzeeReservationStatus... statusToRemove) {
        // A null array skips filtering; calling with no statuses passes an empty array, which also
        // keeps every key.
        if (statusToRemove != null) {
            for (KeyzeeReservationStatus keyReservationStatus : statusToRemove) {
                if (keyReservationStatus.equals(sdkKey.getStatus())) return null;
            }
        }
        return new KeyzeeReservation(sdkKey.getReservation(), extractDamageFromKey(sdkKey));
    }

    public static List<KeyzeeReservation> extractReservationFromKey(Map<Long, SdkKey> sdkKeys, KeyzeeReservationStatus... statusToRemove) {
        List<KeyzeeReservation> reservations = new ArrayList<>();
        // Walks values() only, ignoring the Long keys; result order follows the map's iteration
        // order.
        for (SdkKey sdkKey : sdkKeys.values()) {
            KeyzeeReservation extractedReservation = extractReservationFromKey(sdkKey, statusToRemove);
            if (extractedReservation != null)
                reservations.add(extractedReservation);
        }
        return reservations;
    }

    public static List<KeyzeeReservation> extractReservationsFromKeys(List<SdkKey> sdkKeys, KeyzeeReservationStatus... statusToRemove) {
        List<KeyzeeReservation> reservations = new ArrayList<>();
        for (SdkKey sdkKey : sdkKeys) {
            // For three keys where one has an excluded status, the returned list holds two
            // reservations.
            KeyzeeReservation extractedReservation = extractReservationFromKey(sdkKey, statusToRemove);
            if (extractedReservation != null)
                reservations.add(extractedReservation);
        }
        return reservations;
    }

    public static List<KeyzeeDamage> extractDamageFromKey(SdkKey sdkKey) {
        List<KeyzeeDamage> damages = new ArrayList<>();

        // A null damage list yields an empty list, not null, so callers can iterate the result
        // directly.
        List<SdkDamage> sdkDamages = sdkKey.getInformation().getDamages();
        if (sdkDamages != null) {
            for (SdkDamage sdkDamage : sdkDamages) {
                // damages marked for removal are left out
                if (!sdkDamage.getOperation().equals(SdkDamageOperation.TO_REMOVE)) {
                    // Copies six fields into a new KeyzeeDamage for each damage not marked
                    // TO_REMOVE.
                    damages.add(new KeyzeeDamage(sdkDamage.getUuid(), sdkDamage.getAreaId(), sdkDamage.getZoneId(), sdkDamage.getPartId(), sdkDamage.getSeverityId(), sdkDamage.getVersion()));
                }
            }
        }
        return damages;
    }
}
