/*
 * Reports whether Google Play services or Huawei Mobile Services are available on the device by
 * comparing each platform's availability result with its SUCCESS code. initialize sets the shared
 * instance. getInstance returns null until then, and a later initialize replaces it.
 */
package com.calviza.beIN.ui.login.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

public class DeviceCheck {


    private static DeviceCheck single_instance = null;

    private Context context;

    public DeviceCheck(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        single_instance = new DeviceCheck(context);
    }

    public static DeviceCheck getInstance() {
        return single_instance;
    }

    public boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public boolean isHuaweiMobileServicesAvailable() {
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS;
    }


}
