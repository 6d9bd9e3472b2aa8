/*
 * Runs a three-step check on an account before changing a smart card's auto-renewal. The phone
 * step starts from a reCAPTCHA token, and the email and smart-card steps each unlock only when the
 * step before them is verified. Each step sends a code through SendCodeNoRenew with type "1", "2"
 * or "3" and keeps the reply's batch id and identifier in fields. Those fields are reused when the
 * six-digit code typed into the matching OTPView is checked through VerifyCodeRenew, and when
 * later steps send their codes. A verified smart card leads, once its dialog button is pressed, to
 * ChangeAutoRenewApi and back to the subscription screen.
 */
package com.calviza.beIN.ui.main.verification_renewal;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;

import com.calviza.beIN.R;
import com.calviza.beIN.api.ChangeAutoRenewApi;
import com.calviza.beIN.api.GetAccountInfo;
import com.calviza.beIN.api.SendCodeNoRenew;
import com.calviza.beIN.api.VerifyCodeRenew;
import com.calviza.beIN.beans.AccountInfoResponse;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.CaptchaDevice;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.base.VerifyReCaptcha;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.util.StaticMethods;
import com.hololo.library.otpview.OTPView;

public class VerificationRenewalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys: the first holds the card number shown on screen, the second the card id sent
     * with the requests.
     */
    private static final String ARG_NUmber = "smart_card_number";
    private static final String ARG_NUmber_id = "smart_card_number_id";

    private LoadingViewHolder loadingViewHolder;
    private LoadingDialog loadingDialog;
    private GetAccountInfo accountInfo;
    /**
     * Shown in etSmartCardNo; stays empty when the fragment has no arguments.
     */
    private String SmartCardNo = "";
    private OTPView phoneOptView, emailOtpView, cardOtpView;
    private ImageView countryFlag , numberVerifiedImage, cardVerifiedImage, emailVerifiedImage;
    private EditText etPhoneNo, etEmail, etSmartCardNo;
    private TextView bnSendPhoneCode, bnSendEmailCode, bnSendSmartCardCode, bnVerifyNo, bnVerifyEmail, bnVerifySmartCard;
    private LinearLayout phoneNumberContainer, emailOtpContainer, smartCardContainer , cancelBtn,dataContain, smart_card_container, email_container;
    ScrollView containLayout;
    private ChangeAutoRenewApi changeAutoRenewApi;
    /**
     * Card id passed to every send, verify and auto-renew request made here.
     */
    private String SmartCardID = "";
    /**
     * Empty until the first successful send. Each successful send reply overwrites it, and it is
     * then sent with the email and smart-card sends, every code check and the auto-renew change.
     */
    private String batchId = "";
    /**
     * Identifier from the latest successful send reply; only the code checks use it.
     */
    private String identifier = "";


    /**
     * number is the card number to display and smartCardId is the card id sent with every request.
     */
    public static VerificationRenewalFragment newInstance(String number, String smartCardId) {
        // Values travel in the arguments bundle, which the fragment framework keeps across
        // recreation, and onCreate reads them back.
        VerificationRenewalFragment fragment = new VerificationRenewalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NUmber, number);
        args.putString(ARG_NUmber_id, smartCardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both card fields keep their empty default.
        if (getArguments() != null) {
            SmartCardNo = getArguments().getString(ARG_NUmber);
            SmartCardID = getArguments().getString(ARG_NUmber_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_renewal, container, false);
        initView(view);
        // The account request is set up after initView because its response handler writes into
        // the views found there.
        getAccountData();
        return view;
    }


    private void initView(View view) {
        cancelBtn = view.findViewById(R.id.cancel_btn);
        dataContain = view.findViewById(R.id.dataContain);
        etSmartCardNo = view.findViewById(R.id.etSmartCardNo);
        etPhoneNo = view.findViewById(R.id.etPhoneNo);
        etEmail = view.findViewById(R.id.etEmail);
        countryFlag = view.findViewById(R.id.country_im);
        numberVerifiedImage = view.findViewById(R.id.number_verified_image);
        cardVerifiedImage = view.findViewById(R.id.card_verified_image);

        emailVerifiedImage = view.findViewById(R.id.email_verified_image);
        phoneOptView = view.findViewById(R.id.phone_number_opt_view);
        emailOtpView = view.findViewById(R.id.email_opt_view);
        cardOtpView = view.findViewById(R.id.smart_card_opt_view);

        bnVerifyNo = view.findViewById(R.id.phone_number_verify_btn);
        bnVerifyEmail = view.findViewById(R.id.email_verify_btn);
        bnVerifySmartCard = view.findViewById(R.id.smart_card_verify_btn);

        bnSendEmailCode = view.findViewById(R.id.bnSendEmailCode);
        bnSendSmartCardCode = view.findViewById(R.id.verify_smart_card_btn);
        bnSendPhoneCode = view.findViewById(R.id.bnSendPhoneCode);

        phoneNumberContainer = view.findViewById(R.id.phone_number_opt_container);
        emailOtpContainer = view.findViewById(R.id.email_opt_container);
        smartCardContainer = view.findViewById(R.id.smart_card_opt_container);
        email_container = view.findViewById(R.id.email_container);
        smart_card_container = view.findViewById(R.id.smart_card_container);
        containLayout = view.findViewById(R.id.containLayout);



        etSmartCardNo.setText(SmartCardNo);
        cancelBtn.setOnClickListener(this);
        bnSendPhoneCode.setOnClickListener(this);
        bnSendEmailCode.setOnClickListener(this);
        bnSendSmartCardCode.setOnClickListener(this);
        // These must come after the listener registrations above, since setOnClickListener makes a
        // view clickable again. The email and smart-card send buttons stay inert until verifyCode
        // unlocks them one after the other.
        bnSendEmailCode.setClickable(false);
        bnSendSmartCardCode.setClickable(false);
        // The holder wraps dataContain and is where account-loading errors are shown as text.
        loadingViewHolder = new LoadingViewHolder(dataContain);
    }

    private void getAccountData(){
        // With no connection no loading dialog is shown and noInternetConnection handles the
        // screen.
        if (StaticMethods.isConnectionAvailable(getActivity())){
            showLoading();
            accountInfo = new GetAccountInfo();
            // Only a non-null response is passed on, and the handler is where the loading dialog
            // is dismissed.
            accountInfo.setOnResponseListener(response -> {
                if (response != null){
                    handleAccountDataResponse(response);
                }
            });
        }else {
            noInternetConnection();
        }
    }

    private void handleAccountDataResponse(BaseResponse<AccountInfoResponse> baseResponse){
        // The dialog is dismissed first, so it closes whichever branch follows.
        stopLoading();
        if (baseResponse.isSuccess()){
            AccountInfoResponse data = baseResponse.getData();
            if (data != null){
                // String concatenation turns a null email or mobile into the text "null" rather
                // than throwing.
                String email = "" + data.getEmail();
                String mobile = "" + data.getMobile();
                etPhoneNo.setText(mobile);
                etEmail.setText(email);
                // initFlag throws on a null country name, and any exception is caught here so the
                // phone and email already filled in stay on screen.
                try {
                    String countryName = data.getCountryName();
                    initFlag(countryName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else {
                String title = getString(R.string.account_details);
                // The no_data string takes the section title as its format argument.
                String message = String.format(getString(R.string.no_data), title);
                loadingViewHolder.showMessage(message);
            }
        }else {
            // On failure the message goes into the holder in both branches; an invalid token is
            // passed to onInvalidToken, anything else also raises a warning dialog.
            loadingViewHolder.showMessage(baseResponse.getMessage());
            if (baseResponse.isInvalidToken()) {
                onInvalidToken(baseResponse.getMessage());
            } else
                showWarningMessage(baseResponse.getMessage());
        }
    }

    private void showLoading() {
        // Any earlier dialog is dismissed before the field is replaced, so only one tracked dialog
        // is open.
        stopLoading();
        loadingDialog = LoadingDialog.newInstance();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().commitAllowingStateLoss();

        loadingDialog.show(fragmentManager, "mLoding");
    }

    private void stopLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void initFlag(String countryName) throws Exception {
        // Lowercases, trims and swaps spaces for underscores, e.g. "United Arab Emirates" becomes
        // "united_arab_emirates".
        String mName = countryName.toLowerCase().trim().replace(" ", "_");
        // The name is given fully qualified as package:type/entry, so the type and package
        // arguments are null; getIdentifier returns 0 when no such mipmap exists.
        int mCResId = getResources().getIdentifier("com.calviza.beIN:mipmap/" + mName, null, null);
        countryFlag.setImageResource(mCResId);
    }

    @Override
    public void onClick(View view) {
        // Cancel restores the user's orientation before leaving; the host activity must be a
        // MainActivity for the cast below.
        if (view == cancelBtn){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            ((MainActivity)getActivity()).goToSubscription();
        }else if (view == bnSendPhoneCode){
            // Only the phone step needs a reCAPTCHA token; its send also starts without a batch
            // id.
            runReCaptcha();
        }else if (view == bnSendEmailCode){
            showLoading();
            // Email and smart-card sends pass an empty token and the current batchId field, so
            // they carry the batch from the earlier successful send.
            verifyRequest("" ,"2" ,batchId , SmartCardID);
        }else if (view == bnSendSmartCardCode){
            showLoading();
            verifyRequest("" ,"3" , batchId , SmartCardID);
        }
    }

    private void runReCaptcha() {
        VerifyReCaptcha.verifyRecaptcha(getActivity(), new VerifyReCaptcha.VerifyReCaptchaListener() {
            @Override
            public void onSuccess(String token, CaptchaDevice device) {
                // Empty batch id here: the phone send is the first request of a new batch.
                verifyRequest(token, "1", "", SmartCardID);
                showLoading();
            }

            @Override
            public void onFailed(String errorMessage) {
                // A failed reCAPTCHA only warns; no code is sent.
                showWarningMessage(errorMessage);
            }
        });
    }


    private void verifyRequest(String token ,String type ,String batchId , String smartCardId){
        hideKeyboard(getActivity());
        // The batchId parameter shadows the field. The token and batch id are concatenated onto
        // "", so null becomes "null"; the last argument is a fixed value.
        SendCodeNoRenew sendCodeNoRenew = new SendCodeNoRenew("" + token ,type ,smartCardId ,"" +batchId, "4");
        sendCodeNoRenew.setOnResponseListener(response -> {
            try {
                stopLoading();
                if (response != null) {

                    if (response.isSuccess()) {
                        // Every successful send disables the phone send button, whichever type was
                        // sent.
                        bnSendPhoneCode.setEnabled(false);
                        bnSendPhoneCode.setBackgroundResource(R.drawable.disable_btn);

                        // The reply's batch id and identifier replace the fields. If getData()
                        // returns null, the exception is caught below and printed, and no step
                        // changes on screen.
                        this.batchId = response.getData().getBatchId();
                        identifier = response.getData().getIdentifier();
                        // The type picks the success message, the OTP container to reveal and the
                        // watcher setup for that step.
                        if(type.equals("1")){
                            showMessage(getString(R.string.success_title), getString(R.string.send_phone_code));
                            showVerifyNumberContainer();
                            initOPT(phoneOptView, bnVerifyNo,"1");
                        }else if(type.equals("2")){
                            bnSendEmailCode.setEnabled(false);
                            bnSendEmailCode.setBackgroundResource(R.drawable.disable_btn);
                            showMessage(getString(R.string.success_title), getString(R.string.send_email_with_the_code));
                            emailOtpContainer.setVisibility(View.VISIBLE);
                            initEmailOPT(emailOtpView, bnVerifyEmail,"2");

                        }
                        else if(type.equals("3")){
                            bnSendSmartCardCode.setEnabled(false);
                            bnSendSmartCardCode.setBackgroundResource(R.drawable.disable_btn);
                            showMessage(getString(R.string.success_title), getString(R.string.smart_card_code_was_sent));
                            smartCardContainer.setVisibility(View.VISIBLE);
                            initSmartCardOPT(cardOtpView, bnVerifySmartCard , "3");
                        }
                    }

                    else {

                        // On failure the server message is shown under the app name and no state
                        // changes, so the same send button can be pressed again.
                        String errorMessage = response.getMessage();
                        showMessage(getString(R.string.app_name) ,errorMessage);

                    }

                }
            } catch (Exception e) {
                // Exceptions raised while handling the reply, such as getString on a fragment no
                // longer attached, are printed and dropped.
                e.printStackTrace();
            }
        });

    }

    private void showVerifyNumberContainer() {
        phoneNumberContainer.setVisibility(View.VISIBLE);
    }

    private void initOPT(OTPView optView, TextView verifyCodeBtn , String type) {
        // The verify button starts disabled and is enabled only while six digits are present, both
        // by the OTPView listener and by the per-digit watchers below.
        verifyCodeBtn.setEnabled(false);
        optView.setListener(otp -> verifyCodeBtn.setEnabled(otp.length() == 6));
        int count = optView.getChildCount();
        // A watcher is attached to each AppCompatEditText child; other children are skipped.
        for (int i = 0; i < count; i++) {
            View view = optView.getChildAt(i);
            if (view instanceof AppCompatEditText) {
                AppCompatEditText etOtp = (AppCompatEditText) view;
                etOtp.addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Every edit that leaves six digits calls verifyCode again; e.g.
                                // replacing one digit of a full code sends another check. The
                                // verify button has no click listener here, so checking is driven
                                // by typing alone.
                                verifyCodeBtn.setEnabled(optView.getOtp().length() == 6);
                                if (optView.getOtp().length() == 6) {
                                    // batchId and identifier are read when the code is complete,
                                    // so they belong to the most recent successful send.
                                    verifyCode(type , batchId ,identifier, optView.getOtp());


                                }
                            }
                        });
            }
        }

    }

    private void initEmailOPT(OTPView optView, TextView verifyCodeBtn , String type) {
        // Same wiring as initOPT, used for the email step with type "2"; the code check reads the
        // batchId and identifier fields when six digits are reached.
        verifyCodeBtn.setEnabled(false);
        optView.setListener(otp -> verifyCodeBtn.setEnabled(otp.length() == 6));
        int count = optView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = optView.getChildAt(i);
            if (view instanceof AppCompatEditText) {
                AppCompatEditText etOtp = (AppCompatEditText) view;
                etOtp.addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                verifyCodeBtn.setEnabled(optView.getOtp().length() == 6);
                                if (optView.getOtp().length() == 6) {
                                    // Reads the fields at the moment the code is complete, so they
                                    // come from the latest successful send.
                                    verifyCode(type , batchId , identifier, optView.getOtp());

                                }
                            }
                        });
            }
        }

    }

    private void initSmartCardOPT(OTPView optView, TextView verifyCodeBtn , String type) {
        // Same wiring again for the smart-card step with type "3".
        verifyCodeBtn.setEnabled(false);
        optView.setListener(otp -> verifyCodeBtn.setEnabled(otp.length() == 6));
        int count = optView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = optView.getChildAt(i);
            if (view instanceof AppCompatEditText) {
                AppCompatEditText etOtp = (AppCompatEditText) view;
                etOtp.addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                verifyCodeBtn.setEnabled(optView.getOtp().length() == 6);
                                if (optView.getOtp().length() == 6) {
                                    // As above, the batch id and identifier are the fields' values
                                    // when the sixth digit is typed.
                                    verifyCode(type , batchId , identifier , optView.getOtp());


                                }
                            }
                        });
            }
        }

    }


    /**
     * Verifies an entered code for any of the three types. The type decides which next step is
     * unlocked.
     */
    private void verifyCode(String type , String batchId, String identifier, String otp){
        // Hides the keyboard before the request so the result dialog is not covered.
        hideKeyboard(getActivity());
        // Every argument except the card id is concatenated onto "", so a null becomes the text
        // "null".
        VerifyCodeRenew verifyCodeRenew = new VerifyCodeRenew("" + type ,"" + batchId, SmartCardID ,"" + identifier ,"" + otp);
        verifyCodeRenew.setOnResponseListener(response -> {
            try {
                stopLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        // The phone OTP container is hidden after any successful check, whatever
                        // its type.
                        phoneNumberContainer.setVisibility(View.GONE);
                        if(type.equals("1")){
                            showMessage(getString(R.string.success_title), getString(R.string.verified_mobile));
                            // Making the email send button clickable, with the active background,
                            // is what unlocks step two.
                            bnSendEmailCode.setClickable(true);
                            bnSendEmailCode.setBackgroundResource(R.drawable.sign_in_btn_bg);
                            numberVerifiedImage.setVisibility(View.VISIBLE);
                        }else if(type.equals("2")){
                            showMessage(getString(R.string.success_title), getString(R.string.verified_email));
                            // Email send is disabled once verified, and the smart-card send is
                            // unlocked the same way as email was.
                            bnSendEmailCode.setEnabled(false);
                            emailOtpContainer.setVisibility(View.GONE);
                            bnSendSmartCardCode.setClickable(true);
                            bnSendSmartCardCode.setBackgroundResource(R.drawable.sign_in_btn_bg);
                            emailVerifiedImage.setVisibility(View.VISIBLE);
                        }else if(type.equals("3")){

                            // The smart-card send is disabled and its container hidden before the
                            // final dialog.
                            bnSendSmartCardCode.setEnabled(false);
                            smartCardContainer.setVisibility(View.GONE);
                            cardVerifiedImage.setVisibility(View.VISIBLE);
                            // The auto-renewal change runs only when the user presses the dialog's
                            // button.
                            MessageDialog.OnBtnClickListener onBtnClickListener = () -> {
                                changeAutoRenewal(SmartCardID);
                            };

                            showMessage(getString(R.string.success_title), getString(R.string.smart_verified), onBtnClickListener);

                        }
                    } else {
                        // A wrong or rejected code shows the server message; the OTP view stays
                        // visible so the user can edit the code, which triggers a new check.
                        String errorMessage = response.getMessage();
                        showMessage(getString(R.string.app_name) ,errorMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    private void changeAutoRenewal(String SmartCardId){
        showLoading();
        // Uses the batchId field, which after the three steps holds the batch from the latest
        // successful send.
        changeAutoRenewApi = new ChangeAutoRenewApi(SmartCardId, batchId);
        changeAutoRenewApi.setOnResponseListener(response -> {
            stopLoading();
            if (response != null) {
                if (response.isSuccess()) {
                    // On success the user's orientation is restored and the host MainActivity
                    // returns to the subscription screen.
                    showSuccessMessage(getString(R.string.auto_renewal_success_message));
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    ((MainActivity) getActivity()).goToSubscription();
                } else {
                    // On failure the user stays on this screen with a warning and can press
                    // nothing to retry, since the smart-card send is already disabled.
                    showWarningMessage(response.getMessage());
                }
            }
        });
    }


}
