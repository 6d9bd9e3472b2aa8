/*
 * Runs the email step of a smartcard registration flow. The fragment takes the card response and
 * smartcard number from its arguments and prefills the email field with a masked placeholder. It
 * then asks the server whether the typed email matches the card. A match goes straight to account
 * creation. A mismatch opens a confirmation dialog whose OK button sends a verification code and
 * reveals the code entry area, where a six-character code is checked before account creation.
 * Requests are kept in fields so onDestroy can cancel them, and loadingDialog is shown before a
 * request and dismissed in its response listener.
 */
package com.calviza.beIN.ui.register.samrtcard;

import android.content.Intent;
import android.os.Bundle;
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
import com.calviza.beIN.api.ConfirmEmailBySmartCard;
import com.calviza.beIN.api.SendEmailVerificationCodeBySmartcardNumber;
import com.calviza.beIN.api.ValidateEmailVerificationCodeBySmartcardNumber;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.ConfirmMobileResponse;
import com.calviza.beIN.beans.VerificationCodeForSmartCardResponse;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.AccountCreationDoneDialog;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.hololo.library.otpview.OTPView;

public class ValidateEmailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static String ARG_SmartCardResponse = "SmartCardResponse";
    private static String ARG_SmartCardNO = "samrtcard";
    /* UI Vars */
    private LinearLayout emailContainer;
    private LinearLayout emailVerifyContainer;


    /**
     * Set in onCreate only when arguments exist; onCreateView reads its email placeholder to
     * prefill the field.
     */
    private VerificationCodeForSmartCardResponse cardResponse;
    private String smartCardNO;
    private OTPView emailOptView;
    private EditText emailEditText;
    private TextView emailValidateBtn;
    private TextView emailVerifyCodeBtn;
    private TextView emailResendBtn;


    private LoadingDialog loadingDialog;

    private ValidateEmailVerificationCodeBySmartcardNumber validatCodeWithEmailApi;
    private ConfirmEmailBySmartCard confirmEmailApi;
    private SendEmailVerificationCodeBySmartcardNumber sendCodeWihcEmailApi;

    public ValidateEmailFragment() {

    }

    /**
     * Passes both values through the argument Bundle instead of fields, so Android can restore
     * them when it recreates the fragment.
     */
    public static ValidateEmailFragment newInstance(VerificationCodeForSmartCardResponse cardResponse, String smartCardNO) {
        ValidateEmailFragment fragment = new ValidateEmailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SmartCardResponse, cardResponse);
        args.putString(ARG_SmartCardNO, smartCardNO);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cardResponse = getArguments().getParcelable(ARG_SmartCardResponse);
            smartCardNO = getArguments().getString(ARG_SmartCardNO);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_validate_email, container, false);

        initView(view);

        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Email_Verification_Create_Account);

        // Appending "" turns the placeholder into a String for setText.
        emailEditText.setText(cardResponse.getEmailPlaceHolder() + "");


        // Deleting from the masked placeholder clears the whole field
        emailEditText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Only the untouched mask holds "**", so after the user types a full address the
                // delete key removes characters one by one as usual.
                if(emailEditText.getText().toString().contains("**")){
                    emailEditText.setText("");
                }
            }
            // Returning false does not consume the key, so the normal delete handling still runs
            // after the clear.
            return false;
        });

        initOPT(emailOptView,emailVerifyCodeBtn);

        return view;
    }

    /**
     * The verify button is enabled only when the code has exactly six characters. Both the OTP
     * listener and a TextWatcher on each AppCompatEditText child apply this rule, and the watcher
     * rechecks getOtp() after every edit, so the button also tracks codes that get shorter.
     */
    private void initOPT(OTPView otpView, TextView verifyCodeBtn) {
        verifyCodeBtn.setEnabled(false);
        otpView.setListener((otp) -> {
            verifyCodeBtn.setEnabled(otp.length()==6);
        });
        int childCount = otpView.getChildCount();
        for(int i=0; i<childCount; i++) {
            View child = otpView.getChildAt(i);
            if(child instanceof AppCompatEditText) {
                ((AppCompatEditText) child).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        verifyCodeBtn.setEnabled(otpView.getOtp().length()==6);
                    }
                });
            }
        }
    }

    /**
     * Locking the email field and validate button keeps the address the code was sent to
     * unchanged, because verifyEmailCode later reads the email from this same field.
     */
    private void showEmailVerifyContainer() {
        emailEditText.setEnabled(false);
        emailValidateBtn.setEnabled(false);
        emailVerifyContainer.setVisibility(View.VISIBLE);
    }

    private void initView(View view) {
        emailContainer = view.findViewById(R.id.email_container);
        emailVerifyContainer = view.findViewById(R.id.email_verify_container);
        emailEditText = view.findViewById(R.id.email_editText);
        emailValidateBtn = view.findViewById(R.id.email_verify_btn);
        emailOptView = view.findViewById(R.id.email_opt_view);
        emailVerifyCodeBtn = view.findViewById(R.id.email_verify_code_btn);
        emailResendBtn = view.findViewById(R.id.email_resend_btn);

        emailValidateBtn.setOnClickListener(this);
        emailVerifyCodeBtn.setOnClickListener(this);
        emailResendBtn.setOnClickListener(this);


        // The verify button starts disabled until initOPT sees a six-character code.
        emailVerifyCodeBtn.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Compares view references, so each button must be the exact instance wired in initView.
        if (v == emailValidateBtn) {
            confirmEmailBySmartCard();
        } else if (v == emailVerifyCodeBtn) {
            verifyEmailCode();
        } else if (v == emailResendBtn) {
            reSendCode();
        }
    }


    private void confirmEmailBySmartCard() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String email = emailEditText.getText().toString();
            // Rejects an empty field and any text with "*". For example, an untouched mask such as
            // "jo**@mail.com" shows the complete_email warning and sends no request.
            if (!email.isEmpty() && !email.contains("*")) {
                startLoading();
                confirmEmailApi = new ConfirmEmailBySmartCard(smartCardNO,email);
                confirmEmailApi.setOnResponseListener(response -> {
                    try {
                        // The loader is dismissed before the response is handled, so it closes
                        // even when handling throws. A null response only hides the loader.
                        stopLoading();
                        if (response != null) {
                            handleConfirmEmailBySmartCard(email,response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                if(email.isEmpty()){
                    showWarningMessage(getString(R.string.enter_email_err));
                }else {
                    showWarningMessage(getString(R.string.complete_email));
                }
            }


        } else {
            noInternetConnection();
        }
    }

    private void handleConfirmEmailBySmartCard(String email, BaseResponse<ConfirmMobileResponse> response) {
        if (response.isSuccess()) {
            // isMatched is compared as the string "1". Any other value takes the user to the
            // verification-code path.
            if (response.getData().getIsMatched().equals("1")) {
                goToAccountCreation();
            } else {

                ValidateConfirmationDialog dialogFragment = ValidateConfirmationDialog.newInstanceForEmail(email, new ValidateConfirmationDialog.OnBtnClickListener() {
                    @Override
                    public void onOKBtnClicked() {
                        // OK sends a code to the current field value. Edit does nothing, which
                        // leaves the field enabled for correction.
                        sendEmailVerificationCodeBySmartcardNumber();
                    }

                    @Override
                    public void onEditBtnClicked() {
                    }
                });
                dialogFragment.show(getFragmentManager(), "diog_m");
            }
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    /**
     * With an active user, a completion dialog opens and its callback starts MainActivity.
     * Otherwise the account-creation fragment replaces this one in R.id.container, keyed by the
     * same smartcard number.
     */
    private void goToAccountCreation() {
        if(LocalStorageManager.getInstance().hasActiveUser()){
            AccountCreationDoneDialog.newInstance(
                    getString(R.string.subscriptions_list),
                    () -> {
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    })
                    .show(getChildFragmentManager(), "s");
        }else {
            this.switchContent(AccountCreationFragment.newInstance(smartCardNO),R.id.container,true);
        }
    }

    private void sendEmailVerificationCodeBySmartcardNumber() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String email = emailEditText.getText().toString();
            // Only emptiness is checked here. An empty field sends nothing and shows no warning,
            // unlike confirmEmailBySmartCard.
            if (!email.isEmpty()) {
                startLoading();
                sendCodeWihcEmailApi = new SendEmailVerificationCodeBySmartcardNumber(smartCardNO, email);
                sendCodeWihcEmailApi.setOnResponseListener(response -> {
                    try {
                        stopLoading();
                        if (response != null) {
                            if (response.isSuccess()) {
                                showMessage(getString(R.string.success_title), getString(R.string.send_email_with_the_code));
                                // The code-entry area is revealed only after the server reports
                                // that the send succeeded.
                                showEmailVerifyContainer();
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

    @Override
    public void onDestroy() {
        // Every request is kept in a field and passed to cancelTask.
        cancelTask(validatCodeWithEmailApi);
        // A later request of the same kind overwrites its field, so only the most recent request
        // of each kind reaches cancelTask.
        cancelTask(confirmEmailApi);
        cancelTask(sendCodeWihcEmailApi);
        super.onDestroy();
    }

    private void verifyEmailCode() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String code = emailOptView.getOtp();
            String email = emailEditText.getText().toString();
            // Only a non-empty code is required here; the six-character rule is enforced through
            // the verify button's enabled state.
            if (code.length() > 0) {
                startLoading();
                validatCodeWithEmailApi = new ValidateEmailVerificationCodeBySmartcardNumber(smartCardNO,email,code);
                validatCodeWithEmailApi.setOnResponseListener(response -> {
                    try {
                        stopLoading();
                        if (response != null) {
                            if (response.isSuccess()) {
                                // A validated code leads to the same destination as a direct email
                                // match.
                                goToAccountCreation();
                            } else {
                                showWarningMessage(response.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }else {
                showWarningMessage(getString(R.string.enter_your_code));
            }
        } else {
            noInternetConnection();
        }
    }

    /**
     * Resending repeats the send request with the email as it stands in the field and replaces
     * sendCodeWihcEmailApi with the new request.
     */
    private void reSendCode() {
        sendEmailVerificationCodeBySmartcardNumber();
    }

    private void startLoading() {
        // Each call creates a new dialog and overwrites the field, so stopLoading can only dismiss
        // the most recently shown one.
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
    }

    private void stopLoading() {
        // The null check covers a stopLoading call made before any startLoading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
