/*
 * A full-screen dialog for changing the account mobile number. The user picks a country, types a
 * number and confirms it in a ValidateConfirmationDialog. The user then passes a reCAPTCHA check,
 * after which a verification code is requested. The steps chain through
 * showSendMobileCodeByCallConfirmation, runReCaptcha and sendMobileCodeByCall, which fill
 * newMobile and mobile_identifier. updateMobile then sends the typed code with that number, that
 * identifier and the country's phone code, and on success reports newMobile to the
 * OnMobileUpdateLatiner. The country comes from the fragment arguments and can be replaced later
 * through initCountryData.
 */
package com.calviza.beIN.ui.main.account;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.SendMobileCodeByCall;
import com.calviza.beIN.api.UpdateMobile;
import com.calviza.beIN.api.v2.SendVerifyRegistrationsCodeSms;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.ui.base.CaptchaDevice;
import com.calviza.beIN.ui.base.VerifyReCaptcha;
import com.calviza.beIN.ui.register.samrtcard.ValidateConfirmationDialog;
import com.calviza.beIN.util.StaticMethods;

public class EditMobileDialog extends BaseDialogFragment implements View.OnClickListener {


    private EditText mobileEditText;
    private ImageView closeBtn;

    private EditEmailDialog.OnBtnClickListener onBtnClickListener;
    private TextView confirmBtn;
    OnMobileUpdateLatiner onMobileUpdateLatiner;
    private LinearLayout mobileContainer;
    private LinearLayout codeContainer;
    private View loadingContainer;

    private SendVerifyRegistrationsCodeSms sendCodeSms;
    private TextView resendBtn;
    private TextView sendCodeBtn;
    private EditText codeEditText;
    private String newMobile;
    private FrameLayout phoneContainer;
    private TextView countryTv;
    private TextView countryCodeTv;
    private CountryLookupItem country;
    private View selectCountry;
    private ImageView country_im;
    OnCountrySelectedListener onCountrySelectedListener;
    /**
     * Starts empty and is sent with the first code request. It is then replaced by the identifier
     * that each code response carries, and is sent with the next code request and with
     * UpdateMobile.
     */
    private String mobile_identifier = "";

    /**
     * Bundle key under which newInstance stores the country and onCreate reads it back.
     */
    private static String ARG_Country = "country";

