/*
 * Blocks use of the app when the server announces maintenance or the installed version fails the
 * required-version checks. It reads the AppConstants that the splash screen passes as an intent
 * extra, and every onResume re-runs checkVersion. That check shows a non-cancelable maintenance
 * dialog whose action finishes the activity, or a non-cancelable update dialog that opens Google
 * Play or Huawei AppGallery. Both dialogs use the tag "s", and onResume skips the check while one
 * is showing.
 */
package com.calviza.beIN.ui.splash;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.AppConstants;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.dialogs.MaintenanceDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.login.location.DeviceCheck;
import com.calviza.beIN.ui.login.location.LocationUtils;
import com.calviza.beIN.util.StaticMethods;

import java.util.List;

public class ForceUpdateOrMaintenanceActivity extends BaseActivity {

    /**
     * Public so SplashActivity can put the constants under the same key.
     */
    public static String ARG_AppConstants = "appC";
    private AppConstants appConstants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_update_layout);
        // Without this extra appConstants stays null, and checkVersion reads it without a null
        // test, so callers must always supply it.
        if (getIntent().hasExtra(ARG_AppConstants))
            appConstants = getIntent().getParcelableExtra(ARG_AppConstants);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the store re-checks the version and shows the
        // dialog again if the app is still outdated and no dialog is already showing.
        super.onResume();
        if (getSupportFragmentManager().findFragmentByTag("s") == null)
            checkVersion(appConstants);
    }

    /**
     * A non-empty maintenance time wins over any version check; the device's Play services state
     * decides whether the Android or Huawei pair of versions is compared.
     */
    private void checkVersion(AppConstants app) {
        String time = app.getMaintenance_time();
        if (time != null && !time.isEmpty()) {
            MaintenanceDialog dialog = MaintenanceDialog.newInstance(time, this::finish);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "s");
            return;
        }
        try {
            String minVersion;
            String lastVersion;
            if (DeviceCheck.getInstance().isGooglePlayServicesAvailable()) {
                minVersion = app.getAndroid_min_version();
                lastVersion = app.getAndroid_latest_version();
            } else {
                minVersion = app.getHuawei_min_version();
                lastVersion = app.getHuawei_latest_version();
            }

            // The installed versionName is compared with each required version; a failure of
            // either check shows the same update dialog, and when both pass nothing is shown.
            String packVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (!StaticMethods.acceptedVersion(minVersion, packVersion)) {
                showForcUpdateDialog();
            } else if (!StaticMethods.acceptedVersion(lastVersion, packVersion)) {
                showForcUpdateDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showForcUpdateDialog() {
        // The store is chosen with LocationUtils rather than the DeviceCheck test used for the
        // versions; with neither service present the click opens nothing.
        MessageDialog.OnBtnClickListener clickListener = () -> {
            boolean isGoogleService = LocationUtils.isGooglePlayServicesAvailable(this);
            boolean isHuaweiService = LocationUtils.isHuaweiMobileServicesAvailable(this);
            if (isGoogleService)
                goToPlayStore();
            else if(isHuaweiService)
                startHuaweiAppGallery();
        };
        MessageDialog dialog = MessageDialog.newInstance(getString(R.string.new_update),
                getString(R.string.update_to_last_version), getString(R.string.update), clickListener);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "s");
    }

    /**
     * Looks for an activity from the AppGallery package that handles the appmarket URI and
     * launches it explicitly; if none is found, the store page opens in a browser.
     */
    private void startHuaweiAppGallery() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("appmarket://details?id=" + getPackageName()));
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        boolean start = false;
        for (ResolveInfo resolveInfo : activities) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.huawei.appmarket")) {
                final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(componentName);
                startActivity(intent);
                start = true;
                break;
            }
        }
        if (!start) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/C105591249"));
            startActivity(browserIntent);
        }
    }

    /**
     * Uses a fixed package id, unlike the AppGallery path, and falls back to the web listing when
     * no app handles the market URI.
     */
    private void goToPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calviza.beIN"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.calviza.beIN"));
            startActivity(intent);
        }
    }

}
