package com.huawei.hms.location;

import android.location.LocationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Huawei HMS location kit's request: which providers of Android's LocationManager
 * to ask (high accuracy: GPS and network, otherwise network), how often, and how often at most.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval = 3_600_000;
    private long fastestInterval = 600_000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }

    long getInterval() {
        return interval;
    }

    long getFastestInterval() {
        return fastestInterval;
    }

    List<String> getProviders() {
        return priority == PRIORITY_HIGH_ACCURACY
                ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                : Collections.singletonList(LocationManager.NETWORK_PROVIDER);
    }
}
