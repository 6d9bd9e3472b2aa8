/*
 * Gets a device location through Huawei Mobile Services and passes it, with the chosen GoToScreen
 * target, to the listener held by the LocationUtils base. getLocationFor first checks the
 * coarse-location permission. It then builds the client, the request and the callback in that
 * order before calling onStartLocation, because checkSettings reads mLocationRequest and
 * getLocation uses the client and the callback. onStartLocation checks the location settings; when
 * they are usable, getLocation tries the last known location and falls back to a one-shot update
 * request. Missing permission or settings lead to explanatory dialogs or the system resolution
 * screen, and enableBtns runs on most exits so the caller's buttons come back.
 */
package com.calviza.beIN.ui.login.location;

import android.Manifest;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.LocationPermitionDialog;
import com.calviza.beIN.util.LocalStorageManager;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.location.LocationSettingsStates;
import com.huawei.hms.location.SettingsClient;
import com.huawei.hms.support.api.client.Status;

public class HuaweiLocations extends LocationUtils {
    public static final String HUAWEI_APP_ID = "YOUR_HUAWEI_APP_ID";

    /**
     * Host activity, used as the context, as the owner of task listeners and as the receiver of
     * permission and resolution results.
     */
    private BaseActivity activity;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    private LoadingDialog loadingDialog;
    /**
     * Set by onLocationDestroy; it stops the last-location success path from dismissing the
     * dialog, navigating or starting updates after teardown.
     */
    private boolean isDestroyed = false;

    public HuaweiLocations(BaseActivity activity, boolean showLoadingDialog) {
        this.activity = activity;
        this.showLoadingDialog = showLoadingDialog;
    }

    /**
     * The target is stored before anything else, so a flow that ends in a permission request still
     * keeps the screen for a later lookup.
     */
    public void getLocationFor(GoToScreen goToScreen) {
        this.goToScreen = goToScreen;

        // Below API 23 the method returns right after storing the target, without checking or
        // requesting anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        boolean permissionGranted = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Without the permission, an explanatory dialog comes first: OK asks the system for the
        // permission, and Cancel only restores the buttons.
        if (!permissionGranted) {
            getPermisionDialog(new LocationPermitionDialog.OnBtnClickListener() {
                @Override
                public void onOKBtnClicked() {
                    requestLocationPermission();
                }

                @Override
                public void onCancelBtnClicked() {
                    enableBtns();
                }
            });

        } else {
            createFusedLocationProviderClient();
            createLocationRequest();
            createLocationCallback();
            onStartLocation(true);
        }
    }

