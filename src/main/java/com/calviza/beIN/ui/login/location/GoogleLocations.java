/*
 * Gets one device location through Google Play services' fused provider for a BaseActivity, then
 * passes it to goToScreen along with the destination given to getLocationFor. getLocationFor
 * checks coarse-location permission and shows an explanation dialog leading to the system request
 * when it is missing. Otherwise, like initLocationManager, it builds the client, request and
 * callback and calls onStartLocation, which checks location settings and offers the system
 * resolution dialog when they fail. On success, getLocation tries the cached last location first
 * and falls back to live updates that stop after the first result. The isGetLocationProcessRunning
 * flag keeps a second lookup from starting while one is pending.
 */
package com.calviza.beIN.ui.login.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.LocationPermitionDialog;
import com.calviza.beIN.util.LocalStorageManager;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.util.Date;

public class GoogleLocations extends LocationUtils {

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private LoadingDialog loadingDialog;
    private boolean isDestroyed = false;

    private BaseActivity activity;


    /**
     * Only stores the activity and the loading-dialog choice. The client, request and callback are
     * built by getLocationFor or initLocationManager; onStartLocation reads mLocationRequest, so
     * one of them has to run first.
     */
    public GoogleLocations(BaseActivity activity, boolean showLoadingDialog) {
        this.activity = activity;
        this.showLoadingDialog = showLoadingDialog;
    }


    @Override
    public void getLocationFor(GoToScreen goToScreen) {
        this.goToScreen = goToScreen;

        // check if we don't have location permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only coarse location is checked here and requested later.
            boolean hasPermission = (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {

                // Allow leads to the system permission request and Deny re-enables the buttons;
                // neither choice restarts the lookup from here.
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
                // The request must exist before onStartLocation builds the settings check from it,
                // and the callback must exist before live updates are requested.
                createFusedLocationProviderClient();
                createLocationRequest();
                createLocationCallback();
                onStartLocation(true);
            }
        }
    }


    /**
     * showPermissionDialog decides whether a settings failure first shows the explanation dialog
     * (true from getLocationFor) or goes straight to the system resolution dialog (false from
     * initLocationManager).
     */
    @Override
    public void onStartLocation(boolean showPermissionDialog) {
        Task<LocationSettingsResponse> task = checkSettings();
        task.addOnCanceledListener(activity, this::enableBtns);
        task.addOnSuccessListener(activity, locationSettingsResponse -> {
            // Skips getLocation while an earlier lookup is still running, so repeated settings
            // checks do not start parallel lookups.
            if (!isGetLocationProcessRunning)
                getLocation();
        });


        task.addOnFailureListener(activity, e -> {

            // Buttons come back on every settings failure, before any dialog is shown.
            enableBtns();
            // requestEnableSettingsDialog gates any prompt, and errors that cannot be resolved
            // stop here with no dialog.
            if (requestEnableSettingsDialog) {
                if (e instanceof ResolvableApiException) {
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
        });

    }

    private void enableSettingsDialog(ResolvableApiException e) {
        // Location settings are not satisfied, but this can be fixed by showing the user a dialog
        try {
            // Show the dialog by calling startResolutionForResult()
            // The outcome is delivered to the activity's onActivityResult under request code 1.
            e.startResolutionForResult(activity, REQUEST_ENABLE_SETTINGS_DIALOG);
        } catch (IntentSender.SendIntentException sendEx) {
            // When the resolution cannot be launched, the buttons are re-enabled and nothing is
            // retried.
            enableBtns();
        }
    }

    /**
     * Same setup as the permission-granted path of getLocationFor, but with no permission check
     * and with showPermissionDialog false.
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
        // Acts once: the first non-null result clears the running flag, closes the loading dialog,
        // removes this callback from updates and passes the latest location on. Unlike the cached
        // path, it does not save the location to LocalStorageManager.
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
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    Location location = locationResult.getLastLocation();
                    goToScreen(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }


    /**
     * High accuracy, with a 10000 ms interval and a 5000 ms fastest interval. The same request
     * drives checkSettings, so settings are judged against high accuracy.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);

    }

    /**
     * Shared by the permission path and the settings path: the same title and message with
     * Allow/Deny labels and the callbacks passed in.
     */
    private void getPermisionDialog(LocationPermitionDialog.OnBtnClickListener onBtnClickListener) {
        String title = activity.getString(R.string.allow_location_tite);
        String msg = activity.getString(R.string.allow_location_tmsg);
        String btnTxt = activity.getString(R.string.allow);
        String cancel_txt = activity.getString(R.string.deny);

        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        supportFragmentManager.beginTransaction().commitAllowingStateLoss();
        LocationPermitionDialog.newInstance(title, msg, btnTxt, cancel_txt, onBtnClickListener).show(supportFragmentManager, "ga");


    }


    /**
     * The result goes to the activity's permission callback under REQUEST_LOCATION_PERMISSION;
     * nothing here resumes the lookup.
     */
    private void requestLocationPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_LOCATION_PERMISSION);


    }


    /**
     * Builds the check from mLocationRequest, so createLocationRequest has to run first; the
     * result is handled by the listeners in onStartLocation.
     */
    private Task<LocationSettingsResponse> checkSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(activity);
        return client.checkLocationSettings(builder.build()); // continue at onSuccessListener

    }


    /**
     * Sets isDestroyed so that a late cached-location result does not register live updates.
     * Stops a pending one-shot update, and does nothing when no client or callback was ever
     * created.
     */
    @Override
    public void onLocationDestroy() {
        isDestroyed = true;
        if (mFusedLocationClient != null && mLocationCallback != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }


    @SuppressLint("MissingPermission")
    @Override
    public void getLocation() {

        Log.d("getLocation", "getLocation:  >>>" + new Date().toString());

        // Shows the loading dialog only when it is enabled and none is attached yet, so repeated
        // calls do not stack dialogs.
        if (isShowLoadingDialog() && (loadingDialog == null || !loadingDialog.isAdded())) {
            loadingDialog = LoadingDialog.newInstance();

            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            supportFragmentManager.beginTransaction().commitAllowingStateLoss();
            loadingDialog.show(supportFragmentManager, "mLoding");
        }
        // Set before the task starts; every outcome below clears it, except the live-update
        // fallback, which leaves it for the location callback to clear.
        isGetLocationProcessRunning = true;

        try {
            if (mFusedLocationClient != null) {
                // The cached location is tried first, and only a null result falls back to live
                // updates.
                Task<Location> task = mFusedLocationClient.getLastLocation();
                task.addOnFailureListener(e -> {
                    isGetLocationProcessRunning = false;
                    enableBtns();
                    if (loadingDialog != null)
                        loadingDialog.dismissAllowingStateLoss();
                });
                task.addOnCanceledListener(() -> {
                    isGetLocationProcessRunning = false;
                    enableBtns();
                    if (loadingDialog != null)
                        loadingDialog.dismissAllowingStateLoss();
                });


                task.addOnSuccessListener(location -> {
                    if (loadingDialog != null)
                        loadingDialog.dismissAllowingStateLoss();
                    if (location != null) {
                        isGetLocationProcessRunning = false;
                        // A cached fix is saved to LocalStorageManager and passed on at once.
                        LocalStorageManager.getInstance().setLastKnownLocation(location);
                        goToScreen(location);
                    } else if (!isDestroyed) {
                        // No cached fix: live updates start unless onLocationDestroy has already
                        // run.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while starting the lookup clears the running flag and re-enables the
            // buttons.
            isGetLocationProcessRunning = false;
            enableBtns();
        }
    }


}
