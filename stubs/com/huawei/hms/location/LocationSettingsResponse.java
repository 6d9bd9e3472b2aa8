package com.huawei.hms.location;

/**
 * Stand-in for the Huawei HMS location kit's settings answer: the states SettingsClient found.
 */
public class LocationSettingsResponse {
    private final LocationSettingsStates states;

    LocationSettingsResponse(LocationSettingsStates states) {
        this.states = states;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
