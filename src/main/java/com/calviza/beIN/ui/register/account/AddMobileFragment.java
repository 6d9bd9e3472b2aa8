/*
 * Collects a phone number and country, asks the server to send a code by SMS or by call, and then
 * verifies the six-digit code typed into the OTP view. newInstance stores the arguments; onCreate
 * and setData choose the country and phone code; onCreateView binds the views and resets the form
 * through initData. Clicks go through onClick: the SMS path runs through a confirmation dialog, a
 * reCAPTCHA check, getCodeBySMS and handleSendCodeSms, and the call path runs through a reCAPTCHA
 * check and getCodeByCall. handleSendCodeSms stores the country id and identifier that the verify,
 * resend, call and navigation steps reuse. One CountDownTimer gates the resend and call buttons,
 * and onDestroy cancels the pending requests and the timer.
 */
package com.calviza.beIN.ui.register.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.calviza.beIN.api.SendVerifyResponse;
import com.calviza.beIN.api.v2.SendRegisterationVerificationCodeByCall;
import com.calviza.beIN.api.v2.SendVerifyRegistrationsCodeSms;
import com.calviza.beIN.api.v2.VerifyRegistrationCodeSMS;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.MobileValidationCodeEnkm;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.CaptchaDevice;
import com.calviza.beIN.ui.base.VerifyReCaptcha;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.register.samrtcard.ValidateConfirmationDialog;
import com.calviza.beIN.ui.subscribe.country.dialog.SelectCountryDialog;
import com.calviza.beIN.util.ConstantsValue;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.hololo.library.otpview.OTPView;

import java.util.ArrayList;
import java.util.Locale;

