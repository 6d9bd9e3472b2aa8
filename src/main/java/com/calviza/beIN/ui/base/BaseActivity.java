/*
 * Gives every screen that extends it shared behaviour: the saved locale is wrapped into its
 * context before creation, and fragment swaps are tagged by class name. Message dialogs are
 * skipped while the activity is closing, and two exits clear the task and restart at the splash or
 * login screen. Every message helper ends in the three-argument showMessage, which builds a
 * MessageDialog with an OK button. The invalid-token exit clears the stored token and active-user
 * flag in LocalStorageManager before starting login.
 */
package com.calviza.beIN.ui.base;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.splash.SplashActivity;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.LocaleHelper;

import java.io.IOException;
import java.util.List;

/**
 * Base of the app's activities: fragment navigation, messages, and the saved language applied to
 * each screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is swapped here, before any resource lookup, so strings and layouts of every
        // subclass come from the locale LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Replaces the content of the container; the fragment's simple class name is its tag and its
     * back-stack name.
     */
    public void switchContent(Fragment fragment, int containerId, boolean addToBackStack) {
        if (fragment == null || isFinishing())
            return;
        // The simple class name serves as both tag and back-stack name, so two fragments of one
        // class share them, and popBackStack with that name finds the entry by it.
        String name = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, name);
        if (addToBackStack)
            transaction.addToBackStack(name);
        // commitAllowingStateLoss lets the swap run even after the activity saved its state; such
        // a change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment over the container's current content.
     */
    public void changeFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        if (fragment == null || isFinishing())
            return;
        String name = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add keeps the current fragment underneath, so both stay attached and popping the back
        // stack removes only the added one.
        transaction.add(containerId, fragment, name);
        if (addToBackStack)
            transaction.addToBackStack(name);
        transaction.commitAllowingStateLoss();
    }

    public void popBackStack(String name, int flags) {
        getSupportFragmentManager().popBackStack(name, flags);
    }

    /**
     * Starts the app again from the splash screen, e.g. after a language change.
     */
    public void reopenApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the current task, so back from the
        // splash screen cannot return to the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void noInternetConnection() {
        showMessage(getString(R.string.no_internet_connection), getString(R.string.check_internet_connection));
    }

    public void cancelTask(AsyncTask asyncTask) {
        // A finished task is left alone; cancel(true) may also interrupt the thread running it.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED)
            asyncTask.cancel(true);
    }

    public void showWarningMessage(String message) {
        showMessage(getString(R.string.warning), message);
    }

    public void showSuccessMessage(String message) {
        showMessage(getString(R.string.success), message);
    }

    public void showMessage(String title, String message) {
        showMessage(title, message, null);
    }

    public void showMessage(String title, String message, MessageDialog.OnBtnClickListener onBtnClickListener) {
        // The message is dropped rather than shown on a screen that is going away.
        if (isFinishing() || isDestroyed())
            return;
        MessageDialog.newInstance(title, message, getString(R.string.ok), onBtnClickListener)
                .show(getSupportFragmentManager(), "message");
    }

    /**
     * The session is over: the user signs in again from the login screen.
     */
    public void onInvalidToken(String errorMessage) {
        // Token and flag are cleared before login starts, so the login screen sees no active
        // session.
        LocalStorageManager.getInstance().removeToken();
        LocalStorageManager.getInstance().setHasActiveUser(false);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // These extras ask LoginActivity to open its login dialog and hand it the username read
        // from storage.
        intent.putExtra(LoginActivity.TAG_Open_Login_Dialog, true);
        intent.putExtra(LoginActivity.TAG_username, LocalStorageManager.getInstance().getUsername());
        startActivity(intent);
        finish();
    }

    public boolean isTablet() {
        // Both flags are resource booleans, so the answer follows the resource qualifiers of the
        // current configuration.
        return getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isLandscapeTablet() {
        return getResources().getBoolean(R.bool.isLandscape);
    }

    /**
     * The address at a location, or null when none is known.
     */
    public Address getAddress(double latitude, double longitude) {
        try {
            // At most one result is requested; the Geocoder lookup runs on the calling thread, and
            // an IOException (e.g. no network) also ends in null.
            List<Address> addresses = new Geocoder(this).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
