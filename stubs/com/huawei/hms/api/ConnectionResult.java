package com.huawei.hms.api;

/**
 * Stand-in for Huawei Mobile Services: the availability answer HuaweiApiAvailability gives.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