public class AddMobileFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_CountriesList = "countriesList";
    private static final String ARG_Country = "country";

    //views
    private ImageView countryFlag;
    private TextView countryTv;
    private TextView countryCodeTv;
    private EditText phoneEt;
    private LinearLayout mobileContainer;
    private FrameLayout phoneContainer;
    private LinearLayout selectCountry;
    private LinearLayout codeBtnsContainer;
    private TextView codeBySmsBtn, codeByCallBtn, mobileVerifyBtn, mobileResendBtn;
    private TextView countriesListTextView;
    private OTPView mobileOptView;
    private LinearLayout mobileVerifyContainer;


    // data
    private ArrayList<CountryLookupItem> countriesList;
    private CountryLookupItem currentCountry;
    /**
     * Set only by the default-country search in setData.
     */
    private int currentCountryPosition;
    private SendVerifyRegistrationsCodeSms sendCodeSms;
    private SendRegisterationVerificationCodeByCall sendCodeByCall;
    /**
     * Phone code sent with the SMS and verify requests, kept without a "+" prefix as the country
     * gives it; setData, initCountriesAdapter and the country dialog keep it in step with
     * currentCountry.
     */
    private String _phoneCode;

    private LoadingDialog loadingDialog;
    private String currentCountryID;
    /**
     * Starts empty, which makes a resend go through the confirmation dialog; once
     * handleSendCodeSms stores the server's identifier, resend skips the dialog and goes straight
     * to reCAPTCHA.
     */
    private String mobile_identifier = "";

    private OnMobileAddedListener onMobileAddedListener;

    /**
     * Both values are parcelled into the arguments and read back in onCreate.
     */
    public static AddMobileFragment newInstance(ArrayList<CountryLookupItem> countriesList, CountryLookupItem currentCountry) {
        AddMobileFragment fragment = new AddMobileFragment();
        Bundle args = new Bundle();

        args.putParcelableArrayList(ARG_CountriesList, countriesList);
        args.putParcelable(ARG_Country, currentCountry);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The verify button is enabled only while exactly six characters are entered: typing the sixth
     * digit enables it, and deleting one disables it again. The OTP view's own listener and a
     * watcher on each AppCompatEditText child both recompute this, the watcher from the full
     * getOtp() text after an edit in any box.
     */
    private void initOPT(OTPView optView, final TextView verifyCodeBtn)  {
        verifyCodeBtn.setEnabled(false);
        optView.setListener(s -> {
            verifyCodeBtn.setEnabled(s.length() == 6);
        });
        int childCount = optView.getChildCount();

        for (int i=0 ; i < childCount ; i++) {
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
                        verifyCodeBtn.setEnabled( optView.getOtp().length() == 6 );
                    }
                });
            }
        }



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay unset and setData is not called.
        if (getArguments() != null) {
            countriesList = getArguments().getParcelableArrayList(ARG_CountriesList);
            currentCountry = getArguments().getParcelable(ARG_Country);
            setData(currentCountry, countriesList);
        }
    }

    /**
     * With a null country this takes the first list entry whose ISO2 is "QA" and records its index
     * and phone code. If none matches, currentCountry stays null and _phoneCode keeps its old
     * value. That branch needs a non-null countriesList.
     */
    public void setData(CountryLookupItem currentCountry, ArrayList<CountryLookupItem> countriesList) {
        this.countriesList = countriesList;
        this.currentCountry = currentCountry;
        if (currentCountry == null) {
            for (int i = 0; i < countriesList.size(); i++) {
                CountryLookupItem country = countriesList.get(i);
                if (country.getISO2().equals("QA")) {
                    this.currentCountryPosition = i;
                    _phoneCode = country.getPhoneCode();
                    this.currentCountry = country;
                    break;
                }
            }
        } else {
            _phoneCode = currentCountry.getPhoneCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_create_account_mobile, container, false);

        initView(rootView);
        // Logs the page event each time the view is created.
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Mobile_Number_Verification_Page);

        initData();
        return rootView;
    }

    public void initData() {
        countryCodeTv.setText(""+_phoneCode);
        initFlag();
        phoneEt.setText("");
        // Pressing delete on text containing "**" clears the whole field. Returning false lets
        // normal key handling continue, so an ordinary delete still removes one character.
        phoneEt.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                String value = phoneEt.getText().toString();
                if (value.contains("**")) {
                    phoneEt.setText("");
                }
            }
            return false;
        });

        // Resets the form to its entry state.
        showMobileContainer();

        initOPT(mobileOptView, mobileVerifyBtn);
    }

    private void showMobileContainer() {
        mobileContainer.setVisibility(View.VISIBLE);
        codeBtnsContainer.setVisibility(View.VISIBLE);
        mobileVerifyContainer.setVisibility(View.GONE);
        phoneEt.setEnabled(true);
        selectCountry.setOnClickListener(this);

        phoneContainer.setBackgroundResource(R.drawable.input_txt_phone_bg);

        codeBySmsBtn.setEnabled(true);
        // The call button stays off until a startTimer countdown finishes, so a call can only
        // follow an earlier code send.
        codeByCallBtn.setEnabled(false);
    }

    /**
     * Locks the number field and the country picker and shows the OTP section; nothing here
     * unlocks them again.
     */
    private void showMobileVerifyContainer() {
        phoneEt.setEnabled(false);
        selectCountry.setOnClickListener(null);
        phoneContainer.setBackgroundResource(R.drawable.input_txt_phone_bg_2);
        codeBtnsContainer.setVisibility(View.VISIBLE);
        mobileVerifyContainer.setVisibility(View.VISIBLE);
    }

    private void initView(View rootView) {
        mobileContainer = (LinearLayout) rootView.findViewById(R.id.mobile_container);
        countryTv = (TextView) rootView.findViewById(R.id.country_tv);
        countryFlag = (ImageView) rootView.findViewById(R.id.country_im);

        countryCodeTv = (TextView) rootView.findViewById(R.id.country_code_tv);
        phoneEt = (EditText) rootView.findViewById(R.id.phone_et);
        // Focus is requested 200 ms after inflation through a Handler on the thread running
        // onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneEt.requestFocus();
            }
        }, 200);

        countriesListTextView = (TextView) rootView.findViewById(R.id.countries_list_spinner);
        selectCountry = (LinearLayout) rootView.findViewById(R.id.select_country);

        countriesListTextView.setOnClickListener(this);
        selectCountry.setOnClickListener(this);
        // Must stay after the lookups of countryCodeTv and countriesListTextView, which it writes
        // to.
        initCountriesAdapter();
        phoneContainer = (FrameLayout) rootView.findViewById(R.id.phone_container);
        codeBtnsContainer = (LinearLayout) rootView.findViewById(R.id.code_btns_container);
        codeBySmsBtn = (TextView) rootView.findViewById(R.id.code_by_sms_btn);
        codeByCallBtn = (TextView) rootView.findViewById(R.id.code_by_call_btn);

        mobileVerifyContainer = (LinearLayout) rootView.findViewById(R.id.mobile_verify_container);
        mobileOptView = (OTPView) rootView.findViewById(R.id.mobile_opt_view);
        mobileVerifyBtn = (TextView) rootView.findViewById(R.id.mobile_verify_btn);
        mobileVerifyBtn.setEnabled(false);
        mobileResendBtn = (TextView) rootView.findViewById(R.id.mobile_resend_btn);

        codeBySmsBtn.setOnClickListener(this);
        codeByCallBtn.setOnClickListener(this);
        mobileVerifyBtn.setOnClickListener(this);
        mobileResendBtn.setOnClickListener(this);
    }

    private void initCountriesAdapter() {
        if (currentCountry != null) {
            _phoneCode = currentCountry.getPhoneCode();
            countriesListTextView.setText(""+ currentCountry.getName());
            countryCodeTv.setText(""+_phoneCode);
            initFlag();
        }
    }

    /**
     * The flag is found by turning the country name into a mipmap name, e.g. "Saudi Arabia"
     * becomes "saudi_arabia". getIdentifier returns 0 when no such resource exists.
     */
    private void initFlag() {

        if (currentCountry != null) {
            String flagName = currentCountry.getName().toLowerCase().trim().replace(" ", "_");
            int res = getResources().getIdentifier("com.calviza.beIN:mipmap/" + flagName, null, null);
            countryFlag.setImageResource(res);
        }
    }

    /**
     * Dispatches by comparing the clicked view with each stored view. Resend reuses the SMS path
     * with the stored identifier.
     */
    @Override
    public void onClick(View v) {
        if (v == codeBySmsBtn) {
            confrimMobile("");
        } else if (v == codeByCallBtn) {
            confirmCall();
        } else if (v == mobileVerifyBtn) {
            verifyMobileCode();
        } else if (v == selectCountry) {
            CountryLookupDialog();
        } else if (v == mobileResendBtn) {
            confrimMobile(mobile_identifier);
        }
    }

    /**
     * A chosen country updates currentCountry, its label, the phone code and the flag in one step.
     */
    private void CountryLookupDialog() {
        SelectCountryDialog.OnBtnClickListener onBtnClickListener = country -> {
            currentCountry = country;
            countriesListTextView.setText(""+ currentCountry.getName());
            _phoneCode = currentCountry.getPhoneCode();
            countryCodeTv.setText(""+ _phoneCode);
            initFlag();
        };
        SelectCountryDialog.newInstance(countriesList, currentCountry, onBtnClickListener).show(getChildFragmentManager(), "tag");
    }

    /**
     * Sends the raw country phone code on to reCAPTCHA, which adds the "+". Empty text shows
     * enter_mobile_err, text containing "**" shows complete_mobiel, and any other text needs a
     * connection before reCAPTCHA runs.
     */
    private void confirmCall() {

        String _phone_code = currentCountry.getPhoneCode();
        final String _mobile = phoneEt.getText().toString();

        if (!_mobile.isEmpty() && !_mobile.contains("**")) {
            if (StaticMethods.isConnectionAvailable(getActivity())) {
                runReCaptcha(_phone_code, _mobile);
            } else {
                noInternetConnection();
            }
        } else {
            if (_mobile.isEmpty()) {
                showWarningMessage(getString(R.string.enter_mobile_err));
            } else {
                showWarningMessage( getString(R.string.complete_mobiel));
            }
        }
    }

    /**
     * Builds the confirmation text from the code and number, e.g. code "974" and number "5551234"
     * give "(+974) 5551234". An empty identifier shows the dialog, and OK starts reCAPTCHA with an
     * empty identifier; a stored identifier skips the dialog. Text containing "**" does nothing
     * and shows no warning.
     */
    private void confrimMobile(String mobile_identifier) {
        final String _mobile = phoneEt.getText().toString();
        if (!_mobile.isEmpty() && !_mobile.contains("**")) {
            String _phone_code = currentCountry.getPhoneCode();
            if (!_phone_code.startsWith("+")) {
                _phone_code = "+" + _phone_code;
            }
            String sms_code_number_text = "(" + _phone_code + ") " + _mobile;
            if (mobile_identifier.isEmpty()) {
                ValidateConfirmationDialog.newInstanceForAddMobile(sms_code_number_text, new ValidateConfirmationDialog.OnBtnClickListener() {

                    @Override
                    public void onOKBtnClicked() {
                        runReCaptchaForGetCodeBySMS(_mobile, "");
                    }

                    @Override
                    public void onEditBtnClicked() {
                    }
                }).show(getChildFragmentManager(), "ds");
            } else {
                runReCaptchaForGetCodeBySMS(_mobile, mobile_identifier);
            }


        } else {
            if (_mobile.isEmpty()) {
                showWarningMessage(getString(R.string.enter_mobile_err));
            }
        }
    }

    /**
     * On a landscape tablet the values go to the listener, and nothing happens if no listener is
     * set. Otherwise AddEmailFragment replaces R.id.container with the same values.
     */
    private void goToEmailValidate(String enkm) {
        if (isLandscapeTablet()) {
            if (getOnMobileAddedListener() != null)
                getOnMobileAddedListener().onMobileAdded(currentCountryID, enkm, mobile_identifier);
        } else {
            switchContent(AddEmailFragment.newInstance(currentCountryID, enkm, mobile_identifier), R.id.container, true);
        }
    }

    public OnMobileAddedListener getOnMobileAddedListener() {
        return onMobileAddedListener;
    }

    public void setOnMobileAddedListener(OnMobileAddedListener onMobileAddedListener) {
        this.onMobileAddedListener = onMobileAddedListener;
    }

    private VerifyRegistrationCodeSMS verifyRegistrationCodeSMS;

    /**
     * Connectivity is checked first, then for a non-empty code. The request carries the unprefixed
     * _phoneCode, the current number text and the identifier stored by handleSendCodeSms. It is
     * kept in a field so onDestroy can cancel it. A null reply is ignored, and exceptions in
     * handling are only printed.
     */
    private void verifyMobileCode() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String code = mobileOptView.getOtp();
            if (code.length() > 0) {
                startLoading();
                String phoneNumber = phoneEt.getText().toString();
                verifyRegistrationCodeSMS = new VerifyRegistrationCodeSMS(_phoneCode, phoneNumber, code, mobile_identifier);
                verifyRegistrationCodeSMS.setOnResponseListener(data -> {
                    try {
                        stopLoading();
                        if (data != null) {
                            handleVerifyRegisterCodeSms(data);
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

    /**
     * Navigation with the returned value runs from the success message's callback, not directly.
     */
    private void handleVerifyRegisterCodeSms(BaseResponse<MobileValidationCodeEnkm> response) {
        if (response.isSuccess()) {
            showMessage(getString(R.string.success_title), getString(R.string.verify_code_success_msg), () -> goToEmailValidate(response.getData().getEnkm()));
        } else {
            showWarningMessage(response.getMessage());
        }
    }


    /**
     * On success the number field and both country pickers are locked before the call request. The
     * code is normalised: "974" becomes "+974", and "+974" stays unchanged. A failure only shows
     * the error text.
     */
    private void runReCaptcha(String _phone_code, String _mobile) {
        VerifyReCaptcha.verifyRecaptcha(getActivity(), new VerifyReCaptcha.VerifyReCaptchaListener() {
            @Override
            public void onSuccess(String token, CaptchaDevice captchaDevice) {
                phoneEt.setEnabled(false);
                countriesListTextView.setOnClickListener(null);
                selectCountry.setOnClickListener(null);
                String phoneCode = "";
                if (_phone_code.startsWith("+")) {
                    phoneCode = _phone_code;
                } else {
                    phoneCode = "+" + _phone_code;
                }
                getCodeByCall(phoneCode, _mobile, token, captchaDevice);
            }
            @Override
            public void onFailed(String errorMsg) {
                showWarningMessage(errorMsg);
            }
        });
    }

    /**
     * Passes the identifier through unchanged: it is empty for a first send and the stored one for
     * a resend.
     */
    private void runReCaptchaForGetCodeBySMS(final String _mobile, final String mobile_identifier) {
        VerifyReCaptcha.verifyRecaptcha(getActivity(), new VerifyReCaptcha.VerifyReCaptchaListener() {
            @Override
            public void onSuccess(String token, CaptchaDevice captchaDevice) {
                getCodeBySMS(_mobile, token , mobile_identifier, captchaDevice);
            }

            @Override
            public void onFailed(String errorMsg) {
                showWarningMessage(errorMsg);
            }
        });
    }

    /**
     * currentCountryID is set only by handleSendCodeSms, so it holds a value only after an SMS
     * send has succeeded.
     */
    private void getCodeByCall(String phoneCode, String mobile, String captchaToken, CaptchaDevice captchaDevice) {
        startLoading();
        sendCodeByCall = new SendRegisterationVerificationCodeByCall(currentCountryID, phoneCode, mobile, captchaToken, captchaDevice);
        sendCodeByCall.setOnResponseListener(data -> {
            try {
                stopLoading();
                if (data != null) {
                    handleSendRegisterationVerificationCodeByCall(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Success locks the input, turns off both code buttons and starts the resend countdown. The
     * timer's onFinish turns the call button back on.
     */
    private void handleSendRegisterationVerificationCodeByCall(BaseResponse<Void> response) throws Exception {
        if (response.isSuccess()) {
            phoneEt.setEnabled(false);
            selectCountry.setOnClickListener(null);
            codeByCallBtn.setEnabled(false);
            codeBySmsBtn.setEnabled(false);
            startTimer(ConstantsValue.timerWaitingCallInSeconds, mobileResendBtn);
            showMessage(getString(R.string.success_title), getString(R.string.mobile__call_success_1));
            showMobileVerifyContainer();
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    /**
     * Any running timer is cancelled first, so only one countdown drives the button. The run is
     * one second longer than requested: with 60 it lasts 61000 ms, and a tick with 59500 ms left
     * gives 59 s, shown as "00:59"; with 125 s left it shows "02:05".
     */
    private void startTimer(final int timeInSeconds, final TextView btn) throws Exception {
        if (countDownTimer != null)
            countDownTimer.cancel();
        btn.setEnabled(false);
        countDownTimer = new CountDownTimer((timeInSeconds * 1000) + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                int minutes = (int) seconds / 60;
                int remainSecond = (int) seconds % 60;
                try {
                    // getString throws IllegalStateException once the fragment is detached, which
                    // is why the update is wrapped.
                    btn.setText(getString(R.string.resend_code) + " " + String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", remainSecond));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public void onFinish() {
                try {
                    btn.setText(getString(R.string.resend_code));
                    btn.setEnabled(true);
                    // A code was sent and the wait is over, so a code by call may be asked for.
                    codeByCallBtn.setEnabled(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    private CountDownTimer countDownTimer;
    /**
     * Cancels all three request fields, any of which may still be null, and stops the timer so its
     * callbacks do not touch views after destruction.
     */
    @Override
    public void onDestroy() {
        cancelTask(sendCodeSms);
        cancelTask(verifyRegistrationCodeSMS);
        cancelTask(sendCodeByCall);
        try {
            if (countDownTimer != null)
                countDownTimer.cancel();
            countDownTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Connectivity is checked again here, after reCAPTCHA has succeeded. The request uses the
     * unprefixed _phoneCode rather than the "+" form shown in the dialog.
     */
    private void getCodeBySMS(String mobile, String captchaToken, String identifier, CaptchaDevice captchaDevice) {
        countriesListTextView.setOnClickListener(null);
        countryFlag.setOnClickListener(null);
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            sendCodeSms = new SendVerifyRegistrationsCodeSms(_phoneCode, mobile, captchaToken, identifier, captchaDevice);
            sendCodeSms.setOnResponseListener(data -> {
                try {
                    stopLoading();
                    if (data != null) {
                        handleSendCodeSms(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            noInternetConnection();
        }
    }

    /**
     * The country id and identifier stored here feed verification, resend, the call request and
     * the final navigation.
     */
    private void handleSendCodeSms(BaseResponse<SendVerifyResponse> data) throws Exception {
        if (data.isSuccess()) {
            showMessage(getString(R.string.success_title), getString(R.string.send_sms_with_the_code));
            phoneEt.setEnabled(false);
            selectCountry.setOnClickListener(null);
            codeByCallBtn.setEnabled(false);
            codeBySmsBtn.setEnabled(false);
            currentCountryID = data.getData().getCountryId();
            mobile_identifier = data.getData().getIdentifier();
            startTimer(ConstantsValue.timerWaitingCallInSeconds, mobileResendBtn);
            showMobileVerifyContainer();
        } else
            showWarningMessage(data.getMessage());
    }

    /**
     * Shows the dialog only while attached and visible; otherwise loadingDialog keeps its previous
     * reference, which stopLoading then dismisses.
     */
    private void startLoading() {
        if (getActivity() != null && isVisible()) {
            try {
                loadingDialog = LoadingDialog.newInstance();
                loadingDialog.show(getChildFragmentManager(), "loading");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Receives the values for the email step when the landscape tablet path is taken.
     */
    public interface OnMobileAddedListener {
        void onMobileAdded(String countryId, String enkm, String mobileIdentifier);
    }
}
