package com.huawei.hms.location;

/**
 * Stand-in for the Huawei HMS location kit's settings states: whether a location provider is on,
 * and whether the HMS location service can serve it (this stand-in serves whenever a provider is on).
 */
public class LocationSettingsStates {
    private final boolean locationUsable;

    LocationSettingsStates(boolean locationUsable) {
        this.locationUsable = locationUsable;
    }

    public boolean isLocationUsable() {
        return locationUsable;
    }

    public boolean isHMSLocationUsable() {
        return locationUsable;
    }
}
