package com.calviza.beIN.ui.login;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import com.calviza.beIN.R;

/**
 * Sign-in confirmation with the device's own biometric prompt (Android 9 and later). The prompt
 * only confirms the user; what a success unlocks is the listener's work.
 */
public class BiometricUtils {

    private final Activity activity;
    private OnBiometricActionListener onBiometricActionListener;

    public interface OnBiometricActionListener {
        void onSuccess();

        void onErrorMessage(String msg);
    }

    public BiometricUtils(Activity activity) {
        this.activity = activity;
    }

    public void setOnBiometricActionListener(OnBiometricActionListener onBiometricActionListener) {
        this.onBiometricActionListener = onBiometricActionListener;
    }

    /**
     * True when the device has a biometric sensor the prompt can use, whether or not a fingerprint
     * or face is enrolled yet.
     */
    public boolean isSupportBiometricPrompt() {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        int status = canAuthenticate();
        return status == BiometricManager.BIOMETRIC_SUCCESS || status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    /**
     * Opens the biometric prompt when the device can use it. When it can't, showErrors decides
     * whether the reason goes to the listener (the user asked for the prompt) or the call stays
     * silent (the prompt offered by itself).
     */
    public void biometricIsAllow(boolean showErrors) {
        if (activity == null)
            return;
        String error = unavailableReason();
        if (error == null)
            showPrompt();
        else if (showErrors)
            notifyError(error);
    }

    /**
     * Null when the prompt can be shown, else a message saying why not.
     */
    private String unavailableReason() {
        if (!isSupportBiometricPrompt())
            return activity.getString(R.string.dialog_bio_unavailable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int status = canAuthenticate();
            if (status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
                return activity.getString(R.string.dialog_bio_none_enrolled);
            if (status != BiometricManager.BIOMETRIC_SUCCESS)
                return activity.getString(R.string.dialog_bio_unavailable);
        }
        return null;
    }

    private int canAuthenticate() {
        BiometricManager biometricManager = activity.getSystemService(BiometricManager.class);
        if (biometricManager == null)
            return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        return biometricManager.canAuthenticate();
    }

    private void showPrompt() {
        if (activity.isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return;
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_bio_prompt_title))
                .setSubtitle(activity.getString(R.string.dialog_bio_prompt_subtitle))
                .setNegativeButton(activity.getString(R.string.cancel), activity.getMainExecutor(), (dialog, which) -> {
                })
                .build();
        prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                if (onBiometricActionListener != null)
                    onBiometricActionListener.onSuccess();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Closing the prompt is the user's choice, not an error to report.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON)
                    return;
                notifyError(errString != null ? errString.toString() : activity.getString(R.string.dialog_bio_unavailable));
            }
        });
    }

    private void notifyError(String message) {
        if (onBiometricActionListener != null)
            onBiometricActionListener.onErrorMessage(message);
    }
}
