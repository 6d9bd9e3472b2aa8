package com.huawei.hms.location;

import android.location.Location;

import java.util.List;

/**
 * Stand-in for the Huawei HMS location kit's update result: the locations of one delivery, newest
 * last.
 */
public class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
