/*
 * Runs the mobile-number step of smart-card registration. It fills the country code, flag and a
 * masked number from a card verification response, then lets the user confirm the number, ask for
 * a one-time code by phone call and enter that code. Arguments are read in onCreate, and
 * onCreateView must run initView before initData and initOPT because both use the view fields.
 * Each action checks connectivity, checks the phone text, shows a loading dialog and starts an API
 * object whose listener stops loading and updates the UI. A matched number or an accepted code
 * goes to goToEmailValidate, and onDestroy cancels every request and timer kept in the fields.
 */
package com.calviza.beIN.ui.register.samrtcard;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.calviza.beIN.R;
import com.calviza.beIN.api.ConfirmMobileBySmartCard;
import com.calviza.beIN.api.SendMobileCodeByCallOTP;
import com.calviza.beIN.api.SendMobileVerificationCodeBySmartcardNumber;
import com.calviza.beIN.api.ValidateMobileCodeBySmartCard;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.ConfirmMobileResponse;
import com.calviza.beIN.beans.VerificationCodeForSmartCardResponse;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.util.ConstantsValue;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.hololo.library.otpview.OTPView;

@SuppressWarnings("ALL")
public class ValidateMobileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key for the parcelable card verification response; newInstance writes it and onCreate
     * reads it back.
     */
    private static String ARG_SmartCardResponse = "SmartCardResponse";
    /**
     * Bundle key for the smart card number, paired with the response key above.
     */
    private static String ARG_SmartCardNO = "samrtcard";
    /**
     * Called by goToEmailValidate only on a landscape tablet with a stored token; it stays null
     * unless a host sets it.
     */
    public OnValidateMobileResponseListener onValidateMobileResponseListener;
    // Views
    private LinearLayout mobileContainer;
    private TextView countryTv;
    private ImageView countryFlag;
    private TextView countryCodeTv;
    /**
     * Starts with the masked placeholder from the card response; a value still holding "**" is
     * treated as not yet entered.
     */
    private EditText phoneEt;
    private FrameLayout phoneContainer;

    private LinearLayout codeBtnsContainer;
    private TextView codeBySmsBtn;
    private TextView codeByCallBtn;

    private LinearLayout mobileVerifyContainer;
    private OTPView mobileOptView;
    private TextView mobileVerifyBtn;
    private TextView mobileResendBtn;
    // Data
    private VerificationCodeForSmartCardResponse cardResponse;
    private String smartCardNO;
    /**
     * Country dial code taken as-is from the card response, possibly with its leading "+", and
     * sent with the SMS, confirm and code-validation requests.
     */
    private String _phoneCode;
    // Services
    private SendMobileVerificationCodeBySmartcardNumber mobileBySmartCard;
    private ValidateMobileCodeBySmartCard codeBySmartCard;
    private ConfirmMobileBySmartCard bySmartCard;
    private SendMobileCodeByCallOTP mobileCodeByCallOTP;
    // Loading
    private LoadingDialog loadingDialog;
    // timer
    private CountDownTimer countDownTimer;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param cardResponse verification response for the smart card.
     * @param smartCardNo  the smart card number.
     * @return A new instance of fragment ValidateMobileFragment.
     */
    public static ValidateMobileFragment newInstance(VerificationCodeForSmartCardResponse cardResponse, String smartCardNo) {
        // The values go into the arguments Bundle instead of fields, so the fragment reads them in
        // onCreate.
        ValidateMobileFragment fragment = new ValidateMobileFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SmartCardResponse, cardResponse);
        args.putString(ARG_SmartCardNO, smartCardNo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the verify button enabled only while exactly six digits are entered, so
     * verifyMobileCode is reached with a full code.
     */
    private void initOPT(OTPView otpView, TextView verifyCodeBtn) {
        verifyCodeBtn.setEnabled(false);
        // The library listener may fire only when input completes, so each inner field also gets
        // its own watcher below to disable the button again when a digit is deleted.
        otpView.setListener(otp -> {
            if (otp.length() == 6) {
                verifyCodeBtn.setEnabled(true);
            } else {
                verifyCodeBtn.setEnabled(false);
            }
        });

        int count = otpView.getChildCount();

        // Only AppCompatEditText children are watched; other child views of the OTP widget are
        // skipped.
        for (int i = 0; i < count; i++) {
            final View child = otpView.getChildAt(i);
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

                        // Reads the whole code rather than the one field that changed. For
                        // example, deleting the fourth digit of a six-digit code leaves five
                        // characters and disables the button.
                        if (otpView.getOtp().length() == 6) {
                            verifyCodeBtn.setEnabled(true);
                        } else {
                            verifyCodeBtn.setEnabled(false);
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and initData then skips all view setup.
        if (getArguments() != null) {
            cardResponse = getArguments().getParcelable(ARG_SmartCardResponse);
            smartCardNO = getArguments().getString(ARG_SmartCardNO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_validate_mobile, container, false);
        // The view fields must be bound first, because initData and initOPT dereference them.
        initView(view);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Verify_Mobile_Page);
        initData(smartCardNO, cardResponse);
        initOPT(mobileOptView, mobileVerifyBtn);
        return view;
    }

    /**
     * Initial layout: the number is editable and the code entry is hidden. Only the SMS button
     * starts enabled; the call button is enabled only by the timer's onFinish.
     */
    private void showMobileContainer() {
        mobileContainer.setVisibility(View.VISIBLE);
        codeBtnsContainer.setVisibility(View.VISIBLE);
        hideVerifyContaner();
        phoneEt.setEnabled(true);
        phoneContainer.setBackgroundResource(R.drawable.input_txt_phone_bg);
        codeBySmsBtn.setEnabled(true);
        codeByCallBtn.setEnabled(false);
    }

    public void hideVerifyContaner() {
        mobileVerifyContainer.setVisibility(View.GONE);
    }

    /**
     * Locks the number once a code has been requested, so the code is checked against the same
     * number that received it.
     */
    private void showMobileVerifyContainer() {
        phoneEt.setEnabled(false);
        phoneContainer.setBackgroundResource(R.drawable.input_txt_phone_bg_2);
        codeBtnsContainer.setVisibility(View.VISIBLE);
        mobileVerifyContainer.setVisibility(View.VISIBLE);
    }

    private void initView(View view) {

        mobileContainer = view.findViewById(R.id.mobile_container);
        countryTv = view.findViewById(R.id.country_tv);
        countryFlag = view.findViewById(R.id.country_im);
        countryCodeTv = view.findViewById(R.id.country_code_tv);
        phoneEt = view.findViewById(R.id.phone_et);
        phoneContainer = view.findViewById(R.id.phone_container);
        codeBtnsContainer = view.findViewById(R.id.code_btns_container);
        codeBySmsBtn = view.findViewById(R.id.code_by_sms_btn);
        codeByCallBtn = view.findViewById(R.id.code_by_call_btn);
        mobileVerifyContainer = view.findViewById(R.id.mobile_verify_container);
        mobileOptView = view.findViewById(R.id.mobile_opt_view);
        mobileVerifyBtn = view.findViewById(R.id.mobile_verify_btn);
        mobileVerifyBtn.setEnabled(false);
        mobileResendBtn = view.findViewById(R.id.mobile_resend_btn);
        // Buttons
        codeBySmsBtn.setOnClickListener(this);
        codeByCallBtn.setOnClickListener(this);
        mobileVerifyBtn.setOnClickListener(this);
        mobileResendBtn.setOnClickListener(this);


    }

    private void initFlag() {
        // Builds a drawable name from the country name, e.g. "Saudi Arabia" becomes
        // "saudi_arabia", and looks it up among the mipmap resources.
        String flagName = cardResponse.getUserCountry().getName().toLowerCase().trim().replace(" ", "_");
        // getIdentifier returns 0 when no resource has that name.
        int id = this.getResources().getIdentifier("com.calviza.beIN:mipmap/" + flagName, null, null);
        countryFlag.setImageResource(id);
    }

    @Override
    public void onClick(View v) {

        // The SMS button runs the confirm-mobile check, not an SMS send. The resend button repeats
        // the phone-call request.
        if (v == codeBySmsBtn) {
            validateMobile();
        } else if (v == codeByCallBtn) {
            getCodeByCall();
        } else if (v == mobileVerifyBtn) {
            verifyMobileCode();
        } else if (v == mobileResendBtn) {
            getCodeByCall();
        }
    }

    public OnValidateMobileResponseListener getOnValidateMobileResponseListener() {
        return onValidateMobileResponseListener;
    }

    public void setOnValidateMobileResponseListener(OnValidateMobileResponseListener onValidateMobileResponseListener) {
        this.onValidateMobileResponseListener = onValidateMobileResponseListener;
    }

    private void goToEmailValidate() {

        // Without a stored token the flow goes on to email validation, passing along the same card
        // response and number.
        if (LocalStorageManager.getInstance().getToken().isEmpty()) {
            switchContent(ValidateEmailFragment.newInstance(cardResponse, smartCardNO), R.id.container, true);
        } else {
            // On a landscape tablet the host is told through the listener. On other layouts a
            // dialog is shown, and its button opens MainActivity.
            if (isLandscapeTablet()) {
                if (getOnValidateMobileResponseListener() != null) {
                    getOnValidateMobileResponseListener().onValidateMobileSuccess();
                }
            } else {
                MessageDialog.OnBtnClickListener onTextBtnClickListener = () ->
                        startActivity(new Intent(getActivity(), MainActivity.class));

                MessageDialog.newInstance(getString(R.string.congratulations_title), getString(R.string.manage_subs_msg), getString(R.string.back_to_sub), onTextBtnClickListener).show(getChildFragmentManager(), "s");
            }
        }
    }

    private void verifyMobileCode() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String code = mobileOptView.getOtp();
            // Only an empty code is rejected here; the six-digit rule is enforced by the button
            // state set in initOPT.
            if (code.length() > 0) {
                startLoading();
                String mobile = phoneEt.getText().toString();
                // The number is sent exactly as typed, together with the card number and the dial
                // code including any "+".
                codeBySmartCard = new ValidateMobileCodeBySmartCard(smartCardNO, mobile, code, _phoneCode);
                codeBySmartCard.setOnResponseListener(response -> {
                    try {
                        stopLoading();
                        // A null response only clears the loading dialog and shows no message.
                        if (response != null) {
                            handleValidateMobileCodeBySmartCard(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                showWarningMessage(getString(R.string.enter_your_code));
            }
        } else {
            noInternetConnection();
        }
    }

    private void handleValidateMobileCodeBySmartCard(BaseResponse<Void> response) {
        if (response.isSuccess()) {
            goToEmailValidate();
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    private void getCodeByCall() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            // Unlike the other requests, the call request strips "+" from the dial code, e.g.
            // "+966" becomes "966".
            String phoneCode = cardResponse.getUserCountry().getPhoneCode().replace("+", "");
            String mobile = phoneEt.getText().toString();
            // An empty field and a field still holding the "**" masked placeholder get separate
            // warnings.
            if (mobile.isEmpty() || mobile.contains("**")) {
                if (mobile.isEmpty()) {
                    showWarningMessage(getString(R.string.enter_mobile_err));
                } else {
                    showWarningMessage(getString(R.string.complete_mobiel));
                }
            } else {
                startLoading();
                mobileCodeByCallOTP = new SendMobileCodeByCallOTP(phoneCode, mobile, smartCardNO);
                mobileCodeByCallOTP.setOnResponseListener(response -> {
                    try {
                        stopLoading();
                        if (response != null) {
                            if (response.isSuccess()) {
                                // On success the number and both request buttons are locked, and
                                // the call button stays disabled until the countdown ends.
                                phoneEt.setEnabled(false);
                                codeByCallBtn.setEnabled(false);
                                codeBySmsBtn.setEnabled(false);
                                startTimer(ConstantsValue.timerWaitingCallInSeconds, codeByCallBtn);
                                showMessage(getString(R.string.success_title), getString(R.string.mobile__call_success));
                                showMobileVerifyContainer();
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
     * Only one countdown can run at a time: any earlier one is cancelled before the new one
     * replaces it.
     */
    private void startTimer(int second, TextView btn) throws Exception {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        btn.setEnabled(false);
        // One extra second is added so the first tick shows the full wait. For 90 seconds the
        // total is 91000 ms, the first tick computes 91 seconds, and the label reads "01:31".
        countDownTimer = new CountDownTimer((second * 1000) + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                try {
                    // getString throws if the fragment is no longer attached, so the label update
                    // is wrapped to keep a late tick from crashing.
                    String text = getString(R.string.get_code_by_call) + " " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    btn.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                try {
                    btn.setText(getString(R.string.get_code_by_call));
                    btn.setEnabled(true);
                    // The SMS button is re-enabled together with the call button once the wait is
                    // over.
                    codeBySmsBtn.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        countDownTimer.start();


    }

    @Override
    public void onDestroy() {
        // Cancel Services
        cancelTask(mobileBySmartCard);
        cancelTask(codeBySmartCard);
        cancelTask(this.bySmartCard);
        cancelTask(mobileCodeByCallOTP);
        // Cancel timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Sends the code by SMS using the dial code as stored. On success it locks the inputs and
     * starts the same countdown as the call request.
     */
    private void getCodeBySMS() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String mobile = phoneEt.getText().toString();
            // Same input check as the call request: empty input and a masked value get separate
            // messages.
            if (mobile.isEmpty() || mobile.contains("**")) {
                if (mobile.isEmpty()) {
                    showWarningMessage(getString(R.string.enter_mobile_err));
                } else {
                    showWarningMessage(getString(R.string.complete_mobiel));
                }
            } else {
                startLoading();
                this.mobileBySmartCard = new SendMobileVerificationCodeBySmartcardNumber(smartCardNO, mobile, _phoneCode);
                this.mobileBySmartCard.setOnResponseListener(new ResponseListener<Void>() {
                    @Override
                    public void onResponse(BaseResponse<Void> response) {
                        try {
                            stopLoading();
                            if (response != null) {

                                if (response.isSuccess()) {

                                    phoneEt.setEnabled(false);
                                    codeByCallBtn.setEnabled(false);
                                    codeBySmsBtn.setEnabled(false);
                                    startTimer(ConstantsValue.timerWaitingCallInSeconds, codeByCallBtn);
                                    showMobileVerifyContainer();
                                } else {
                                    showWarningMessage(response.getMessage());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            noInternetConnection();
        }
    }

    private void validateMobile() {

        if (StaticMethods.isConnectionAvailable(getActivity())) {

            String mobile = phoneEt.getText().toString();
            // A value still masked with "**" gets a differently worded warning than in the
            // code-request methods.
            if (mobile.isEmpty() || mobile.contains("**")) {
                if (mobile.isEmpty()) {
                    showWarningMessage(getString(R.string.enter_mobile_err));
                } else {
                    showWarningMessage(getString(R.string.complete_mobile_2));
                }
            } else {
                startLoading();
                // If reading the encoded value from the card response throws, an empty string is
                // sent instead and the request still goes ahead.
                String encodeEMM = "";
                try {
                    encodeEMM = cardResponse.getEnkm();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bySmartCard = new ConfirmMobileBySmartCard(smartCardNO, mobile, _phoneCode, encodeEMM);
                bySmartCard.setOnResponseListener(response -> {
                    try {
                        stopLoading();
                        if (response != null) {
                            ConfirmMobileBySmartCardResponse(mobile, response);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                });
            }
        } else {
            noInternetConnection();
        }
    }

    private void ConfirmMobileBySmartCardResponse(String mobile, BaseResponse<ConfirmMobileResponse> response) {
        if (response.isSuccess()) {
            // The server reports the match as the string "1"; any other value shows the response
            // message even though the call succeeded.
            if (response.getData().getIsMatched().equals("1")) {
                goToEmailValidate();
            } else {
                showWarningMessage(response.getMessage());
            }
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    private void startLoading() {
        // A new dialog is created on every call and replaces the reference, so stopLoading
        // dismisses only the latest one.
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
    }

    private void stopLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Public and called from onCreateView with the argument values; it needs initView to have run
     * first. A null response leaves every view untouched and the containers in their layout state.
     */
    public void initData(String smartCardNO, VerificationCodeForSmartCardResponse cardResponse) {
        this.cardResponse = cardResponse;
        this.smartCardNO = smartCardNO;

        if (cardResponse != null) {

            _phoneCode = cardResponse.getUserCountry().getPhoneCode();
            // Appending "" turns a null dial code into the text "null" instead of throwing.
            countryCodeTv.setText(_phoneCode + "");
            initFlag();
            phoneEt.setText(cardResponse.getMobilePlaceHolder() + "");

            // Clear the masked placeholder number when the user presses delete
            phoneEt.setOnKeyListener((v, keyCode, event) -> {
                // One delete press on a masked number clears the whole field so the user can type
                // a full number. Returning false lets the key go on to normal handling.
                if (keyCode == KeyEvent.KEYCODE_DEL && phoneEt.getText().toString().contains("**")) {
                    phoneEt.setText("");
                }
                return false;
            });

            // Shown last, after every field is filled, so the user sees the complete prefilled
            // state.
            showMobileContainer();
        }
    }

    /**
     * Implemented by a host that handles the landscape-tablet case itself instead of the
     * congratulation dialog.
     */
    public interface OnValidateMobileResponseListener {
        void onValidateMobileSuccess();
    }
}
