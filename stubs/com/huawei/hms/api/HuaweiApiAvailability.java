package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for Huawei Mobile Services availability, which no registry serves. The HMS stand-ins
 * (location, safety detect) are always present in this build, so it answers SUCCESS; the app's own
 * device check then takes its Huawei branch (Google Play services answer "unavailable" here).
 */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
