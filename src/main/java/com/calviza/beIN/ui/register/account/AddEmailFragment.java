/*
 * Handles the email step of registration. The user enters an address, confirms it in a dialog, and
 * a send-code request carrying enkm goes out; on success the returned email identifier is stored
 * and the code entry area appears. The verify button is enabled only while six code characters are
 * entered. A successful verification triggers a city lookup for the current country, and once the
 * success message is dismissed the collected data goes either to the listener (landscape tablet)
 * or to a new PersonInfoFragment (other devices). A loading dialog covers each request, and
 * pending requests are cancelled in onDestroy.
 */
package com.calviza.beIN.ui.register.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.calviza.beIN.R;
import com.calviza.beIN.api.CityLookupApi;
import com.calviza.beIN.api.SendVerifyResponse;
import com.calviza.beIN.api.v2.SendRegisterationVerificationCodeByEmail;
import com.calviza.beIN.api.v2.VerifyRegistrationCodeEmail;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.City;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.ConfirmationDialog;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.hololo.library.otpview.OTPView;

import java.util.ArrayList;
import java.util.Locale;

public class AddEmailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys used by newInstance and read back in onCreate.
     */
    public static String ARG_Country = "country";
    private static  String ARG_enkm = "ARG_enkm";
    private static String ARG_mobile_identifier="mobile_identifier";


    /**
     * currentCountry, enkm and mobile_identifier come either from the arguments or from setData.
     * email_identifier is set from the send-code response and reused for resend and verification.
     */
    private String currentCountry;
    private String smartCardNO;
    private String enkm;
    private String email_identifier;
    private LinearLayout emailContainer, emailVerifyContainer;
    private EditText emailEditText;
    private TextView emailValidateBtn, emailVerifyCodeBtn, emailResendBtn;
    private OTPView emailOptView;
    private CountDownTimer countDownTimer;
    private LoadingDialog loadingDialog;
    private VerifyRegistrationCodeEmail validatCodeWithEmailApi;
    private SendRegisterationVerificationCodeByEmail sendCodeByEmailApi;
    private CityLookupApi cityLookupApi;
    private OnEmailAddedListener onEmailAddedListener;
    private String mobile_identifier;

    /**
     * Used when the fragment is placed programmatically. When the fragment is embedded in the
     * tablet layout, the host supplies the same values through setData instead.
     */
    public static AddEmailFragment newInstance(String country, String enkm, String mobile_identifier) {
        AddEmailFragment fragment = new AddEmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Country, country);
        args.putString(ARG_enkm,enkm);
        args.putString(ARG_mobile_identifier,mobile_identifier);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            enkm = getArguments().getString(ARG_enkm);
            currentCountry = getArguments().getString(ARG_Country);
            mobile_identifier = getArguments().getString(ARG_mobile_identifier);
        }
    }

    /**
     * Stores the values and runs initData, which clears the email field and resets the code
     * button. It reads views, so it must be called only after onCreateView has run.
     */
    public void setData(String country, String enkm, String mobile_identifier){
        this.enkm = enkm;
        this.currentCountry = country;
        this.mobile_identifier = mobile_identifier;
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_email, container, false);
        initView(v);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Email_Verification_Page);
        initData();
        return v;
    }

    /**
     * Runs on every view creation and on every setData call, so each pass starts from an empty
     * email field and a disabled verify button.
     */
    private void initData() {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Email_Verification_Create_Account);
        emailEditText.setText("");
        emailEditText.setOnKeyListener((v,keyCode,event)->{

            // a masked email is cleared completely on delete
            if(keyCode == KeyEvent.KEYCODE_DEL){
                if(emailEditText.getText().toString().contains("**")){
                    emailEditText.setText("");
                }
            }

            // Returning false leaves the key unconsumed, so the delete still reaches the EditText
            // after a masked value has been cleared.
            return false;
        });

        initOPT(emailOptView,emailVerifyCodeBtn);
    }

    /**
     * Enables the verify button only when exactly six code characters are present. The OTPView
     * listener and a TextWatcher on each AppCompatEditText child both recompute this, so the
     * button turns off again when a character is removed. For example, five digits give false and
     * the sixth gives true.
     */
    private void initOPT(OTPView emailOptView, TextView emailVerifyCodeBtn) {
        emailVerifyCodeBtn.setEnabled(false);
        emailOptView.setListener((otp) -> {
            emailVerifyCodeBtn.setEnabled(otp.length() == 6);
            return;
        });
        final int childCount = emailOptView.getChildCount();
        if (childCount > 0) {
            for(int i=0; i<childCount; i++){
                View v = emailOptView.getChildAt(i);
                if(v instanceof AppCompatEditText){
                    ((AppCompatEditText)v).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            emailVerifyCodeBtn.setEnabled(emailOptView.getOtp().length() == 6);
                        }
                    });
                }
            }
        }
    }

    /**
     * Locks the email field once a code is sent, so the address that verifyEmailCode and
     * reSendCode read from it stays the one the code went to.
     */
    private void showEmailVerifyContainer() {
        emailEditText.setEnabled(false);
        emailValidateBtn.setEnabled(false);
        emailVerifyContainer.setVisibility(View.VISIBLE);
    }

    private void initView(View v) {
        emailContainer = v.findViewById(R.id.email_container);
        emailVerifyContainer = v.findViewById(R.id.email_verify_container);
        emailEditText = v.findViewById(R.id.email_editText);
        emailValidateBtn = v.findViewById(R.id.email_verify_btn);
        emailOptView = v.findViewById(R.id.email_opt_view);
        emailVerifyCodeBtn = v.findViewById(R.id.email_verify_code_btn);
        emailResendBtn = v.findViewById(R.id.email_resend_btn);

        emailValidateBtn.setOnClickListener(this);
        emailVerifyCodeBtn.setOnClickListener(this);
        emailResendBtn.setOnClickListener(this);
        // The verify button starts disabled until initOPT's checks see six characters.
        emailVerifyCodeBtn.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (view == emailValidateBtn) {
            ConfirmationEmail();
        } else if (view == emailVerifyCodeBtn) {
            verifyEmailCode();
        } else if (view == emailResendBtn) {
            reSendCode();
        }
    }

    /**
     * The identifier is empty on the first send and the stored email_identifier on a resend. The
     * loading dialog is shown before the request and closed in the callback before the response is
     * handled. Exceptions thrown there are printed and not rethrown.
     */
    private void SendVerificationCodeByEmail(String emailAddress, String identifier) {
        startLoading();
        sendCodeByEmailApi = new SendRegisterationVerificationCodeByEmail(emailAddress,enkm,identifier);
        sendCodeByEmailApi.setOnResponseListener(response -> {
            try{
                stopLoading();
                handleSendVerificationCodeByEmail(response);
            }catch (Exception err){
                err.printStackTrace();
            }
        });
    }

    /**
     * Checks run in this order: connectivity, then a non-empty address with no '*' that passes
     * isValidEmail. Only then does a confirmation dialog appear, and its OK button sends the code
     * with an empty identifier.
     */
    private void ConfirmationEmail() {
        String email = emailEditText.getText().toString();
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            if (!email.isEmpty() && !email.contains("*") && StaticMethods.isValidEmail(email)) {
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance("Email Confirmation", getString(R.string.we_well_send_one_time_code, email) , getString(R.string.ok), getString(R.string.edit), new ConfirmationDialog.OnBtnClickListener() {
                    @Override
                    public void onOKBtnClicked() {
                        SendVerificationCodeByEmail(email,"");
                    }

                    @Override
                    public void onCancelBtnClicked() {

                    }
                });
                confirmationDialog.show(getChildFragmentManager(), "changeStatus");
            } else if (email.isEmpty()) {
                showWarningMessage(getString(R.string.enter_email_err));
            } else if (!StaticMethods.isValidEmail(email)) {
                showWarningMessage(getString(R.string.email_format_msg));
            } else {
                showWarningMessage(getString(R.string.complete_email));
            }
        } else {
            noInternetConnection();
        }
    }

    private void startTimer(int secondsLeft,TextView btn) throws Exception {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        btn.setEnabled(false);
        final String label = btn.getText().toString();
        countDownTimer = new CountDownTimer((secondsLeft * 1000) + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int totalSeconds = (int) (millisUntilFinished / 1000);
                int minutes = totalSeconds / 60;
                int remainSecond = totalSeconds % 60;
                try {
                    final String txt = label + " " + String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", remainSecond);
                    btn.setText(txt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    btn.setText(label);
                    btn.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A null response is ignored; the loading dialog has already been dismissed by the caller. On
     * success the new identifier replaces the stored one for later verify and resend calls.
     */
    private void handleSendVerificationCodeByEmail(BaseResponse<SendVerifyResponse> response) {
        if(response != null){
            if(response.isSuccess()){
                email_identifier = response.getData().getIdentifier();
                showMessage(getString(R.string.success_title), getString(R.string.code_sent_to_email));
                showEmailVerifyContainer();
            }else{
                showWarningMessage(response.getMessage());
            }
        }
    }

    /**
     * On landscape tablets the host activity advances the steps through the listener, and nothing
     * happens if no listener is set. On other devices PersonInfoFragment replaces this fragment in
     * R.id.container.
     */
    private void goToAccountCreation(String enkm,ArrayList<City> cities) {
        if(isLandscapeTablet()){
            if(getOnEmailAddedListener() != null){
                getOnEmailAddedListener().onEmailAdded(currentCountry,enkm,cities,mobile_identifier,email_identifier);
            }
        }else {
            switchContent(PersonInfoFragment.newInstance(currentCountry, enkm, cities,mobile_identifier,email_identifier), R.id.container, true);
        }
    }

    /**
     * The timer is cancelled as well, so its ticks stop writing to the button after destruction.
     */
    @Override
    public void onDestroy() {
        // The pending requests are cancelled so their callbacks do not run against a destroyed
        // fragment.
        cancelTask(validatCodeWithEmailApi);
        cancelTask(sendCodeByEmailApi);
        cancelTask(cityLookupApi);
        try {
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            countDownTimer = null;
        }catch (Exception err){
            err.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Only an empty code is rejected here; the button gating already requires six characters. The
     * email is read again from the field, which showEmailVerifyContainer has locked.
     */
    private void verifyEmailCode() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            final String code = emailOptView.getOtp();
            String email = emailEditText.getText().toString();
            if (code.length() > 0) {
                startLoading();
                validatCodeWithEmailApi = new VerifyRegistrationCodeEmail(email, code,enkm,email_identifier);
                validatCodeWithEmailApi.setOnResponseListener(response -> {
                    try {
                        if(response != null){
                            if (response.isSuccess()) {
                                // On success the loading dialog stays open through the city
                                // lookup. The enkm returned by verification is forwarded from here
                                // instead of the stored field.
                                getCitiesList(response.getData().getEnkm());
                            } else {
                                stopLoading();
                                showWarningMessage(response.getMessage());
                            }
                        }else{
                            stopLoading();
                        }
                    }catch (Exception err){
                        err.printStackTrace();
                    }
                });
            }else{
                showWarningMessage(getString(R.string.enter_your_code));
            }
        } else {
            noInternetConnection();
        }
    }

    /**
     * The lookup is keyed by currentCountry. The loading dialog closes whatever the outcome, but a
     * null or failed response shows nothing and the flow does not advance.
     */
    private void getCitiesList(String enkm){
        cityLookupApi = new CityLookupApi(currentCountry,null);
        cityLookupApi.setOnResponseListener(response -> {
            stopLoading();
            if(response != null) {
                if (response.isSuccess()) {
                    final ArrayList<City> cities = response.getData();
                    // The next step starts only when the user closes the success message.
                    MessageDialog.OnBtnClickListener listener = ()-> goToAccountCreation(enkm,cities);
                    showMessage(getString(R.string.warning), getString(R.string.your_email_ver_succ), listener);
                }
            }
        });
    }

    public AddEmailFragment.OnEmailAddedListener getOnEmailAddedListener() {
        return onEmailAddedListener;
    }

    public void setOnEmailAddedListener(AddEmailFragment.OnEmailAddedListener onEmailAdded) {
        this.onEmailAddedListener = onEmailAdded;
    }

    /**
     * Resends to the address currently in the field with the stored identifier, skipping the
     * confirmation dialog.
     */
    private void reSendCode() {
        String email = emailEditText.getText().toString();
        SendVerificationCodeByEmail(email,email_identifier);
    }

    /**
     * A new dialog instance replaces the reference each time. stopLoading therefore only dismisses
     * the most recently shown one.
     */
    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(),"loading");
    }

    private void stopLoading() {
        if (loadingDialog != null && loadingDialog.isVisible()) {
            // Dismissing with state loss allowed avoids an IllegalStateException when the response
            // arrives after the fragment's state has been saved.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Implemented by the hosting activity on landscape tablets to receive everything the personal
     * info step needs.
     */
    public interface OnEmailAddedListener{
        void onEmailAdded(String country, String enkm, ArrayList<City> cities,String mobile_identifier,String email_identifier);
    }
}
