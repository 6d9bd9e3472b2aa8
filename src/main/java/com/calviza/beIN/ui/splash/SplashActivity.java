/*
 * Acts as the launch screen: it shows a version label, logs a splash event, and after one second
 * requests the app constants. A successful reply goes through checkVersion, which sends
 * maintenance or failed-version cases to ForceUpdateOrMaintenanceActivity with the constants
 * attached. Every other reply leads, after another second, to the notification target, login or
 * main screen. The fields comeFromNotification, custom_action and isAppInForground come from the
 * launch intent and steer that choice. constantsHandled stops a configuration change from
 * repeating a request that has already been answered.
 */
package com.calviza.beIN.ui.splash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.batch.android.Batch;
import com.calviza.beIN.R;
import com.calviza.beIN.api.GetAppConstants;
import com.calviza.beIN.beans.AppConstants;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.login.location.DeviceCheck;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "splas";

    private GetAppConstants getAppConstants;
    private TextView version;
    private ImageView mainBg;
    private FrameLayout defaltThem;
    private String custom_action;
    /**
     * comeFromNotification is set only when the launch intent carries a notification action.
     */
    private boolean comeFromNotification = false;
    private boolean isAppInForground;
    /**
     * Becomes true as soon as the constants listener runs, whatever the reply, so
     * onConfigurationChanged does not request again.
     */
    private boolean constantsHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        // A launch from a notification keeps the stored token; any other launch removes it before
        // the active-user check in goToNextScreen.
        if (getIntent().hasExtra(PushNotificationsActions.Action)) {
            comeFromNotification = true;
            custom_action = getIntent().getStringExtra(PushNotificationsActions.Action);
            isAppInForground = getIntent().getBooleanExtra("isAppInForground", false);
        } else {
            LocalStorageManager.getInstance().removeToken();
        }

        // Turns on do-not-disturb for Batch in-app messages.
        Batch.Messaging.setDoNotDisturbEnabled(true);
        EventLogHelper.getInstance(this).addLog(EventLogContants.splash);

        // The constants request starts only after one second. A null or unsuccessful response
        // still moves on.
        new Handler().postDelayed(this::requestAppConstants, 1000);

    }

    /**
     * Builds a new request each time and replaces the field; a failed or null reply skips the
     * version check and moves on.
     */
    private void requestAppConstants() {
        getAppConstants = new GetAppConstants(this);
        getAppConstants.setOnResponseListener(response -> {
            constantsHandled = true;
            if (response != null) {
                if (response.isSuccess())
                    checkVersion(response.getData());
                else
                    goToNextScreen();
            } else {
                goToNextScreen();
            }
        });
    }


    /**
     * Only called for changes this activity handles itself. Any request still in flight is
     * cancelled and sent again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The field stays null until the delayed first request runs, so a configuration change in
        // the first second does nothing.
        if (getAppConstants != null) {
            getAppConstants.cancel(false);
            if (!constantsHandled)
                requestAppConstants();
        }
    }

    private void initVersion() {
        // The label shows a fixed string, while checkVersion compares the installed package's
        // versionName.
        String text = String.format(getString(R.string.app_version), "2.5.10");
        version.setText(text);
    }

    /**
     * The notification route needs both the flag and a non-null action; otherwise an active stored
     * user selects main, and none selects login.
     */
    private void goToNextScreen() {
        new Handler().postDelayed(() -> {
            if (comeFromNotification && custom_action != null) {
                goToDitection();
                finish();
            } else {
                boolean hasToken = LocalStorageManager.getInstance().hasActiveUser();
                if (!hasToken)
                    goToLogin();
                else
                    goToMain();
            }
        }, 1000);
    }

    /**
     * Applies the same rules as ForceUpdateOrMaintenanceActivity and forwards the whole constants
     * object, so that screen repeats the check and shows the matching dialog.
     */
    private void checkVersion(AppConstants app) {
        String time = app.getMaintenance_time();
        if (time != null && !time.isEmpty()) {
            goToForceOrMaintenance(app);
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

            String packVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (!StaticMethods.acceptedVersion(minVersion, packVersion)) {
                goToForceOrMaintenance(app);
            } else if (!StaticMethods.acceptedVersion(lastVersion, packVersion)) {
                goToForceOrMaintenance(app);
            } else {
                goToNextScreen();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void goToForceOrMaintenance(AppConstants app) {
        Intent intent = new Intent(this, ForceUpdateOrMaintenanceActivity.class);
        intent.putExtra(ForceUpdateOrMaintenanceActivity.ARG_AppConstants, app);
        startActivity(intent);
        // Finishing removes the splash screen, so back does not return to it.
        finish();
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void initView() {
        version = findViewById(R.id.version);
        initVersion();
        mainBg = findViewById(R.id.main_bg);
        defaltThem = findViewById(R.id.defalt_them);
    }

    /**
     * The action is compared case-insensitively. For example, "Packages_Direct_Sale" with the app
     * in the background removes the token and opens the direct-sale route. Each branch uses its
     * direct route only when the app was in the foreground and a user is active; otherwise it
     * clears the token first and uses the route that requires login.
     */
    private void goToDitection() {
        boolean hasToken = LocalStorageManager.getInstance().hasActiveUser();
        if (custom_action.equalsIgnoreCase("packages_direct_sale")) {
            if (isAppInForground && hasToken) {
                startActivity(PushNotificationsActions.goToBuySubscription(this));
            } else {
                LocalStorageManager.getInstance().removeToken();
                startActivity(PushNotificationsActions.goToPackagesDirectSale(this));
            }
        }
        else {
            Log.d("custom_action", "custom_action goToDitection: ->" + custom_action);
            if (isAppInForground && hasToken) {
                startActivity(PushNotificationsActions.goToAction(this, custom_action));
            } else {
                LocalStorageManager.getInstance().removeToken();
                startActivity(PushNotificationsActions.goToActionNeedLogin(this, custom_action));
            }
        }
    }
}