    /**
     * showPermissionDialog decides whether a resolvable settings failure is preceded by the
     * explanatory dialog; getLocationFor passes true and initLocationManager passes false.
     */
    @Override
    public void onStartLocation(boolean showPermissionDialog) {
        final Task<LocationSettingsResponse> task = checkSettings();

        task.addOnCanceledListener(activity, () -> {
            enableBtns();
        });

        task.addOnSuccessListener(activity, locationSettingsResponse -> {
            LocationSettingsStates locationSettingsStates =
                    locationSettingsResponse.getLocationSettingsStates();


            // No new lookup starts while one is already running. When the settings report location
            // as unusable, a ResolvableApiException built from Status.FAILURE is used to open the
            // resolution screen anyway.
            if (!isGetLocationProcessRunning) {
                if (locationSettingsStates.isLocationUsable()) {
                    getLocation();
                } else {
                    enableSettingsDialog(new ResolvableApiException(Status.FAILURE));
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(",\nisLocationUsable=")
                    .append(locationSettingsStates.isLocationUsable());

            stringBuilder.append(",\nisHMSLocationUsable=")
                    .append(locationSettingsStates.isHMSLocationUsable());

            // The buttons are restored as soon as the settings check succeeds, while the location
            // lookup may still be running.
            enableBtns();
        });

        // The failure path is the only one that hands the settings error to onFalur; enableBtns
        // runs right after, whether or not a dialog was shown.
        task.addOnFailureListener(activity, e -> {
            onFalur(showPermissionDialog, e);
            enableBtns();
        });

    }

    /**
     * Acts only when settings prompts are allowed and the error can be resolved; any other failure
     * does nothing here, leaving only the caller's enableBtns.
     */
    private void onFalur(boolean showPermissionDialog, Exception e) {
        if (requestEnableSettingsDialog && e instanceof ResolvableApiException) {

            if (showPermissionDialog) {
                getPermisionDialog(new LocationPermitionDialog.OnBtnClickListener() {
                    @Override
                    public void onOKBtnClicked() {
                        enableSettingsDialog((ResolvableApiException) e);
                    }

                    @Override
                    public void onCancelBtnClicked() {
                        enableBtns();
                    }
                });
            } else {
                enableSettingsDialog((ResolvableApiException) e);
            }
        }
    }

    private void enableSettingsDialog(ResolvableApiException e) {
        try {
            // 2 is LoginActivity's REQUEST_ENABLE_GPS, so returning from the location settings
            // screen restarts the lookup.
            e.startResolutionForResult(activity, 2);
        } catch (IntentSender.SendIntentException sie) {
            // The resolution screen never opened, so the buttons are restored for a retry.
            enableBtns();
        }
    }

    /**
     * Same setup as the granted branch of getLocationFor, but with no permission check, and with
     * false so a resolvable failure opens the settings screen directly.
     */
    @Override
    public void initLocationManager() {
        createFusedLocationProviderClient();
        createLocationRequest();
        createLocationCallback();
        onStartLocation(false);
    }

    private void createFusedLocationProviderClient() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    private void createLocationCallback() {
        // Handles update results: the running flag is cleared even for a null result, which then
        // returns without unregistering. The first non-null result closes the loading dialog,
        // removes this callback and forwards the last location.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                try {
                    isGetLocationProcessRunning = false;
                    if (locationResult == null) {
                        return;
                    }

                    try {
                        if (loadingDialog != null)
                            loadingDialog.dismissAllowingStateLoss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Removing the callback here makes the updates one-shot, so later fixes at the
                    // 10 s interval do not navigate again.
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);

                    android.location.Location location = locationResult.getLastLocation();
                    goToScreen(location);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * High accuracy, with a 10 000 ms interval and a 5 000 ms fastest interval; the same request
     * drives both the settings check and the fallback updates.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
    }

    /**
     * Builds the allow/deny dialog from string resources and shows it under the tag "ga"; the
     * listener passed in decides what OK and Cancel do.
     */
    private void getPermisionDialog(LocationPermitionDialog.OnBtnClickListener onBtnClickListener) {
        String titleMsg = activity.getString(R.string.allow_location_tite);
        String msg = activity.getString(R.string.allow_location_tmsg);
        String allowBtn = activity.getString(R.string.allow);
        String denyBtn = activity.getString(R.string.deny);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().commitAllowingStateLoss();
        LocationPermitionDialog locationPermitionDialog = LocationPermitionDialog.newInstance(titleMsg, msg, allowBtn, denyBtn, onBtnClickListener);
        locationPermitionDialog.show(fragmentManager, "ga");
    }

    /**
     * The user's answer arrives in the activity's onRequestPermissionsResult under
     * REQUEST_LOCATION_PERMISSION (3); nothing here continues the lookup.
     */
    private void requestLocationPermission() {
        String[] strings = {Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(activity, strings, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Asks the settings client whether the device can satisfy mLocationRequest, so
     * createLocationRequest must run before this.
     */
    private Task<LocationSettingsResponse> checkSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        return settingsClient.checkLocationSettings(builder.build());
    }

    /**
     * Marks the instance as destroyed and stops pending updates; the null check covers teardown
     * before any setup has run.
     */
    @Override
    public void onLocationDestroy() {
        isDestroyed = true;
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    @Override
    public void getLocation() {
        if (isShowLoadingDialog()) {
            loadingDialog = LoadingDialog.newInstance();
            loadingDialog.show(activity.getSupportFragmentManager(), "mLoding");
        }
        isGetLocationProcessRunning = true;
        try {
            if (mFusedLocationClient != null) {
                Task<Location> task = mFusedLocationClient.getLastLocation();
                // A failed query ends the lookup: the flag is cleared, the buttons are restored
                // and the dialog is dismissed, with no navigation.
                task.addOnFailureListener(e -> {
                    isGetLocationProcessRunning = false;
                    enableBtns();
                    if (loadingDialog != null)
                        loadingDialog.dismissAllowingStateLoss();
                });

                task.addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        try {
                            // A cached fix is stored in LocalStorageManager and forwarded. With no
                            // cached fix, updates are requested on the main looper, and the
                            // callback from createLocationCallback finishes the lookup.
                            if (location != null) {
                                if (!isDestroyed && loadingDialog != null)
                                    loadingDialog.dismissAllowingStateLoss();
                                isGetLocationProcessRunning = false;
                                LocalStorageManager.getInstance().setLastKnownLocation(location);
                                if (!isDestroyed) goToScreen(location);
                            } else if (!isDestroyed) mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e){
            // Any exception while starting the query restores the buttons.
            e.printStackTrace();
            enableBtns();
        }
    }
}
