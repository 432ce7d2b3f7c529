/*
 * Two helpers around the network location provider: one reads whether the user has it on, the
 * other sends the user to the system screen to change it.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The host's setting for the network location provider.
 */
public class LocationUtil {

    public static boolean isNetworkProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Reads the current setting on each call; nothing is cached.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * An app cannot switch the provider itself: this opens the host's location settings, and the
     * caller checks isNetworkProviderEnabled again when the user comes back (onResume).
     */
    public static void enableNetworkProvider(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Returns at once; the setting itself changes outside the app.
        context.startActivity(intent);
    }
}