    private void stopLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Hides both input sections so no further request can start until a response handler shows one
     * again.
     */
    private void startLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        mobileContainer.setVisibility(View.GONE);
        codeContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Send and resend both go through the confirmation dialog first. Select-country only
        // notifies the host; the dialog changes nothing until initCountryData is called with the
        // new choice.
        if (v == closeBtn) {
            dismiss();
        } else if (v == sendCodeBtn || v == resendBtn) {
            showSendMobileCodeByCallConfirmation();
            hidKeyboard(mobileEditText);
        } else if (v == selectCountry) {
            if (getOnCountrySelectedListener() != null) {
                getOnCountrySelectedListener().onCountrySelected();
            }

        } else if (v == confirmBtn) {
            hidKeyboard(codeEditText);
            updateMobile();
        }
    }

    /**
     * Binds every field the other methods use; it must run before initCountryData, which writes
     * into the country views.
     */
    private void initView(View view) {
        closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        mobileEditText = (EditText) view.findViewById(R.id.phone_et);
        confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
        resendBtn = (TextView) view.findViewById(R.id.resend_btn);
        confirmBtn.setOnClickListener(this);

        mobileContainer = (LinearLayout) view.findViewById(R.id.mobile_container);
        sendCodeBtn = (TextView) view.findViewById(R.id.send_code_btn);
        codeContainer = (LinearLayout) view.findViewById(R.id.code_container);
        msg = (TextView) view.findViewById(R.id.msg);
        codeEditText = (EditText) view.findViewById(R.id.code_editText);

        loadingContainer = view.findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.GONE);

        phoneContainer = view.findViewById(R.id.phone_container);
        countryTv = view.findViewById(R.id.country_tv);
        countryCodeTv = view.findViewById(R.id.country_code_tv);
        country_im = view.findViewById(R.id.country_im);
        selectCountry = view.findViewById(R.id.select_country);

        selectCountry.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        resendBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

    }

    /**
     * Stores the country in the arguments bundle so onCreate can read it, including when the
     * framework recreates the fragment from its saved arguments.
     */
    public static EditMobileDialog newInstance(CountryLookupItem country) {
        return newInstance(country, null);
    }

    public static EditMobileDialog newInstance(CountryLookupItem country,
                                               EditMobileDialog onBtnClickListener) {
        EditMobileDialog fragment = new EditMobileDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_Country, country);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the country before onCreateView runs, because onCreateView passes it straight to
     * initCountryData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            country = getArguments().getParcelable(ARG_Country);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mobile_edit_dialog, container, false);
        initView(view);
        // initCountryData dereferences the country, so the dialog must be created with a non-null
        // country.
        initCountryData(country);
        return view;
    }

    /**
     * Replaces the country that later requests use and refreshes the name, dial code and flag.
     * Concatenating with "" turns a null name or code into the text "null".
     */
    public void initCountryData(CountryLookupItem country) {

        this.country = country;
        countryTv.setText("" + country.getName());
        String phoneCode = country.getPhoneCode();
        countryCodeTv.setText("" + phoneCode);
        initFlag(country.getName());
    }

    /**
     * Derives a mipmap resource name from the country name, for example "United Kingdom" becomes
     * "united_kingdom", and looks it up by name. getIdentifier returns 0 when no resource has that
     * name.
     */
    private void initFlag(String countryName) {
        String flagName = countryName.toLowerCase().trim().replace(" ", "_");
        int id = getResources().getIdentifier("com.calviza.beIN:mipmap/" + flagName, null, null);
        country_im.setImageResource(id);
    }

    public interface OnBtnClickListener {
        void onOKBtnClicked(String amount);
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected();
    }

    public OnCountrySelectedListener getOnCountrySelectedListener() {
        return onCountrySelectedListener;
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener onCountrySelectedListener) {
        this.onCountrySelectedListener = onCountrySelectedListener;
    }

    public OnMobileUpdateLatiner getOnMobileUpdateLatiner() {
        return onMobileUpdateLatiner;
    }

    public void setOnMobileUpdateLatiner(OnMobileUpdateLatiner onMobileUpdateLatiner) {
        this.onMobileUpdateLatiner = onMobileUpdateLatiner;
    }

    public interface OnMobileUpdateLatiner {
        void onSuccess(String mobile);
    }


    /**
     * Needs a connection and a code of exactly six characters; any other length gets a warning.
     * The phone code loses its plus sign, so "+44" is sent as "44", together with newMobile and
     * the identifier from the last code response.
     */
    private void updateMobile() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String code = codeEditText.getText().toString();
            if (code.length() == 6) {
                startLoading();
                String phoneCode = country.getPhoneCode().replace("+", "").trim();
                UpdateMobile updateMobile = new UpdateMobile(code, newMobile, phoneCode, mobile_identifier);
                // On success, reports newMobile and closes the dialog. A failed response brings
                // back the code section with the server message, and a null response only brings
                // the section back, so the user can retry.
                updateMobile.setOnResponseListener(response -> {
                    try {
                        stopLoading();
                        if (response != null) {
                            if (response.isSuccess()) {
                                if (getOnMobileUpdateLatiner() != null) {
                                    getOnMobileUpdateLatiner().onSuccess(newMobile);
                                }
                                dismiss();

                            } else {
                                codeContainer.setVisibility(View.VISIBLE);
                                showWarningMessage(response.getMessage());
                            }
                        } else {
                            codeContainer.setVisibility(View.VISIBLE);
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


    private TextView msg;

    /**
     * Captures the number before anything else, so the following steps use what was typed at this
     * moment. A non-empty number is shown for confirmation as the dial code in brackets followed
     * by the number, for example "(+44)7123456789". Pressing OK starts the reCAPTCHA check, and
     * pressing edit triggers nothing here.
     */
    private void showSendMobileCodeByCallConfirmation() {
        newMobile = mobileEditText.getText().toString();

        if (!newMobile.isEmpty()) {
            ValidateConfirmationDialog.OnBtnClickListener onBtnClickListener = new ValidateConfirmationDialog.OnBtnClickListener() {
                @Override
                public void onOKBtnClicked() {
                    runReCaptcha();
                }

                @Override
                public void onEditBtnClicked() {

                }
            };
            String msg_3 = getResources().getString(R.string.mobil_conf_msg_3);
            ValidateConfirmationDialog validateDialog = ValidateConfirmationDialog.newInstanceForMobile("(" + country.getPhoneCode() + ")" + newMobile, msg_3, onBtnClickListener);
            validateDialog.show(getFragmentManager(), "diog_m");
        } else {
            showWarningMessage(getString(R.string.phone_num_err_msg));
        }
    }

    /**
     * A successful check passes its token and device on to the code request. A failed check does
     * nothing, so the dialog stays as it was.
     */
    private void runReCaptcha() {
        VerifyReCaptcha.verifyRecaptcha(getActivity(), new VerifyReCaptcha.VerifyReCaptchaListener() {
            @Override
            public void onSuccess(String userResponseToken, CaptchaDevice device) {
                sendMobileCodeByCall(userResponseToken, device);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Sends the code request through SendVerifyRegistrationsCodeSms with the phone code without
     * its plus sign, the number, the captcha token, the current identifier and the device.
     */
    private void sendMobileCodeByCall(String userResponseToken, CaptchaDevice device) {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            String phoneCode = country.getPhoneCode().replace("+", "").trim();
            startLoading();
            sendCodeSms = new SendVerifyRegistrationsCodeSms(phoneCode,  newMobile, userResponseToken, mobile_identifier, device);
            sendCodeSms.setOnResponseListener(response -> {
                try {
                    stopLoading();
                    if (response != null) {
                        // The identifier is taken from any response that carries data, a failed
                        // one included, so the next request sends the newest value.
                        if (response.getData() != null) {
                            mobile_identifier = response.getData().getIdentifier();
                        }
                        if (response.isSuccess()) {
                            // On success the code section appears; on failure the number section
                            // returns with the server message.
                            codeContainer.setVisibility(View.VISIBLE);
                        } else {
                            mobileContainer.setVisibility(View.VISIBLE);
                            showWarningMessage(response.getMessage());
                        }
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
     * Alternative code request through SendMobileCodeByCall. It sends the country id, the phone
     * code without its plus sign, the number, the captcha token and the device, but no identifier.
     */
    private void sendMobileCodeByCall222(String userResponseToken, CaptchaDevice device) {
        if (StaticMethods.isConnectionAvailable(getActivity())) {

            String phoneCode = country.getPhoneCode().replace("+", "").trim();
            startLoading();
            String country_id = country.getId();
            SendMobileCodeByCall sendMobileCodeByCall = new SendMobileCodeByCall(country_id, phoneCode, newMobile, userResponseToken, device);
            sendMobileCodeByCall.setOnResponseListener(response -> {
                try {
                    stopLoading();
                    if (response != null) {
                        if (response.isSuccess()) {
                            codeContainer.setVisibility(View.VISIBLE);
                        } else {
                            mobileContainer.setVisibility(View.VISIBLE);
                            showWarningMessage(response.getMessage());
                        }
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
     * Runs once the dialog window exists. It makes the window fill the screen and gives it a
     * transparent background, so only the inflated layout is drawn.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setLayout(width, height);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
