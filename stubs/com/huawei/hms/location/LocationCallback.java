package com.huawei.hms.location;

/**
 * Stand-in for the Huawei HMS location kit's update callback: FusedLocationProviderClient calls it
 * with each location that Android's LocationManager reports.
 */
public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
