/*
 * Provides a Fragment base whose navigation, messaging, task-cancel and token-error helpers
 * forward to the hosting BaseActivity by casting getActivity(), so the host has to be a
 * BaseActivity. The three navigation helpers skip the call when the fragment is detached, and the
 * message helpers catch and print any failure, while reopenApp, noInternetConnection, cancelTask
 * and onInvalidToken call the activity directly. switchChildContent swaps child fragments inside
 * this fragment. A configuration change detaches and reattaches the fragment so that its view is
 * rebuilt.
 */
package com.calviza.beIN.ui.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.dialogs.MessageDialog;

public class BaseFragment extends Fragment {


    /**
     * Reads a boolean resource, so the result comes from whichever resource qualifier matches the
     * current configuration and can change after a rotation.
     */
    public boolean isLandscapeTablet() {
        return getResources().getBoolean(R.bool.isLandscape);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defers to Fragment's default, so subclasses supply their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void switchContent(Fragment fragment, int containerId, boolean addToBackStack) {
        // Skips navigation when the fragment is no longer attached, for example when a callback
        // arrives late.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).switchContent(fragment, containerId, addToBackStack);
        }
    }

    /**
     * Same guard as switchContent, but routes to the activity's changeFragment.
     */
    public void changeContent(Fragment fragment, int containerId, boolean addToBackStack) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).changeFragment(fragment, containerId, addToBackStack);
        }
    }

    /**
     * The name and affectedBehavior are passed unchanged to the activity's popBackStack.
     */
    public void popUpContent(String fragmentName, int affectedBehavior) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).popBackStack(fragmentName, affectedBehavior);
        }
    }

    public void reopenApp() {
        ((BaseActivity) getActivity()).reopenApp();
    }

    public void noInternetConnection() {
        ((BaseActivity) getActivity()).noInternetConnection();
    }

    public void cancelTask(AsyncTask asyncTask) {
        ((BaseActivity) getActivity()).cancelTask(asyncTask);
    }

    /**
     * Any exception, including one from a missing or non-BaseActivity host, is caught and printed,
     * so callers never see a failure and no message is shown.
     */
    protected void showWarningMessage(String warningMessage) {
        try {
            ((BaseActivity) getActivity()).showWarningMessage(warningMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showSuccessMessage(String successMessage) {
        try {
            ((BaseActivity) getActivity()).showSuccessMessage(successMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showMessage(String title, String msg) {
        try {
            ((BaseActivity) getActivity()).showMessage(title, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showMessage(String title, String msg,
                               MessageDialog.OnBtnClickListener onBtnClickListener) {
        try {
            ((BaseActivity) getActivity()).showMessage(title, msg, onBtnClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null fragment is ignored. The child manager keeps the swap inside this fragment's own
     * views rather than the activity's.
     */
    public void switchChildContent(Fragment cFragment, int id, boolean isBackStack) {
        if (cFragment != null) {
            try {
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Makes the incoming fragment the primary navigation fragment so back presses
                // reach it first.
                transaction.setPrimaryNavigationFragment(cFragment);
                // The simple class name is both the tag and the back-stack entry name, so two
                // instances of one class share the same name.
                String backStateName = cFragment.getClass().getSimpleName();
                transaction.replace(id, cFragment, backStateName);
                if (isBackStack) {
                    transaction.addToBackStack(backStateName);
                }
                // commit() runs asynchronously and throws if state is already saved; that
                // exception is caught and printed below.
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so any code holding an Activity can call it without a fragment.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With nothing focused, a new View is created so that the call still has a view to
            // take a window token from.
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onInvalidToken(String errorMessage) {
        ((BaseActivity) getActivity()).onInvalidToken(errorMessage);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Detaching before super and attaching after it destroys and recreates the fragment's view
        // with resources for the new configuration; commitAllowingStateLoss lets this run even
        // after state has been saved.
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager != null) {

            // Detach and attach fragment
            fragmentManager.beginTransaction().detach(this).commitAllowingStateLoss();
        }
        super.onConfigurationChanged(newConfig);
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().attach(this).commitAllowingStateLoss();
        }
    }
}
