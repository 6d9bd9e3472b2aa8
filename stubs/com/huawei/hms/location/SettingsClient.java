package com.huawei.hms.location;

import android.content.Context;
import android.location.LocationManager;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for the Huawei HMS location kit's settings check, on Android's LocationManager: it
 * succeeds when a provider that the requests use is enabled, and otherwise fails with a
 * ResolvableApiException whose resolution opens the location settings.
 */
public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean usable = false;
        for (LocationRequest locationRequest : request.getRequests()) {
            for (String provider : locationRequest.getProviders()) {
                if (locationManager.getAllProviders().contains(provider)
                        && locationManager.isProviderEnabled(provider)) usable = true;
            }
        }
        if (!usable) {
            return Task.forException(new ResolvableApiException(new Status(6, "location is turned off")));
        }
        return Task.forResult(new LocationSettingsResponse(new LocationSettingsStates(usable)));
    }
}
