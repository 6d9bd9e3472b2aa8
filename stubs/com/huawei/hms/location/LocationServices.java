package com.huawei.hms.location;

import android.app.Activity;

/**
 * Stand-in for the Huawei HMS location kit, which no registry serves: hands out the clients, which
 * work on Android's own LocationManager (see FusedLocationProviderClient, SettingsClient).
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
