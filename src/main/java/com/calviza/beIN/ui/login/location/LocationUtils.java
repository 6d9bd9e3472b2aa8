/*
 * Shared base for the location providers. It holds the flags and the target screen they read, and
 * forwards results and button-restore requests to an optional OnActionsListener. Both forwarding
 * helpers do nothing when no listener is set.
 */
package com.calviza.beIN.ui.login.location;

import android.content.Context;
import android.location.Location;

public abstract class LocationUtils {
    public static final int REQUEST_ENABLE_SETTINGS_DIALOG = 1;
    public static final int REQUEST_LOCATION_PERMISSION = 3;
    /**
     * Screen sent with each result; it stays GoTo_Subscribe until getLocationFor replaces it.
     */
    protected GoToScreen goToScreen = GoToScreen.GoTo_Subscribe;
    /**
     * Set by subclasses while a lookup is in flight, so a second settings check does not start
     * another lookup.
     */
    public boolean isGetLocationProcessRunning = false;
    public boolean showLoadingDialog = true;

    /**
     * When false, HuaweiLocations ignores a resolvable settings failure instead of opening a
     * dialog or the resolution screen.
     */
    public boolean requestEnableSettingsDialog = true;

    private OnActionsListener onActionsListener;

    public abstract void getLocationFor(GoToScreen goToScreen);

    public abstract void onStartLocation(boolean showPermissionDialog);

    public abstract void onLocationDestroy();

    public abstract void getLocation();

    public abstract void initLocationManager();

    public OnActionsListener getOnActionsListener() {
        return onActionsListener;
    }

    public void setOnActionsListener(OnActionsListener onActionsListener) {
        this.onActionsListener = onActionsListener;
    }

    protected void goToScreen(Location location) {
        if (getOnActionsListener() != null)
            getOnActionsListener().goToScreen(goToScreen, location);
    }

    protected void enableBtns() {
        if (getOnActionsListener() != null)
            getOnActionsListener().enableBtns();
    }

    public boolean isShowLoadingDialog() {
        return showLoadingDialog;
    }

    public boolean isRequestEnableSettingsDialog() {
        return requestEnableSettingsDialog;
    }

    public void setRequestEnableSettingsDialog(boolean requestEnableSettingsDialog) {
        this.requestEnableSettingsDialog = requestEnableSettingsDialog;
    }

    public void setShowLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
    }

    /**
     * Both availability checks ignore the context and ask the DeviceCheck singleton.
     */
    public static boolean isGooglePlayServicesAvailable(final Context context) {
        return DeviceCheck.getInstance().isGooglePlayServicesAvailable();
    }

    public static boolean isHuaweiMobileServicesAvailable(final Context context) {
        return DeviceCheck.getInstance().isHuaweiMobileServicesAvailable();
    }
}
