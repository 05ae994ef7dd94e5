/*
 * Checks two location permissions and two location providers, registers a LocationListener on each
 * enabled provider, and reports the first fix through the stored LocationCallback. requestLocation
 * only registers listeners; the result arrives later when a listener's onLocationChanged passes
 * the location with a provider id (2 for the first provider, 1 for the second) and unregisters
 * both listeners. The LocationManager and the provider flags are instance fields kept between
 * calls. Permission, service and provider names come from decodeString.
 */
package com.dorvatro.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Requests a single location update from the device's location providers.
 */
final class LocationHelper  {
    /**
     * True if the first location provider is enabled on device.
     */
    boolean firstProviderEnabled = false;

    /**
     * Location manager used for the location providers.
     */
    LocationManager locationManager;
/** callback for result of location */
    LocationCallback callback;

    /**
     * True if the second location provider is enabled on device.
     */
    boolean secondProviderEnabled = false;

    /**
     * Starts listening for location updates.
     *
     * @param context context reference
     * @param callbackObject a reference to the location callback
     * @return {@code True} if updates were successfully requested, {@code False} otherwise.
     */
    public final boolean requestLocation(final Context context, final AdRequest callbackObject) {
        try {
            boolean firstPermissionGranted = (PackageManager.PERMISSION_GRANTED == context
                    .getPackageManager()
                    .checkPermission(decodeString(46, encodedStrings[27],encodedStrings[52]),
                            context.getPackageName()));
            boolean secondPermissionGranted = (PackageManager.PERMISSION_GRANTED == context
                    .getPackageManager()
                    .checkPermission(decodeString(encodedStrings[25], encodedStrings[4],
                            encodedStrings[52]), context.getPackageName()));
            // The method gives up only when both decoded permissions are denied for this package;
            // one granted permission is enough to continue.
            if (!firstPermissionGranted && !secondPermissionGranted) {
                AdLog.warn(decodeString(encodedStrings[27],
                        encodedStrings[69], encodedStrings[1]));
                return false;
            }
            // Stored before any provider check, so a fix from listeners registered by an earlier
            // call is delivered to the newest callback.
            callback = callbackObject;
            // Fetched once and reused, so registration and removeUpdates act on the same manager
            // across calls.
            if (locationManager == null) {
                locationManager = (LocationManager) context
                        .getSystemService(decodeString(seed & 0x397, (seed & 0x397) >>> 2, encodedStrings[4]));
            }
            try {
                // The first provider is queried only when the second permission is granted, while
                // the second provider needs either permission; if a query is skipped or throws,
                // the flag keeps its value from an earlier call because the flags are never reset.
                if (secondPermissionGranted) {
                    firstProviderEnabled = locationManager.isProviderEnabled(decodeString(48,
                            38, -encodedStrings[54]));
                }
            } catch (Exception ex) {
                // Ignore
            }

            try {
                if (firstPermissionGranted || secondPermissionGranted) {
                    secondProviderEnabled = locationManager.isProviderEnabled(decodeString(-encodedStrings[55],
                            34, encodedStrings[27]));
                }
            } catch (Exception ex) {
                // Ignore
            }
            // Returns false when neither provider is enabled; otherwise registers on each enabled
            // provider with minimum time 0 and distance 0 and returns true, which means only that
            // updates were requested. The provider names use the same decodeString arguments as
            // the isProviderEnabled checks above.
            if (!firstProviderEnabled && !secondProviderEnabled) {
                return false;
            } else {
                if (firstProviderEnabled) {
                    locationManager.requestLocationUpdates(decodeString(48, 38, -encodedStrings[54])
                            , 0, 0, firstProviderListener);
                }
                if (secondProviderEnabled) {
                    locationManager.requestLocationUpdates(decodeString(-encodedStrings[55], 34
                            , encodedStrings[27]), 0, 0, secondProviderListener);
                }
                return true;
            }
        } catch (Exception ex) {
            // A failure from the package or location manager is logged with its message and the
            // method returns false.
            AdLog.warn(decodeString(125, encodedStrings[69],
                    encodedStrings[69] | 0x28) + ex.getMessage());
        }
        return false;
    }

    /**
     * Listener for the first provider; reports with id 2 and stops both listeners.
     */
    private LocationListener firstProviderListener = new LocationListener() {

        // The first fix goes to the callback with id 2, then this listener and the second one are
        // unregistered, so later updates do not reach the callback through these listeners.
        @Override
        public void onLocationChanged(Location location) {
            try {
                callback.onLocationResult(location, 2);
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(secondProviderListener);
            } catch (Exception ex) {
                AdLog.warn("Error occurred while removing location updates: " + ex.getMessage());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Listener for the second provider; reports with id 1 and stops both listeners.
     */
    private LocationListener secondProviderListener = new LocationListener() {

        // Mirrors the first listener with id 1, but without a try block, so an exception from the
        // callback or from removeUpdates propagates out of onLocationChanged.
        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(location, 1);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(firstProviderListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    };


    private static int seed = 236;

    /**
     * Rebuilds a string: the output length is 41 minus lengthKey, the first character is 110 minus
     * valueKey, and each later character is the previous one plus the next table byte plus 1,
     * reading from index 136 minus offset onward.
     */
    private static String decodeString(int offset, int lengthKey, int valueKey) {
        int length = 41 - lengthKey;
        int value = 110 - valueKey;
        byte[] bytes = encodedStrings;
        int index = -1;
        int pos = 135 - offset;
        byte[] out = new byte[length];
        length--;
        if (bytes == null) {
            value = value + pos + 1;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == length) {
                return new String(out, 0).intern();
            }
            pos++;
            value = value + bytes[pos] + 1;
        }
    }

    /**
     * Texts are runs of consecutive entries and some entries also serve as decodeString arguments,
     * so changing one byte can alter several permission, service or provider names.
     */
    private static final byte[] encodedStrings = {112, 31, 96, -42, 2, -13, -3, 18, -12, 5, -2, 44, -1, -4, 2, -83, 78,
            -13, -1, 17, -4, -1, -14, -2, -69, 86, -16, 0, 2, -8, -70, 69, -2, 14, -18, 4, 0, 4, -8, -72,
            75, 2, -13, -3, 18, -12, 5, -2, -53, -27, 12, -11, 13, -4, -7, -6, -55, 65, -12, 12, -6, -5, 9, -1,
            -11, 5, -2, -65, 18, 1, -1, 1, 13, -1, 11, -26, 2, 4, -10, 25, -20, 2, -13, -3, 18, -12, 5,
            -2, 8, 2, 12, -11, 13, -4, -7, -6, -55, 65, -12, 12, -6, -5, 9, -1, -11, 5, -2, -65, 18, 1, -1,
            1, 13, -1, 11, -29, 11, -15, 16, 0, -15, 25, -20, 2, -13, -3, 18, -12, 5, -2, -10, 14, 2, -9,
            2, -8, 32, 3, -12, 5, -2, -14, 10, -77, 75, 2, -13, -3, 18, -12, 5, -2, -79, 79, -12, 12, -6,
            -5, 9, -1, -11, 5, -2, 4, -84, 77, 0, 4, -85, 69, 8, 5, -8, -11, -55};

    /**
     * Callback interface for onLocationResult.
     */
    interface LocationCallback {

        /**
         * Receives result of location.
         *
         * @param loc      location obtained
         * @param providerId id of the provider used to obtain location
        */
        void onLocationResult(Location loc, int providerId);
    }
}
