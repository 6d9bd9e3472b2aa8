/*
 * Shows a full-screen sign-in dialog that logs in with typed credentials or, after a biometric
 * prompt, with stored ones, then loads account data and sends the user on. newInstance puts the
 * username and action into the arguments, and onCreate reads them back. onCreateView builds the
 * form, prefills the username and gathers the app version, OS release and device name that are
 * passed to each Login. makeLogin checks the input and calls Login; on success it chains to
 * getAccountData, whose success calls goToAction, dismisses the dialog and finishes the host
 * activity. showLoading and hidLoading switch between the form and the progress view, and
 * onDismiss reports every closing to the listener.
 */
package com.calviza.beIN.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.GetAccountInfo;
import com.calviza.beIN.api.Login;
import com.calviza.beIN.beans.AccountInfoResponse;
import com.calviza.beIN.beans.LocalUser;
import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.ui.forgot.ForgotPasswordActivity;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.notifications.PushNotificationsActions;
import com.jaredrummler.android.device.DeviceName;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class SignInDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Bundle keys under which newInstance stores its arguments and onCreate reads them back; both
     * sides use these same constants.
     */
    private static String ARG_UserName = "userNamen";
    private static String ARG_Action = "action";

    private ViewGroup viewGropContaner;
    private ImageView closeBtn;

    private EditText usernameEditText, passwordEditText;

    private TextView forgotPassBtn;
    private TextView signInBtn;

    private LinearLayout loginContainer;
    private LinearLayout touchIdBtn;
    private LinearLayout progressBarContainer;


    /**
     * Starts empty, is replaced by the argument in onCreate, and when still null or empty is
     * filled from local storage in getView.
     */
    private String username = "";
    /**
     * Route taken after a successful account lookup; null or empty leads to MainActivity on its
     * subscription screen.
     */
    private String action;

    private LinearLayout sign_in_container;
    private FrameLayout mContainer;
    /**
     * Filled in getView and passed to every Login; app_current_version stays empty when the
     * package lookup fails.
     */
    private String app_current_version = "", androidOS = "";
    private Login login;
    private String deviceName = "";

    private OnBtnClickListener onBtnClickListener;
    private Unregistrar keyboardlistener;

    private BiometricUtils biometricUtils;


    /**
     * Binds the layout's views and sends all four buttons to onClick; getView calls it before
     * anything else touches these fields.
     */
    private void findViews(View view) {
        mContainer = view.findViewById(R.id.container);
        sign_in_container = view.findViewById(R.id.sign_in_container);
        progressBarContainer = view.findViewById(R.id.progress_bar_container);
        touchIdBtn = view.findViewById(R.id.login_with_touch_id);
        loginContainer = view.findViewById(R.id.login_container);
        usernameEditText = view.findViewById(R.id.username_editText);
        passwordEditText = view.findViewById(R.id.password_editText);
        closeBtn = view.findViewById(R.id.close_btn);
        signInBtn = view.findViewById(R.id.sign_in_btn);
        forgotPassBtn = view.findViewById(R.id.forgot_pass_btn);

        closeBtn.setOnClickListener(this);
        signInBtn.setOnClickListener(this);
        forgotPassBtn.setOnClickListener(this);
        touchIdBtn.setOnClickListener(this);
        passBanUnderline();
    }

    private void passBanUnderline() {
        //To draw underline text
        forgotPassBtn.setPaintFlags(forgotPassBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View view) {
        // All four buttons share this listener, so the clicked view is matched by identity.
        if (view == forgotPassBtn) {
            goToForgotPass();
        } else if (view == closeBtn) {
            // The listener is told from onDismiss, which dismiss() triggers.
            dismiss();
        } else if (view == touchIdBtn) {
            loginByTouchId();
        } else if (view == signInBtn) {
                // Empty fields are not rejected here; makeLogin checks them and shows the matching
                // message.
                makeLogin(usernameEditText.getText().toString(), passwordEditText.getText().toString());
        }
    }




    /**
     * Opens the prompt with biometricIsAllow(true) only when biometric login is enabled in local
     * storage; otherwise it shows a warning.
     */
    private void loginByTouchId() {
        if (LocalStorageManager.getInstance().isBiometricEnabled()) {
            biometricUtils.biometricIsAllow(true);
        } else {
            showWarningMessage(getString(R.string.biometric_not_enabled_msg));
        }
    }


    /**
     * Second step after a successful login. Only a successful response with non-null data moves
     * on; any other outcome, including an exception, restores the form with hidLoading and shows
     * no message.
     */
    private void getAccountData() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            showLoading();
            new GetAccountInfo().setOnResponseListener(response -> {
                if (response != null) {
                    try {
                        if (response.isSuccess()) {
                            AccountInfoResponse userData = response.getData();
                            if (userData != null) {
                                // The next screen starts before the dialog and host activity
                                // close. dismiss also triggers onDismiss, so the listener's
                                // onCloseBtnClicked runs on success as well.
                                goToAction(action);
                                dismiss();
                                getActivity().finish();
                            } else hidLoading();
                        } else {
                            hidLoading();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        hidLoading();
                    }
                } else hidLoading();
            });
        } else noInternetConnection();
    }

    /**
     * For example, a null or empty action opens MainActivity on TAG_Subscription. Any value other
     * than "packages_direct_sale" (case ignored) is turned into an Intent by
     * PushNotificationsActions.goToAction.
     */
    private void goToAction(String action) {
        if ((action != null && !action.equals(""))) {
            // direct sale packages open no screen from here
            if (!action.equalsIgnoreCase("packages_direct_sale"))
                startActivity(PushNotificationsActions.goToAction(getActivity(), action));
        } else
            goToMain(MainActivity.TAG_Subscription);
    }


    /**
     * NEW_TASK with CLEAR_TASK replaces the whole back stack with a fresh MainActivity, so back
     * does not return to the sign-in screens. The screen extra tells MainActivity which screen to
     * show.
     */
    private void goToMain(String screen) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(MainActivity.TAG_Screen, screen);
        startActivity(intent);
    }

    /**
     * Used by both the sign-in button and the biometric success callback. A successful Login keeps
     * the progress view up while getAccountData runs. A failed response shows the server's
     * message, and a null response just restores the form.
     */
    private void makeLogin(String userName, String password) {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            if (!userName.isEmpty() && !password.isEmpty()) {
                showLoading();
                login = new Login(userName, password, app_current_version, androidOS, deviceName);
                login.setOnResponseListener(response -> {
                    try {
                        if (response != null) {
                            if (response.isSuccess())
                                getAccountData();
                            else {
                                hidLoading();
                                showWarningMessage(response.getMessage());
                            }
                        } else hidLoading();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });

            } else if (userName.isEmpty() && password.isEmpty()) {
                showWarningMessage(getString(R.string.empty_user_and_pass_msg));
            } else if (userName.isEmpty())
                showWarningMessage(getString(R.string.empty_username));
            else if (password.isEmpty())
                showWarningMessage(getString(R.string.empty_pass_msg));
        } else noInternetConnection();

    }

    /**
     * Brings back the form; at any time exactly one of the form and the progress view is visible.
     */
    private void hidLoading() {
        loginContainer.setVisibility(View.VISIBLE);
        progressBarContainer.setVisibility(View.GONE);

    }

    /**
     * Hides the form behind the progress view while a request is in flight.
     */
    private void showLoading() {
        loginContainer.setVisibility(View.GONE);
        progressBarContainer.setVisibility(View.VISIBLE);


    }

    private void goToForgotPass() {
        startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));

    }


    /**
     * Username and action go into the arguments bundle, which survives recreation. The listener is
     * kept only in a field, so a fragment the system recreates has no listener, and onDismiss then
     * skips the callback.
     */
    public static SignInDialogFragment newInstance(String userName, String action, OnBtnClickListener onBtnClickListener) {
        SignInDialogFragment fragment = new SignInDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UserName, userName);
        args.putString(ARG_Action, action);
        fragment.setOnBtnClickListener(onBtnClickListener);
        fragment.setArguments(args);
        return fragment;
    }

    public SignInDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString gives null when a key was stored as null; getView handles a null username.
        if (getArguments() != null) {
            username = getArguments().getString(ARG_UserName);
            action = getArguments().getString(ARG_Action);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewGropContaner = container;
        return getView(inflater, container);

    }

    /**
     * Builds the dialog content and prepares what a login needs: the prefilled username, the
     * values sent to Login, and the biometric helper.
     */
    private View getView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_login_dialog, container, false);
        findViews(view);
        // A passed username wins. The stored one is used only when it is null or empty, and it may
        // itself be null, hence the check that follows.
        if (username == null || username.isEmpty())
            username = LocalStorageManager.getInstance().getUsername();

        if (username != null)
            usernameEditText.setText("" + username);

        attachKeyboardListeners();
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            app_current_version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        deviceName = DeviceName.getDeviceName();
        androidOS = Build.VERSION.RELEASE;

        biometricUtils = new BiometricUtils(getActivity());
        biometricUtils.setOnBiometricActionListener(new BiometricUtils.OnBiometricActionListener() {
            @Override
            public void onSuccess() {
                // Logs in with the saved biometric credentials through makeLogin, so this path
                // shares input checks and response handling with the sign-in button.
                LocalUser localUser = LocalStorageManager.getInstance().getBiometricData();
                makeLogin(localUser.getUsername(), localUser.getPassword());
            }

            @Override
            public void onErrorMessage(String msg) {
                showWarningMessage(msg);
            }
        });

        // Visibility depends only on device support; whether biometric login is enabled is checked
        // when the button is tapped.
        if (biometricUtils.isSupportBiometricPrompt()) {
            touchIdBtn.setVisibility(View.VISIBLE);
        } else {
            touchIdBtn.setVisibility(View.GONE);
        }

        // With biometric login already enabled, biometricIsAllow(false) runs as soon as the view
        // is built, before any tap.
        if (LocalStorageManager.getInstance().isBiometricEnabled()) {
            biometricUtils.biometricIsAllow(false);
        }
        return view;
    }


    /**
     * While the soft keyboard is open, the bottom padding is dropped and the biometric button
     * hidden. When it closes, the sign_in_dilg_btm_mrgn padding returns and the button reappears
     * only where biometric prompts are supported. Exceptions, for example a null activity after
     * detach, are caught and printed.
     */
    private void attachKeyboardListeners() {
        // The returned Unregistrar is kept so onDestroy can detach this listener.
        keyboardlistener = KeyboardVisibilityEvent.registerEventListener(getActivity(), isOpen -> {
            try {
                int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.sign_in_dilg_btm_mrgn);
                if (isOpen) {
                    mContainer.setPadding(0, 0, 0, 0);
                    touchIdBtn.setVisibility(View.GONE);
                } else {
                    mContainer.setPadding(0, 0, 0, margin);
                    if (biometricUtils.isSupportBiometricPrompt()) {
                        touchIdBtn.setVisibility(View.VISIBLE);
                    } else {
                        touchIdBtn.setVisibility(View.GONE);
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the keyboard listener so it stops touching this fragment's views once the
        // fragment is destroyed.
        keyboardlistener.unregister();
    }

    /**
     * Runs once the dialog exists. It stretches the window to full screen, removes the dim and the
     * default background so only the layout shows, and lets the window resize with the keyboard,
     * which the keyboard listener's padding changes work alongside.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                getDialog().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    /**
     * Fires on every dismissal: the close button, back, and the dismiss after a successful account
     * lookup. So onCloseBtnClicked is not limited to the close button.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getOnBtnClickListener() != null)
            getOnBtnClickListener().onCloseBtnClicked();
    }


    public OnBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    private void goToSubscriptionDetails() {
    }

    /**
     * Of these callbacks, this class only ever invokes onCloseBtnClicked.
     */
    public interface OnBtnClickListener {
        void onCloseBtnClicked();

        void onForgotBtnClicked();

        void onOKBtnClicked();

    }


}
