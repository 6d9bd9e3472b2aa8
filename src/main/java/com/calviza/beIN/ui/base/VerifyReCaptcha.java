/*
 * Obtains a captcha token from Google SafetyNet reCAPTCHA or Huawei Safety Detect user detection
 * and hands it to a VerifyReCaptchaListener. verifyRecaptcha picks the provider: Google when Play
 * services are available, otherwise Huawei, where detection runs only after initUserDetect
 * succeeds. Each path calls onSuccess with the token and the matching CaptchaDevice, or onFailed
 * with a message. Results arrive asynchronously through task listeners, and every callback first
 * checks that the listener is not null.
 */
package com.calviza.beIN.ui.base;

import android.app.Activity;

import com.calviza.beIN.ui.login.location.LocationUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Task;
import com.huawei.hms.support.api.safetydetect.SafetyDetect;
import com.huawei.hms.support.api.safetydetect.SafetyDetectClient;
import com.huawei.hms.support.api.safetydetect.SafetyDetectStatusCodes;

public class VerifyReCaptcha {

    /**
     * Site key sent with the SafetyNet reCAPTCHA request.
     */
    final static public String SITE_KEY = "YOUR_RECAPTCHA_SITE_KEY";


    /**
     * Runs the required init step first; detection starts only when init succeeds, and an init
     * failure is reported with the exception's message.
     */
    public static void initUserDetect(Activity activity, VerifyReCaptchaListener captchaListener) {
        SafetyDetectClient client = SafetyDetect.getClient(activity);
        client.initUserDetect()
                .addOnSuccessListener(aVoid -> {
                    verifyRecaptchaWitHuawei(activity, captchaListener);

                })
                .addOnFailureListener(e -> {
                    if (captchaListener != null)
                        captchaListener.onFailed(e.getMessage());
                });
    }

    public static void verifyRecaptchaWitHuawei(Activity activity, VerifyReCaptchaListener captchaListener) {

        SafetyDetectClient client = SafetyDetect.getClient(activity);
        // Passes the Huawei app id that userDetection requires.
        client.userDetection("YOUR_HUAWEI_APP_ID")
                .addOnSuccessListener(userDetectResponse -> {
                    // Indicates communication with the service was successful.
                    String userResponseToken = userDetectResponse.getResponseToken();
                    // An empty token counts as a failure and is reported as "no token".
                    if (!userResponseToken.isEmpty()) {
                        if (captchaListener != null)
                            captchaListener.onSuccess(userResponseToken, CaptchaDevice.huawei);
                    } else {
                        if (captchaListener != null)
                            captchaListener.onFailed("no token");
                    }

                })
                .addOnFailureListener(e -> {
                    String errorMessage;
                    // An ApiException is reported as the Safety Detect status name, a colon and
                    // the exception message; any other exception uses only its message.
                    if (e instanceof ApiException) {
                        // An error occurs during communication with the service.
                        ApiException apiException = (ApiException) e;
                        errorMessage = SafetyDetectStatusCodes.getStatusCodeString(apiException.getStatusCode())
                                + ": " + apiException.getMessage();
                    } else {
                        // An unknown error occurs.
                        errorMessage = e.getMessage();
                    }
                    if (captchaListener != null)
                        captchaListener.onFailed(errorMessage);
                });

    }

    public static void verifyRecaptcha(Activity activity, VerifyReCaptchaListener captchaListener) {
        // Both checks run first, and Google wins when both services are present. If neither is
        // available, no request is made and the listener is never called.
        boolean isGoogleAvailable = LocationUtils.isGooglePlayServicesAvailable(activity);
        boolean huaweiServicesAvailable = LocationUtils.isHuaweiMobileServicesAvailable(activity);
        if (isGoogleAvailable) {
            verifyRecaptchaWithGoogle(activity, captchaListener);
        } else if (huaweiServicesAvailable) {
            initUserDetect(activity, captchaListener);
        }
    }


    public static void verifyRecaptchaWithGoogle(Activity context, VerifyReCaptchaListener captchaListener) {
        SafetyNetClient client = SafetyNet.getClient(context);
        // verifyWithRecaptcha shows the reCAPTCHA challenge, and the task completes later.
        final Task<SafetyNetApi.RecaptchaTokenResponse> task = client.verifyWithRecaptcha(SITE_KEY);

        task
                .addOnSuccessListener(context, recaptchaTokenResponse -> {
                    String userResponseToken = recaptchaTokenResponse.getTokenResult();
                    if (!userResponseToken.isEmpty()) {
                        if (captchaListener != null)
                            captchaListener.onSuccess(userResponseToken, CaptchaDevice.Android);
                    } else {
                        if (captchaListener != null)
                            captchaListener.onFailed("no token");
                    }

                })
                .addOnFailureListener(context, e -> {
                    String msg;
                    // For an ApiException only the status code name is sent, prefixed with "Error:
                    // "; the exception message is left out, though the stack trace is printed.
                    if (e instanceof ApiException) {
                        e.printStackTrace();
                        msg = "Error: " + CommonStatusCodes
                                .getStatusCodeString(((ApiException) e).getStatusCode());
                    } else {
                        msg = e.getMessage();
                    }
                    if (captchaListener != null)
                        captchaListener.onFailed(msg);


                });

    }

    /**
     * Shared callback for both providers; device tells which service issued the token.
     */
    public interface VerifyReCaptchaListener {
        void onSuccess(String token, CaptchaDevice device);

        void onFailed(String errorMeg);

    }
}
