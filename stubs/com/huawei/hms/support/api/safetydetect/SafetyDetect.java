package com.huawei.hms.support.api.safetydetect;

import android.app.Activity;

/**
 * Stand-in for Huawei HMS Safety Detect, which no registry serves: hands out the client (see
 * SafetyDetectClient).
 */
public class SafetyDetect {

    public static SafetyDetectClient getClient(Activity activity) {
        return new SafetyDetectClient(activity);
    }
}
