package com.huawei.hms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei Mobile Services' failure that the user can resolve. In this build the only
 * such failure is location being off (see com.huawei.hms.location.SettingsClient), so the
 * resolution is the system's location settings screen, started for a result.
 */
public class ResolvableApiException extends ApiException {

    public ResolvableApiException(Status status) {
        super(status);
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
