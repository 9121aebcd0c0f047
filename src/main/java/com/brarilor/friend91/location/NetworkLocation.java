/*
 * Only declares LocationCallback, the interface MyLocationBase calls with each resolved position.
 */
package com.brarilor.friend91.location;

/**
 * Holds the callback through which MyLocationBase reports the device location.
 */
public class NetworkLocation {

    /**
     * For each fix both methods are called on the main thread, locationChanged first.
     */
    public interface LocationCallback {
        /** A new position; description is "place,postcode" ("" when unknown). */
        void locationChanged(double latitude, double longitude, String description);

        /**
         * The full fix: description as above, radius = accuracy in metres, direction = bearing in
         * degrees, items = {city, district, street} ("" for a part that is unknown).
         */
        void locationDataArrived(double latitude, double longitude, String description, float radius,
                                 float direction, String[] items);
    }
}
