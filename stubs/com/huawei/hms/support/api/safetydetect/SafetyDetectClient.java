package com.huawei.hms.support.api.safetydetect;

import android.content.Context;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.safetydetect.UserDetectResponse;

import java.security.SecureRandom;

/**
 * Stand-in for Huawei HMS Safety Detect's user detection (a captcha service), with no network:
 * once the app has initialised it, a detection for a non-empty app id passes and answers a fresh
 * random token; it checks no user. The server stand-in receives the token as the captcha.
 */
public class SafetyDetectClient {
    private static boolean initialized;

    private final Context context;

    SafetyDetectClient(Context context) {
        this.context = context;
    }

    public Task<Void> initUserDetect() {
        synchronized (SafetyDetectClient.class) {
            initialized = true;
        }
        return Task.forResult(null);
    }

    public Task<UserDetectResponse> userDetection(String appId) {
        synchronized (SafetyDetectClient.class) {
            if (!initialized) {
                return Task.forException(new ApiException(new Status(SafetyDetectStatusCodes.USER_DETECT_NOT_INITIALIZED,
                        SafetyDetectStatusCodes.getStatusCodeString(SafetyDetectStatusCodes.USER_DETECT_NOT_INITIALIZED))));
            }
        }
        if (appId == null || appId.isEmpty()) {
            return Task.forException(new ApiException(new Status(SafetyDetectStatusCodes.USER_DETECT_INVALID_APPID,
                    SafetyDetectStatusCodes.getStatusCodeString(SafetyDetectStatusCodes.USER_DETECT_INVALID_APPID))));
        }
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        String token = context.getPackageName() + "." + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return Task.forResult(new UserDetectResponse(token));
    }
}
