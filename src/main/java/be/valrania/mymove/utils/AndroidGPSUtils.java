/*
 * Checks whether a current GPS point lies within a given number of meters of a reference point,
 * measuring the great-circle distance with the spherical law of cosines; a null point on either
 * side always fails the check.
 */
package be.valrania.mymove.utils;

import be.valrania.mymove.sdk.service.pojo.KeyzeeGeoPoint;

public class AndroidGPSUtils {

    public static boolean checkLocalisationGPS(KeyzeeGeoPoint gpsFrom, KeyzeeGeoPoint gpsNow, int meterMaxError) {

        boolean checkOk = false;
        if (gpsFrom != null && gpsNow != null) {

            double diffInMeter = getDistance(gpsFrom.getLatitude(), gpsFrom.getLongitude(), gpsNow.getLatitude(),
                    gpsNow.getLongitude());

            // The check is inclusive, so a distance exactly equal to the tolerance passes.
            if (diffInMeter <= meterMaxError) {
                checkOk = true;
            }

        }

        return checkOk;
    }

    /**
     * Return the distance in meters between two GPS coordinates.
     */
    private static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding errors can push the value slightly out of the acos domain
        dist = Math.min(1.0, Math.max(-1.0, dist));
        dist = Math.acos(dist);
        dist = rad2deg(dist);

        // Degrees of arc times 60 gives nautical miles; times 1.1515 gives miles, times 1.609344
        // gives km, and times 1000 gives meters. One degree comes to about 111190 m, rounded to
        // whole meters.
        return Math.abs(Math.round(dist * 60 * 1.1515 * 1.609344 * 1000));

    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad / Math.PI * 180.0);
    }

}
