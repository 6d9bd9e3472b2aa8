package com.huawei.hms.support.api.safetydetect;

/**
 * Stand-in for Huawei HMS Safety Detect's status codes: the failures SafetyDetectClient reports,
 * and their names.
 */
public class SafetyDetectStatusCodes {
    static final int USER_DETECT_NOT_INITIALIZED = 1;
    static final int USER_DETECT_INVALID_APPID = 2;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case USER_DETECT_NOT_INITIALIZED:
                return "USER_DETECT_NOT_INITIALIZED";
            case USER_DETECT_INVALID_APPID:
                return "USER_DETECT_INVALID_APPID";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
