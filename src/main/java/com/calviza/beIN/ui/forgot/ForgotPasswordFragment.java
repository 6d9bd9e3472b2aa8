/*
 * Runs the forgot-password flow for one account identified by a username or a smart-card number,
 * across three panels: the read-only identifier, a six-digit OTP entry, and a new-password pair.
 * The arguments supply the account type, the identifier and a first enk token. verifyCode sends
 * the OTP with that token; on success it stores a second token and the username, then switches to
 * the password panel. restWithNewPassword sends the OTP, the second token, the username and the
 * new password, and on success restarts the login screen. Resend asks for a fresh token, and the
 * tokens and typed passwords are kept in saved state so a recreated fragment resumes where it was.
 */
package com.calviza.beIN.ui.forgot;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.calviza.beIN.R;
import com.calviza.beIN.api.ForgetPasswordReset;
import com.calviza.beIN.api.ForgetPasswordVerifyCode;
import com.calviza.beIN.api.SendCodeBySmartCard;
import com.calviza.beIN.api.SendCodeByUserName;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.SendCodeResponse;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.hololo.library.otpview.OTPView;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Picks the identifier labels in initViewWithData and whether resend calls the username or the
     * smart-card endpoint; any value other than Username is treated as a card.
     */
    private ChangPassType type;
    private static final String ARG_UserORCardNoValue = "username_or_cardNo";
    private TextView resetBtn, verifyBtn, resendCodeBtn, restPasswordBtn;
    private EditText resendEt;
    private static final String ARG_pass_value_1 = "ARG_pass_value_1";
    private static final String ARG_pass_value_2 = "ARG_pass_value_2";
    /**
     * The same key is used in the arguments and in saved state, so a token saved by
     * onSaveInstanceState takes precedence over the one passed to newInstance.
     */
    private static final String ARG_Enk = "Enk";
    private static final String ARG_verifyUserName = "verifyUserName";
    private static final String ARG_Type = "type";
    private static final String ARG_NewEnkCode = "new_enk_code";
    private LinearLayout sendContainer, passwordContainer, verifyContainer;
    private OTPView optView;
    private TextView resendTitle;
    /**
     * enkCode comes from the arguments or the latest send-code response and is only used to
     * verify; newEnkCode and verifyUserName come from a successful verification and are only used
     * by the reset request.
     */
    private String enkCode, newEnkCode, verifyUserName, pass_value_1, pass_value_2;
    private EditText pass1Et, pass2Et;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Read only from the arguments, and sent unchanged by both resend methods.
     */
    private String userORCardNoValue;
    /**
     * The request objects are kept in fields so onDestroy can cancel whichever ones were started.
     */
    private SendCodeByUserName sendCodeByUserName;
    private ForgetPasswordVerifyCode verifyCodeApi;
    private SendCodeBySmartCard sendCodeBySmartCard;

    /**
     * Packs the type, identifier and token into the arguments that onCreate reads back.
     */
    public static ForgotPasswordFragment newInstance(ChangPassType type, String value, String enk) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_Type, type);
        bundle.putString(ARG_UserORCardNoValue, value);
        bundle.putString(ARG_Enk, enk);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds only the most recently shown loading dialog, because startLoadingDialog replaces this
     * reference each time.
     */
    private LoadingDialog loadingDialog;
    private ForgetPasswordReset forgetPasswordReset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            enkCode = getArguments().getString(ARG_Enk);
            userORCardNoValue = getArguments().getString(ARG_UserORCardNoValue);
            type = (ChangPassType) getArguments().getSerializable(ARG_Type);
        }
        // Saved state is read after the arguments so that a token replaced by a resend survives
        // recreation instead of reverting to the argument value.
        if (savedInstanceState != null) {
            enkCode = savedInstanceState.getString(ARG_Enk);
            newEnkCode = savedInstanceState.getString(ARG_NewEnkCode);
            verifyUserName = savedInstanceState.getString(ARG_verifyUserName);
            pass_value_1 = savedInstanceState.getString(ARG_pass_value_1);
            pass_value_2 = savedInstanceState.getString(ARG_pass_value_2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // initView must run first because initOPT and initViewWithData use the views it looks up.
        initView(view);
        initOPT(optView, verifyBtn);
        initViewWithData();
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Reset_Password_Page);
        return view;
    }

    private void initViewWithData() {
        // The identifier is shown for reference only; the field and the reset button stay
        // disabled.
        resendEt.setText(userORCardNoValue + "");
        resetBtn.setEnabled(false);
        resendEt.setEnabled(false);
        if (type == ChangPassType.Username) {
            changePassWithUsername();
        } else {
            changePassWithCard();
        }
        // newEnkCode is set only after a successful verification, so a non-empty restored value
        // reopens the password panel with the typed passwords restored. Otherwise the OTP panel is
        // shown, with verify disabled until six digits are entered.
        if (newEnkCode != null && !newEnkCode.isEmpty()) {
            pass1Et.setText(pass_value_1 + "");
            pass2Et.setText(pass_value_2 + "");

            verifyContainer.setVisibility(View.GONE);
            sendContainer.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.VISIBLE);
        } else {
            verifyContainer.setVisibility(View.VISIBLE);
            verifyBtn.setEnabled(false);
        }
    }

    private void initView(View view) {
        sendContainer = (LinearLayout) view.findViewById(R.id.send_container);
        resendEt = (EditText) view.findViewById(R.id.resend_et);
        resetBtn = (TextView) view.findViewById(R.id.reset_btn);
        resendTitle = (TextView) view.findViewById(R.id.resend_title);

        passwordContainer = (LinearLayout) view.findViewById(R.id.password_container);
        pass1Et = (EditText) view.findViewById(R.id.pass_1_et);
        pass2Et = (EditText) view.findViewById(R.id.pass_2_et);
        restPasswordBtn = (TextView) view.findViewById(R.id.confirm_password_btn);

        verifyContainer = (LinearLayout) view.findViewById(R.id.verify_container);
        optView = (OTPView) view.findViewById(R.id.opt_view);
        verifyBtn = (TextView) view.findViewById(R.id.verify_btn);
        resendCodeBtn = (TextView) view.findViewById(R.id.resend_btn);

        resetBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);
        resendCodeBtn.setOnClickListener(this);
        restPasswordBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity against the buttons wired in initView.
        if (v == resetBtn) {

        } else if (v == verifyBtn) {
            verifyCode();
        } else if (v == restPasswordBtn) {
            restWithNewPassword();
        } else if (v == resendCodeBtn) {
            // Both resend paths replace enkCode on success, so the next verification uses the
            // newest token.
            if (type == ChangPassType.Username) {
                sendCodeByUsername();
            } else {
                sendCodeBySmartCard();
            }
        }
    }

    private void restWithNewPassword() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String pass1 = pass1Et.getText().toString();
            String pass2 = pass2Et.getText().toString();
            // Every failure is caught by one combined test, and the chain below reports only the
            // first cause in this order: empty first field, empty second field, mismatch, weak
            // password. For example, "abc" and "" fail as unequal, but the message shown is the
            // one for an empty second field.
            if (pass1.isEmpty() || !pass1.equals(pass2) || !StaticMethods.isStrongPassword(pass1)) {
                if (pass1.isEmpty()) {
                    showWarningMessage(getString(R.string.no_pass_err));
                } else if (pass2.isEmpty()) {
                    showWarningMessage(getString(R.string.no_pass_2_err));
                } else if (!pass1.equals(pass2)) {
                    showWarningMessage(getString(R.string.not_matched_pass));
                } else if (!StaticMethods.isStrongPassword(pass1)) {
                    showWarningMessage(getString(R.string.password_policy_msg));
                }
            } else {
                startLoadingDialog();
                // The OTP is read again from the view and sent with the post-verification token
                // and username, not with enkCode.
                forgetPasswordReset = new ForgetPasswordReset(optView.getOtp(), newEnkCode, verifyUserName, pass1);
                forgetPasswordReset.setOnResponseListener(response -> {
                    try {
                        stopLoadingDialog();
                        if (response != null) {
                            if (response.isSuccess()) {
                                // Runs when the success dialog's button is pressed. It starts the
                                // login activity with flags that clear the existing task, sets
                                // LoginActivity.TAG_Open_Login_Dialog to true, and finishes the
                                // host activity.
                                MessageDialog.OnBtnClickListener buttonListener = () -> {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra(LoginActivity.TAG_Open_Login_Dialog, true);
                                    startActivity(intent);
                                    getActivity().finish();
                                };
                                MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.success_title), getString(R.string.your_pass_updated), getString(R.string.ok), buttonListener);
                                messageDialog.show(getChildFragmentManager(), "s");
                            } else {
                                showWarningMessage(response.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } else {
            noInternetConnection();
        }
    }

    /**
     * Sends nothing unless enkCode is non-empty and the OTP has exactly six characters.
     */
    private void verifyCode() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {

            String otp = optView.getOtp();
            boolean enkValid = enkCode != null && !enkCode.isEmpty();
            boolean otpValid = otp != null && otp.length() == 6;

            if (!enkValid || !otpValid) {

            } else {
                startLoadingDialog();
                verifyCodeApi = new ForgetPasswordVerifyCode(otp, enkCode);
                verifyCodeApi.setOnResponseListener(response -> {

                    try {
                        stopLoadingDialog();
                        if (response != null) {
                            if (response.isSuccess()) {
                                // The response replaces the flow's state with the token and
                                // username the reset request needs, then hides the other panels so
                                // only the password panel remains.
                                newEnkCode = response.getData().getEnk();
                                verifyUserName = response.getData().getUsername();
                                String enkm = response.getData().getEnkm();
                                verifyContainer.setVisibility(View.GONE);
                                sendContainer.setVisibility(View.GONE);
                                passwordContainer.setVisibility(View.VISIBLE);
                            } else {
                                showWarningMessage(response.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } else {
            noInternetConnection();
        }
    }

    /**
     * Reads the password fields directly from the views, so their contents come back through
     * onCreate into initViewWithData after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String pass1 = pass1Et.getText().toString();
        String pass2 = pass2Et.getText().toString();
        outState.putString(ARG_Enk, enkCode);
        outState.putString(ARG_NewEnkCode, newEnkCode);
        outState.putString(ARG_verifyUserName, verifyUserName);
        outState.putString(ARG_pass_value_1, pass1);
        outState.putString(ARG_pass_value_2, pass2);
    }

    private void sendCodeByUsername() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String username = userORCardNoValue;
            // Only an empty identifier blocks the request; no format check is made here.
            if (!username.isEmpty()) {
                startLoadingDialog();
                sendCodeByUserName = new SendCodeByUserName(username);
                sendCodeByUserName.setOnResponseListener(new ResponseListener<SendCodeResponse>() {
                    @Override
                    public void onResponse(BaseResponse<SendCodeResponse> response) {
                        try {
                            stopLoadingDialog();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    // The response token overwrites enkCode even when it is null.
                                    // In that case the panels are left as they were, but the
                                    // success message is still shown.
                                    enkCode = response.getData().getEnk();
                                    if (enkCode != null) {
                                        resetBtn.setEnabled(false);
                                        resendEt.setEnabled(false);
                                        verifyContainer.setVisibility(View.VISIBLE);
                                    }
                                    showMessage(getString(R.string.success_title), getString(R.string.resend_success_mesga));
                                } else {
                                    showWarningMessage(response.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                showWarningMessage("Username is required filed");
            }
        } else {
            noInternetConnection();
        }
    }

    /**
     * Dismisses only the last dialog created by startLoadingDialog.
     */
    private void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates a new dialog on every call. It is shown through getFragmentManager, while result
     * dialogs use the child fragment manager.
     */
    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }

    @Override
    public void onDestroy() {
        // Cancels all four request types, including any that were never created, through
        // BaseFragment's cancelTask.
        cancelTask(sendCodeBySmartCard);
        cancelTask(forgetPasswordReset);
        cancelTask(verifyCodeApi);
        cancelTask(sendCodeByUserName);
        super.onDestroy();
    }

    private void sendCodeBySmartCard() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            // The card path hides the keyboard before sending; the username path does not.
            hideKeyboard(getActivity());
            String cardNumber = userORCardNoValue;
            if (!cardNumber.isEmpty()) {
                startLoadingDialog();
                sendCodeBySmartCard = new SendCodeBySmartCard(cardNumber);
                // Handles the response the same way as the username path: store the new token,
                // keep the inputs locked, show the OTP panel and confirm the resend.
                sendCodeBySmartCard.setOnResponseListener(new ResponseListener<SendCodeResponse>() {
                    @Override
                    public void onResponse(BaseResponse<SendCodeResponse> response) {
                        try {
                            stopLoadingDialog();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    enkCode = response.getData().getEnk();
                                    if (enkCode != null) {
                                        resetBtn.setEnabled(false);
                                        resendEt.setEnabled(false);
                                        verifyContainer.setVisibility(View.VISIBLE);
                                    }
                                    showMessage(getString(R.string.success_title), getString(R.string.resend_success_mesga));
                                } else {
                                    showWarningMessage(response.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                showWarningMessage("Username is required filed");
            }
        } else {
            noInternetConnection();
        }
    }

    private void initOPT(OTPView optView, TextView verifyBtn) {
        // Verify is enabled by the same rule in two places: the OTPView listener and a text
        // watcher on each AppCompatEditText child. For example, five digits leave it disabled, the
        // sixth enables it, and deleting one disables it again.
        verifyBtn.setEnabled(false);
        optView.setListener(otp -> {
            if (otp.length() == 6) {
                verifyBtn.setEnabled(true);
            } else {
                verifyBtn.setEnabled(false);
            }
        });
        // Child edit fields are found by type, so other kinds of child views inside the OTPView
        // get no watcher.
        int count = optView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = optView.getChildAt(i);
            if (child instanceof AppCompatEditText) {
                ((AppCompatEditText) child).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Checks the combined OTP length rather than the single edited field, so
                        // any box change re-evaluates all six digits.
                        if (optView.getOtp().length() == 6) {
                            verifyBtn.setEnabled(true);
                        } else {
                            verifyBtn.setEnabled(false);
                        }

                    }
                });
            }
        }
    }

    private void changePassWithUsername() {
        // Shows the username title and hint on the read-only identifier field.
        resendTitle.setText(R.string.your_bein_username);
        resendEt.setHint(R.string.bein_username);
    }

    private void changePassWithCard() {
        // Shows the smart-card number as both the title and the hint.
        resendTitle.setText(R.string.your_smart_card_number);
        resendEt.setHint(R.string.your_smart_card_number);
    }
}
