/*
 * Runs the personal-information step of a subscription flow. The user enters a mobile number,
 * passes a reCAPTCHA check and gets a six-digit code by SMS or by call. Once the server accepts
 * that code it returns a token (currentEnkm), the next button is enabled and the name, address and
 * city form is revealed. On save, the typed fields and the plan, device, service and add-on
 * already held by the hosting SubscriptionActivity are packed into a CustomerCollectionParams.
 * External services then save the customer and open document upload; other services open the
 * payment-method page. Each request is kept in a field so onDestroy can cancel it, and a
 * CountDownTimer holds the resend button disabled between sends.
 */
package com.calviza.beIN.ui.subscribe.prosonal;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.calviza.beIN.R;
import com.calviza.beIN.api.CityLookupApi;
import com.calviza.beIN.api.DeliveryCityLookup;
import com.calviza.beIN.api.SaveCollectionCustomer;
import com.calviza.beIN.api.SaveCustomer;
import com.calviza.beIN.api.SendMobileCodeByCall;
import com.calviza.beIN.api.SendMobileCodeBySMS;
import com.calviza.beIN.api.VerifyMobileValidationCode;
import com.calviza.beIN.beans.City;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.CaptchaDevice;
import com.calviza.beIN.ui.base.VerifyReCaptcha;
import com.calviza.beIN.ui.dialogs.DatePickerFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.WebViewDialog;
import com.calviza.beIN.ui.dialogs.choices.Choice;
import com.calviza.beIN.ui.dialogs.choices.ChoicesDialog;
import com.calviza.beIN.ui.register.samrtcard.ValidateConfirmationDialog;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.country.city.SelectCityDialog;
import com.calviza.beIN.ui.subscribe.delivery.DeliveryDetailsFragment;
import com.calviza.beIN.ui.subscribe.documents.DocumentVerificationFragment;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.payments.PaymentMethodFragment;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.ConstantsValue;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.hololo.library.otpview.OTPView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A single onClick dispatches every button by comparing the clicked view with the stored view
 * fields, so each clickable view must be found in findViews (or findViewsForTablet) and given this
 * listener there.
 */
public class PersonalInformationFragment extends BaseFragment implements View.OnClickListener {

    // Views
    private TextView title;
    /**
     * Shows the country's dialling code, taken from the activity's country when the view is
     * created.
     */
    private TextView countryCodeTv;
    private TextView countryTv;
    private ImageView countryFlag;
    private FrameLayout phoneContainer;
    /**
     * Holds the national number without its country code. It is disabled while a code is pending
     * and locked for good once the code is verified, so the saved mobile is the verified one.
     */
    private EditText phoneEt;
    /**
     * Hidden in onCreateView after initView has run, so it stays hidden whichever stage initView
     * chose.
     */
    private LinearLayout full_user_data;
    private LinearLayout user_address_data;
    private TextView codeBySmsBtn;
    /**
     * Disabled by startTimer and enabled again only in the timer's onFinish. A click goes straight
     * to reCAPTCHA, skipping the confirmation dialog.
     */
    private TextView reSendCodeBySmsBtn;
    private TextView codeByCallBtn;
    /**
     * Six-box code entry. Its contents are read in verifyCode, and initOPT ties its length to
     * whether verifyBtn is enabled.
     */
    private OTPView optView;
    private LinearLayout codeBtnsContainer;
    private LinearLayout verifyContainer;
    private TextView verifyBtn;
    /**
     * Shown next to the user form on phones and hidden on landscape tablets once the number is
     * verified.
     */
    private FrameLayout verifyMobileContainder;

    private FrameLayout userInfoContainer;
    private FrameLayout emailContainer;
    private LinearLayout btnsContainer; // back, save
    private EditText fNameEditText;
    private EditText mNameEditText;
    private EditText lNameEditText;
    private EditText addressEditText;
    private TextView selectCity;
    private TextView dateOfBirthTxt;
    private TextView idExpiryTxt;
    private TextView selectGenderTxt;
    private TextView selectLangBtn;
    private EditText idNumberEdittext;
    private TextView uploadFrontBtn;
    private TextView uploadBackBtn;
    private EditText emailEdittext;
    private EditText email2Edittext;
    private LinearLayout agreeTermsBtn;
    private ImageView termsCheck;
    private TextView backBtn;
    private TextView next;
    private TextView termsLinkBtn;

    // Used For Landscape Tablet
    private FrameLayout userInfoContainerDisabled;
    /**
     * These three stay null unless findViewsForTablet ran, which happens only on landscape
     * tablets. Every use of them in this class is behind an isLandscapeTablet check.
     */
    private FrameLayout freeContainer;
    private LinearLayout mobileVerifiedContainer;

    //inputs
    private City currentSelectedCity;
    private CountryLookupItem country;
    private Product selectedProduct;
    private ServiceItem service;
    /**
     * Passed to the document page and used by initView to choose the upload icon on each upload
     * button.
     */
    private Uri IDFrontURI;
    private Uri IDBackURI;

    // data
    private ArrayList<City> mCitiesList;
    /**
     * Set by each checkPhoneNumber call, so it holds the number that was typed when a code was
     * last requested. verifyCode sends it with the code.
     */
    private String currentPhone;
    /**
     * Filled in verifyCode from the OTP view and later sent as the verification code inside the
     * collection params.
     */
    private String otpCode = "";
    /**
     * Empty until a code verification succeeds. A non-empty value makes initView show the user
     * form instead of the number stage, and the value is sent with the saved customer.
     */
    private String currentEnkm = "";
    /**
     * Id returned by a successful SaveCustomer call. It is also written into the params and passed
     * to the document page.
     */
    private String custometId = "";
    /**
     * Display text for the two picked dates in "year-month-day" form. initView shows the "select"
     * placeholder while they are empty.
     */
    private String selectedBarthDatePreview = "";
    private String selectedIDExpiryDatePreview = "";

    /**
     * Empty until an SMS send succeeds. The returned identifier is passed to the next SMS send and
     * to code verification; the call path neither sets nor sends it.
     */
    private String mobile_identifier = "";
    /**
     * Starts false so the next button is disabled until verifyCode succeeds.
     */
    boolean isEnableNextBtn = false;

    //used for callback when timer finishd to initiate a code
    private CountDownTimer countDownTimer;

    //Asyntasks
    private SaveCustomer saveCustomer;
    private SaveCollectionCustomer saveCollectionCustomer;
    private SendMobileCodeByCall mobileCodeByCall;
    private VerifyMobileValidationCode validationCode;
    private CityLookupApi cityLookupApi;
    private DeliveryCityLookup deliveryApi;
    private SendMobileCodeBySMS mobileCodeBySMS;
    /**
     * Only the most recent dialog is referenced; startLoadingDialog replaces it and
     * stopLoadingDialog dismisses that one.
     */
    private LoadingDialog loadingDialog;

    // Used to handel rotate state
    String ARG_SelectedCity = "city";

    /**
     * Used For Landscape Tablet (Disabled Phone & Verify Code Container)
     *
     * @param view to find views
     */
    private void findViewsForTablet(View view) {
        // Called only on landscape tablets. The disabled user-info overlay gets this fragment as
        // its click listener, and its clicks fall into the last branch of onClick.
        userInfoContainerDisabled = view.findViewById(R.id.user_info_container_disabled);
        freeContainer = view.findViewById(R.id.user_info_free_container);
        mobileVerifiedContainer = view.findViewById(R.id.user_info_mobile_verified__container);
        userInfoContainerDisabled.setOnClickListener(this);
    }

    /**
     * Find view by id
     *
     * @param view
     */
    private void findViews(View view) {
        // Must run before initWithData and initView, which write text and icons into these views.
        title = view.findViewById(R.id.textView);

        countryTv = view.findViewById(R.id.country_tv);
        countryCodeTv = view.findViewById(R.id.country_code_tv);
        countryFlag = view.findViewById(R.id.country_im);
        phoneContainer = view.findViewById(R.id.phone_container);
        phoneEt = view.findViewById(R.id.phone_et);
        verifyMobileContainder = view.findViewById(R.id.user_info_verify_mobile);
        // Pressing the keyboard's done key on the phone field takes the same path as the SMS
        // button. Returning false leaves the action unconsumed, so the keyboard's default handling
        // still runs.
        phoneEt.setOnEditorActionListener((textView, actionID, keyEvent) -> {
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                verifyNumber();
            }
            return false;
        });
        user_address_data = view.findViewById(R.id.user_address_data);
        full_user_data = view.findViewById(R.id.full_user_data);

        codeBySmsBtn = view.findViewById(R.id.code_by_sms_btn);
        reSendCodeBySmsBtn = view.findViewById(R.id.mobile_resend_btn);
        reSendCodeBySmsBtn.setOnClickListener(this);

        codeByCallBtn = view.findViewById(R.id.code_by_call_btn);
        codeBtnsContainer = view.findViewById(R.id.code_btns_container);
        verifyContainer = view.findViewById(R.id.verify_container);
        optView = view.findViewById(R.id.opt_view);
        verifyBtn = view.findViewById(R.id.verify_btn);


        // User Info Views
        userInfoContainer = view.findViewById(R.id.user_info_container);
        emailContainer = view.findViewById(R.id.user_info_email_container);
        btnsContainer = view.findViewById(R.id.user_info_btns_container);
        fNameEditText = view.findViewById(R.id.f_name_editText);
        mNameEditText = view.findViewById(R.id.m_name_editText);
        lNameEditText = view.findViewById(R.id.l_name_editText);
        addressEditText = view.findViewById(R.id.address_editText);
        selectCity = view.findViewById(R.id.city_editText);
        dateOfBirthTxt = view.findViewById(R.id.date_of_birth_txt);
        idExpiryTxt = view.findViewById(R.id.id_expiry_txt);
        selectGenderTxt = view.findViewById(R.id.select_gender_txt);
        selectLangBtn = view.findViewById(R.id.select_lang_btn);
        idNumberEdittext = view.findViewById(R.id.id_number_edittext);
        uploadFrontBtn = view.findViewById(R.id.upload_front_btn);
        uploadBackBtn = view.findViewById(R.id.upload_back_btn);
        emailEdittext = view.findViewById(R.id.email_edittext);
        email2Edittext = view.findViewById(R.id.email_2_edittext);
        agreeTermsBtn = view.findViewById(R.id.agree_terms_btn);
        termsCheck = view.findViewById(R.id.terms_check);
        backBtn = view.findViewById(R.id.back_btn);
        next = view.findViewById(R.id.next);
        // The next button starts disabled because isEnableNextBtn is still false at this point.
        next.setEnabled(isEnableNextBtn);
        next.setText(R.string.next);
        termsLinkBtn = view.findViewById(R.id.terms_btn);
        // OR-ing in the underline flag keeps the paint flags the view already had.
        termsLinkBtn.setPaintFlags(termsLinkBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Set Listener
        title.setOnClickListener(this);
        idExpiryTxt.setOnClickListener(this);
        dateOfBirthTxt.setOnClickListener(this);
        selectLangBtn.setOnClickListener(this);
        codeBySmsBtn.setOnClickListener(this);
        codeByCallBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);
        selectGenderTxt.setOnClickListener(this);
        uploadFrontBtn.setOnClickListener(this);
        uploadBackBtn.setOnClickListener(this);
        agreeTermsBtn.setOnClickListener(this);
        selectCity.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        termsLinkBtn.setOnClickListener(this);
        // Must come after verifyBtn is found, because initOPT disables it and attaches the length
        // checks.
        initOPT(optView, verifyBtn);
    }

    private void hideEmailContainer() {
        emailContainer.setVisibility(View.GONE);
    }

    private void showEmailContainer() {
        emailContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Init code to enable btn when all char correct entred
     *
     * @param optView
     * @param verifyCodeBtn
     */
    private void initOPT(OTPView optView, final TextView verifyCodeBtn) {
        // The verify button starts disabled. The OTP view's own listener and a TextWatcher on each
        // box both enable it only at exactly six characters.
        verifyCodeBtn.setEnabled(false);
        optView.setListener(otpString -> verifyCodeBtn.setEnabled(otpString.length() == 6));

        // Each child box that is an AppCompatEditText gets a watcher that re-checks the whole code
        // after every edit. For example, deleting one digit from a full code leaves five
        // characters and disables the button again.
        int childCount = optView.getChildCount();
        View child;
        int i = 0;
        while (i < childCount) {
            child = optView.getChildAt(i);
            if (child instanceof AppCompatEditText) {
                ((AppCompatEditText) child).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (optView.getOtp().length() == 6) {
                            verifyCodeBtn.setEnabled(true);
                        } else {
                            verifyCodeBtn.setEnabled(false);
                        }
                    }
                });
            }
            i++;
        }
    }


    /**
     * Return new instance of the fragment
     *
     * @return instance of the fragment
     */
    public static PersonalInformationFragment newInstance() {
        return new PersonalInformationFragment();
    }

    /**
     * Create the view
     *
     * @param inflater           that inflate the view
     * @param container          the parent view group
     * @param savedInstanceState saved state
     * @return fragment View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Views are found first, then the host's country, product and service
        // are copied, because initWithData, initFlag and getCitiesList read the country field.
        View view = inflater.inflate(R.layout.fragment_personal_information, container, false);
        findViews(view);

        if (isLandscapeTablet()) {
            findViewsForTablet(view);
        }

        // The cast assumes the host is a SubscriptionActivity; any other host throws
        // ClassCastException here.
        SubscriptionActivity activity = (SubscriptionActivity) getActivity();

        country = activity.country;
        selectedProduct = SubscriptionActivity.selectedProduct;
        service = activity.selectedServiceItem;
        initWithData();

        getCitiesList();
        // Makes the keyboard's action key on the last-name field move on instead of finishing.
        lNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Runs after initWithData, so these views end up hidden whatever initView decided.
        full_user_data.setVisibility(View.GONE);
        email2Edittext.setVisibility(View.GONE);
        emailEdittext.setVisibility(View.GONE);

        return view;
    }

    /**
     * init flag image from mipmap
     */
    private void initFlag() {
        // Builds a mipmap resource name from the country name. "New Zealand" becomes
        // "new_zealand", looked up as "com.calviza.beIN:mipmap/new_zealand". Only spaces are
        // replaced, and getIdentifier returns 0 when no such resource exists.
        String name = country.getName().toLowerCase().trim().replace(" ", "_");
        String resourceName = "com.calviza.beIN:mipmap/" + name;
        // getIdentifier with a fully qualified "package:type/name" string needs no separate type
        // or package arguments, hence the two nulls.
        int drawableID = getResources().getIdentifier(resourceName, null, null);
        countryFlag.setImageResource(drawableID);
    }

    /**
     * Init data in the views
     */
    private void initWithData() {
        // Get data from activity
        CountryLookupItem country = ((SubscriptionActivity) getActivity()).country;

        // Set country
        countryTv.setText("" + country.getName());
        countryCodeTv.setText("" + country.getPhoneCode());
        // initFlag reads the country field, not this local, so onCreateView must have set the
        // field first.
        initFlag();
        initView();
    }

    @Override
    public void onPause() {
        // Stores the selected city in the arguments bundle so onResume can put it back after the
        // view is rebuilt. This happens only when the fragment has an arguments bundle, and any
        // exception is printed and ignored.
        super.onPause();
        try {
            if (getArguments() != null) {
                getArguments().putParcelable(ARG_SelectedCity, currentSelectedCity);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Handel clicked view
     *
     * @param view the clicked view to handel
     */
    @Override
    public void onClick(View view) {
        // The SMS button goes through the confirmation dialog in verifyNumber. Resend goes
        // straight to reCAPTCHA, and the call button first checks connectivity.
        if (view == codeBySmsBtn) verifyNumber();
        else if (view == reSendCodeBySmsBtn) VerifyReCaptcha();
        else if (view == codeByCallBtn) {
            if (StaticMethods.isConnectionAvailable(getActivity()))
                runReCaptchaForGetCodeByCall();
            else
                noInternetConnection();
        } else if (view == verifyBtn) verifyCode();
        else if (view == idExpiryTxt) showExpirationDialog();
        else if (view == dateOfBirthTxt) showDateOfBirthDialog();
        else if (view == selectGenderTxt) genderDialog();
        else if (view == selectLangBtn) languageDialog();
        else if (view == uploadFrontBtn || view == uploadBackBtn) {
            // upload buttons have no action here
        } else if (view == agreeTermsBtn) {
            // The keyboard is hidden before the terms checkbox is toggled.
            hideKeyboard(getActivity());
            changeAgreementTearms();
        } else if (view == backBtn) getActivity().onBackPressed();
        else if (view == selectCity) selectCityDialog();
        else if (view == termsLinkBtn) goToTermsWebView();
        else if (view == title) {
            // Tapping the title goes back only on landscape tablets; on other layouts it does
            // nothing.
            if (isLandscapeTablet())
                getActivity().onBackPressed();
        } else if (view == next) {
            // The next button is enabled only after a successful code verification, so save runs
            // only after verification.
            save();
        } else {
            isLandscapeTablet();
        }
    }

    /**
     * Save data
     */
    private void save() {
        // Without a connection nothing is validated or sent; the no-connection notice is shown
        // instead.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            saveCollectionCustomer();
        } else noInternetConnection();
    }

    /**
     * Check the input and request verification code
     */
    private void verifyNumber() {
        // checkPhoneNumber also stores the typed number in currentPhone. Only the dialog's OK
        // button leads on to reCAPTCHA; the edit callback is empty.
        if (checkPhoneNumber()) {
            ValidateConfirmationDialog.OnBtnClickListener listener = new ValidateConfirmationDialog.OnBtnClickListener() {
                @Override
                public void onOKBtnClicked() {
                    VerifyReCaptcha();
                }

                @Override
                public void onEditBtnClicked() {
                }
            };

            // A "+" is added only for display. For example, code "971" and number "501234567"
            // appear as "(+971) 501234567".
            String phoneCode = country.getPhoneCode();
            if (!phoneCode.startsWith("+"))
                phoneCode = "+" + phoneCode;
            String number = "(" + phoneCode + ") " + phoneEt.getText().toString();
            ValidateConfirmationDialog.newInstanceForAddMobile(number, listener).show(getFragmentManager(), "diog_m");
        }
    }


    /**
     * verify with reCaptcha
     */
    private void VerifyReCaptcha() {

        // On success the reCAPTCHA token and device are forwarded to verifyBySms; on failure the
        // message is shown as a warning.
        VerifyReCaptcha.verifyRecaptcha(getActivity(), new VerifyReCaptcha.VerifyReCaptchaListener() {
            @Override
            public void onSuccess(String recaptchaCode, CaptchaDevice device) {
                verifyBySms(recaptchaCode, device);
            }

            @Override
            public void onFailed(String msg) {
                showWarningMessage(msg);
            }
        });
    }


    /**
     * verify with reCaptcha
     */
    private void runReCaptchaForGetCodeByCall() {

        // Same flow as VerifyReCaptcha, but success leads to a voice-call code request.
        VerifyReCaptcha.verifyRecaptcha(getActivity(), new VerifyReCaptcha.VerifyReCaptchaListener() {
            @Override
            public void onSuccess(String recaptchaCode, CaptchaDevice device) {
                verifyByCall(recaptchaCode, device);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }


    /**
     * Select the city from list dialog
     */
    private void selectCityDialog() {

        // The choice sets both the label and currentSelectedCity. Passing the current city lets
        // the dialog start from the previous choice.
        SelectCityDialog.OnBtnClickListener listener = city -> {
            selectCity.setText("" + city.getName());
            currentSelectedCity = city;
        };

        SelectCityDialog.newInstance(mCitiesList, currentSelectedCity, listener)
                .show(getFragmentManager(), "d");
    }

    /**
     * Get cities list
     */
    private void getCitiesList() {
        // Looks up cities by the country's id. Only a non-null, successful response replaces
        // mCitiesList, so a failure leaves it as it was.
        cityLookupApi = new CityLookupApi(country.getId(), "");
        cityLookupApi.setOnResponseListener(response -> {
            if (response != null) {
                if (response.isSuccess()) {
                    mCitiesList = response.getData();
                }
            }
        });

    }

    /**
     * navigate to Document verification page
     *
     * @param customerId the saved customer whose documents the page uploads
     */
    private void goToDocumentPage(String customerId) {
        // Both ID image URIs are passed as they stand and may be null.
        switchContent(
                DocumentVerificationFragment.newInstance(customerId, IDFrontURI, IDBackURI),
                SubscriptionActivity.container.getId(), true);
    }

    /**
     * Verify the code
     */
    private void verifyCode() {
        // The code is read again from the view rather than trusted from the button state.
        otpCode = optView.getOtp();

        String phoneCode = country.getPhoneCode();
        // Uses the number captured when the code was requested, not what the field holds now.
        String number = currentPhone;
        String code = otpCode;

        // Also guards against a null code; any length other than six gets the warning in the else
        // branch.
        if (code != null && code.length() == 6) {

            startLoadingDialog();
            // The API receives the dialling code without "+", e.g. "+971" becomes "971".
            phoneCode = phoneCode.replace("+", "");
            // mobile_identifier is whatever the last SMS send returned, or still empty if the code
            // came by call.
            validationCode = new VerifyMobileValidationCode(otpCode, phoneCode, number, mobile_identifier);
            validationCode.setOnResponseListener(response -> {
                stopLoadingDialog();
                if (response != null) {
                    if (response.isSuccess()) {
                        // The token is kept for the save request. Its being non-empty is also what
                        // makes initView treat the number as verified.
                        currentEnkm = response.getData().getEnkm();

                        isEnableNextBtn = true;
                        next.setEnabled(true);

                        showMessage(getString(R.string.success_title), getString(R.string.verify_code_success_msg));
                        // Reveals the user form and locks the phone field.
                        showUserContainer();
                    } else {
                        showWarningMessage(response.getMessage());
                    }
                }
            });
        } else {
            showWarningMessage("Code must be 6 numbers");
        }
    }


    /**
     * Select the date of birth from calender dialog
     */
    public void showDateOfBirthDialog() {
        // DatePicker months run from 0 to 11. For example, year Y, month index 2 and day 5 become
        // the preview "Y-3-5" (no zero padding) and {"Day":5,"Month":3,"Year":Y}.
        DatePickerDialog.OnDateSetListener listener = (DatePicker datePicker, int year, int month, int day) -> {

            month += 1; // base 0 to 1
            selectedBarthDatePreview = year + "-" + month + "-" + day;
            selectedBarthDate = "{\"Day\":" + day + ",\"Month\":" + month + ",\"Year\":" + year + "}";
            dateOfBirthTxt.setText("" + selectedBarthDatePreview);

        };

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());

        // The latest selectable birth date is 31 December of the year sixteen years before the
        // current one, whatever today's month and day are.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 16);
        calendar.set(Calendar.MONTH, 11); // 0 base (0 - 11) - December
        calendar.set(Calendar.DAY_OF_MONTH, 31); // 31 Dec <<  16 years younger than

        DatePickerFragment
                .newInstanceWithMaxDate(calendar.getTime().getTime(), listener)
                .show(getFragmentManager(), "d");
    }


    /**
     * Select the ID expiry date from calender dialog
     */
    public void showExpirationDialog() {
        DatePickerDialog.OnDateSetListener listener = (DatePicker datePicker, int yearDate, int monthDate, int dayDate) -> {

            monthDate += 1; // base 0 to 1
            selectedIDExpiryDatePreview = yearDate + "-" + monthDate + "-" + dayDate;
            selectedIDExpiryDate = "{\"Day\":" + dayDate + ",\"Month\":" + monthDate + ",\"Year\":" + yearDate + "}";
            idExpiryTxt.setText("" + selectedIDExpiryDatePreview);

        };
        // The minimum date is one second before now, so days before today cannot be picked. This
        // dialog uses the child fragment manager, unlike the birth-date dialog.
        DatePickerFragment.newInstanceWithMinDate(System.currentTimeMillis() - 1000, listener).show(getChildFragmentManager(), "d");
    }

    /**
     * Select gender from dialogs
     */
    private void genderDialog() {

        // The title is compared with the localized "male" string, ignoring case. Any other choice
        // is stored as Female.
        ChoicesDialog.OnBtnClickListener listener = (choice) -> {
            selectGenderTxt.setText("" + choice.getTitle());
            if (choice.getTitle().equalsIgnoreCase(getString(R.string.male)))
                selectedGender = ConstantsValue.Male;
            else
                selectedGender = ConstantsValue.Female;
        };
        ChoicesDialog.newInstance(getString(R.string.gender_title), genderList, getString(R.string.confirm), listener)
                .show(getChildFragmentManager(), "ss3");

    }

    /**
     * Select language from dialogs
     */
    private void languageDialog() {

        // Only an exact match with the localized "English" string selects English; any other
        // choice is stored as Arabic.
        ChoicesDialog.OnBtnClickListener listener = (choice) -> {
            selectLangBtn.setText("" + choice.getTitle());
            if (choice.getTitle().equals(getString(R.string.english)))
                selectedLanguage = ConstantsValue.English;
            else
                selectedLanguage = ConstantsValue.Arabic;

        };
        ChoicesDialog.newInstance(getString(R.string.perferd_lang), languageList, getString(R.string.confirm), listener)
                .show(getChildFragmentManager(), "ss");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getArguments() != null) {
                if (getArguments().getParcelable(ARG_SelectedCity) != null) {
                    // The city saved at pause is read back. Any exception here is printed so the
                    // nav bar update below still runs.
                    currentSelectedCity = getArguments().getParcelable(ARG_SelectedCity);
                    selectCity.setText("" + currentSelectedCity.getName());
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // Highlights the personal-information item in the activity's nav bar. A failure is only
        // printed, so resuming goes on.
        try {
            ((SubscriptionActivity) getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Personal_Information);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Save customer data
     *
     * @param customer data object
     */
    private void saveCustomer(CustomerCollectionParams customer) {
        // The loading dialog opens before the request starts and closes first in the listener,
        // before the response is checked. A null response closes it silently.
        startLoadingDialog();
        saveCustomer = new SaveCustomer(customer);
        saveCustomer.setOnResponseListener(response -> {
            stopLoadingDialog();
            if (response != null) {
                if (response.isSuccess()) {
                    // The server-assigned id is written into the params so later screens carry the
                    // saved customer. Its ID documents come next; that page then looks up the
                    // delivery cities.
                    custometId = response.getData().getId();
                    customer.setCustomerId(custometId);
                    goToDocumentPage(custometId);
                } else {
                    showWarningMessage(response.getMessage());
                }
            }
        });
        // The listener is attached before the request is started.
        saveCustomer.execute();
    }


    /**
     * Save customer collection data
     */
    private void saveCollectionCustomer() {
        // The middle name is optional. First name, last name, address, a city and agreeing to the
        // terms are all required.
        String phone = phoneEt.getText().toString();
        String fName = fNameEditText.getText().toString();
        String mName = mNameEditText.getText().toString();
        String lName = lNameEditText.getText().toString();
        String address = addressEditText.getText().toString();

        // When every check passes the params are built; otherwise exactly one warning is shown,
        // for the first missing item in the order of the else branch.
        if (!fName.isEmpty() && !lName.isEmpty() && !address.isEmpty() && currentSelectedCity != null && isTermsAgreed) {
            CustomerCollectionParams customerCollectionParams = new CustomerCollectionParams();

            // All whitespace is removed from the names, e.g. "Mary Ann" is sent as "MaryAnn". The
            // middle name is kept exactly as typed.
            customerCollectionParams.setFirst_name(fName.replaceAll("\\s", ""));
            customerCollectionParams.setLast_name(lName.replaceAll("\\s", "").replaceAll("\\s", ""));
            customerCollectionParams.setMiddle_name(mName);
            // The phone field is locked once the code is verified, so this is the verified number.
            customerCollectionParams.setMobile(phone);
            customerCollectionParams.setCity_id(currentSelectedCity.getID());
            customerCollectionParams.setVerification_code(otpCode);


            String countryId = country.getId();
            // The dialling code goes without "+", matching what the verification calls sent.
            String phoneCode = country.getPhoneCode().replace("+", "");

            customerCollectionParams.setMobile_country_code(phoneCode);
            customerCollectionParams.setCountry_id(countryId);
            customerCollectionParams.setEnkm(currentEnkm);


            SubscriptionActivity activity = (SubscriptionActivity) getActivity();
            // Product and service are read again from the activity at save time, because
            // goToNextPage decides by the service field.
            selectedProduct = SubscriptionActivity.selectedProduct;
            service = activity.selectedServiceItem;


            // An empty string stands for "no add-on" when the activity has none.
            String addOnProductId = activity.selectedAddonItem != null ? activity.selectedAddonItem.getProductID() : "";

            // The plan, device and service items on the activity must be set here, or these calls
            // throw NullPointerException.
            customerCollectionParams.setPackage_id(activity.selectedProductPlanItem.getProductID());
            customerCollectionParams.setDevice_id(activity.selectedDeviceItem.getId());
            customerCollectionParams.setService_id(activity.selectedServiceItem.getId());
            customerCollectionParams.setAddons(addOnProductId);
            customerCollectionParams.setEntity_product_id(selectedProduct.getId());

            // Postal code, promo code and wallet are always sent blank from this screen.
            customerCollectionParams.setPostal_code("");
            customerCollectionParams.setPromo_code("");
            customerCollectionParams.setUse_wallet("");
            customerCollectionParams.setAddress(address);

            goToNextPage(customerCollectionParams);
        } else {
            if (fName.isEmpty()) {
                showWarningMessage(getString(R.string.fname_empty_msg));
            } else if (lName.isEmpty()) {
                showWarningMessage(getString(R.string.lname_empty_msg));
            } else if (address.isEmpty()) {
                showWarningMessage(getString(R.string.address_empty_msg));
            } else if (currentSelectedCity == null) {
                showWarningMessage(getString(R.string.city_empty_msg));
            } else if (!isTermsAgreed) {
                showWarningMessage(getString(R.string.teram_not_agree_msg));
            }
        }
    }

    /**
     * Navigate to the delivery fragment (if external service) or payment fragment
     *
     * @param params
     */
    private void goToNextPage(CustomerCollectionParams params) {

        // An external service saves the customer here first; any other service passes the unsaved
        // params to the payment-method page along with the activity's selections and promo code.
        SubscriptionActivity activity = (SubscriptionActivity) getActivity();

        boolean isExternal = service.isExternalService();

        if (isExternal) {
            saveCustomer(params);
        } else {
            switchContent(
                    PaymentMethodFragment.newInstanceForCollectionService(
                            SubscriptionActivity.selectedProduct,
                            activity.selectedAddonItem,
                            activity.selectedDeviceItem,
                            activity.selectedServiceItem,
                            activity.selectedProductPlanItem,
                            SubscriptionActivity.promoCode,
                            params
                    ),
                    SubscriptionActivity.container.getId(), true);
        }
    }

    /**
     * get the delivery service lookup >> to show the delivery fees to the user
     *
     * @param userId        the user id to init the delivery for this user id
     * @param countryCode   the country code to get the searvice for this country code
     * @param OnDemandTVID  the service id to get the deliver service
     * @param collectionObj
     */
    private void getDeliveryCityLookup(String userId, String countryCode, String OnDemandTVID, CustomerCollectionParams collectionObj) {
        // Nothing happens without a connection. On success the delivery page receives the user id,
        // the lookup data and the collection params. An exception while switching pages is only
        // printed.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoadingDialog();
            deliveryApi = new DeliveryCityLookup(countryCode, OnDemandTVID);
            deliveryApi.setOnResponseListener(response -> {
                stopLoadingDialog();
                if (response != null) {
                    if (response.isSuccess()) {
                        try {
                            switchContent(DeliveryDetailsFragment.newInstance(userId, response.getData(), collectionObj), SubscriptionActivity.container.getId(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showWarningMessage(response.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Init the terms agreement btn check image
     */
    private void initAgreementTearms() {
        // Makes the check icon match isTermsAgreed when the view is built.
        if (isTermsAgreed) {
            termsCheck.setImageResource(R.drawable.checked_ic);
        } else {
            termsCheck.setImageResource(R.drawable.un_checked_ic);
        }
    }

    /**
     * Change the agreement term check image
     */
    private void changeAgreementTearms() {

        // Flips the flag and sets the matching icon in one step, so the icon and the flag always
        // agree.
        if (!isTermsAgreed) {
            isTermsAgreed = true;
            termsCheck.setImageResource(R.drawable.checked_ic);

        } else {
            isTermsAgreed = false;
            termsCheck.setImageResource(R.drawable.un_checked_ic);
        }
    }

    // Current Flags States
    private boolean isTermsAgreed = false;

    /**
     * Hold the picked dates as small JSON objects with Day, Month and Year keys, set by the date
     * dialog listeners.
     */
    private String selectedBarthDate = null;
    private String selectedIDExpiryDate = null;
    /**
     * Hold ConstantsValue codes: Male or Female, English or Arabic. initView reads them to choose
     * labels and preselect choices.
     */
    private String selectedGender = null;
    private String selectedLanguage = null;

    /**
     * Rebuilt in initView, so each list marks the choice that was current when the view was built.
     */
    final ArrayList<Choice> languageList = new ArrayList<>();
    final ArrayList<Choice> genderList = new ArrayList<>();

    /**
     * Names the two sides of the ID document.
     */
    public enum ImageType {
        ID_Front, ID_Back
    }

    /**
     * init the views according to the current data and state
     */
    private void initView() {
        // init email - phone state
        if (currentEnkm != null && !currentEnkm.isEmpty()) showUserContainer();
        else {
            showNumberContainer();
            hideEmailContainer();
        }

        // init upload images
        if (IDBackURI != null)
            uploadBackBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload_docs, 0);
        else
            uploadBackBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload, 0);

        if (IDFrontURI != null)
            uploadFrontBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload_docs, 0);
        else
            uploadFrontBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload, 0);

        // init term check
        initAgreementTearms();

        // init LanguageDialog
        boolean isEN = (selectedLanguage != null && selectedLanguage.equals(ConstantsValue.English));
        boolean isAR = (selectedLanguage != null && selectedLanguage.equals(ConstantsValue.Arabic));
        String selectedLang = isEN ?
                getString(R.string.english) : getString(R.string.select);
        selectedLang = isAR ? getString(R.string.arabic) : selectedLang;

        languageList.clear();
        languageList.add(new Choice(getString(R.string.english), isEN));
        languageList.add(new Choice(getString(R.string.arabic), isAR));

        selectLangBtn.setText("" + selectedLang);

        // init Gender
        boolean isMale = (selectedGender != null && selectedGender.equals(ConstantsValue.Male));
        boolean isFemale = (selectedGender != null && selectedGender.equals(ConstantsValue.Female));

        String selectedGenderText = getString(R.string.select);
        selectedGenderText = isMale ? getString(R.string.male) : selectedGenderText;
        selectedGenderText = isFemale ? getString(R.string.femal) : selectedGenderText;

        genderList.clear();
        genderList.add(new Choice(getString(R.string.male), isMale));
        genderList.add(new Choice(getString(R.string.femal), isFemale));
        selectGenderTxt.setText(selectedGenderText);

        // DOB
        if (selectedBarthDatePreview.isEmpty())
            dateOfBirthTxt.setText(R.string.select);
        else
            dateOfBirthTxt.setText("" + selectedBarthDatePreview);

        // IDExpiry
        if (selectedIDExpiryDatePreview.isEmpty())
            idExpiryTxt.setText(R.string.select);
        else
            idExpiryTxt.setText("" + selectedIDExpiryDatePreview);
    }

    /**
     * show the number container
     */
    private void showNumberContainer() {

        // Logs that the mobile-verification stage was shown.
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Personal_Info_Verify_Mobile_Subscribe_to_beIN);

        // Only the send buttons are visible at this stage; the code entry appears once a code has
        // been sent.
        codeBtnsContainer.setVisibility(View.VISIBLE);   //Show Verify Code Btns
        verifyContainer.setVisibility(View.GONE);        //Hide Verify Code Input & Btn
        // On landscape tablets a disabled copy of the user form is shown; elsewhere the form and
        // the email area are hidden.
        if (isLandscapeTablet()) {
            userInfoContainerDisabled.setVisibility(View.VISIBLE);  //Show Disabled User Info Container
        } else {
            hidaAllContaniners();
        }
    }

    /**
     * hide all container
     */
    private void hidaAllContaniners() {
        // Hides the user form and the email area. It is used by the number stages and after a call
        // request.
        userInfoContainer.setVisibility(View.GONE);
        emailContainer.setVisibility(View.GONE);
    }

    /**
     * Show the verification container
     */
    private void showVerifyNumberContainer() {
        // Differs from showNumberContainer only in showing the code input and verify button, and
        // it logs no event.
        codeBtnsContainer.setVisibility(View.VISIBLE); //Show Verify Code Btns
        verifyContainer.setVisibility(View.VISIBLE);   //Show Verify Code Input & Btn
        if (isLandscapeTablet()) {
            userInfoContainerDisabled.setVisibility(View.VISIBLE);  //Show Disabled User Info Container
        } else {
            hidaAllContaniners();
        }
    }

    /**
     * Show user info container
     */
    private void showUserContainer() {
        // Logs that the personal-information form was shown.
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Personal_Information_Subscribe_to_beIN);

        // Hide Landscape Verify Code Input & Btn
        if (isLandscapeTablet()) {

            // On landscape tablets the verify panel and the disabled overlay give way to the real
            // form, the email area and the verified-number panel.
            verifyMobileContainder.setVisibility(View.GONE);
            userInfoContainerDisabled.setVisibility(View.GONE);    //Hide Disabled User Info Container

            showEmailContainer();

            mobileVerifiedContainer.setVisibility(View.VISIBLE); //Show Disabled Number Container
            freeContainer.setVisibility(View.VISIBLE);

        } else {
            // On other layouts the form, email area and buttons are shown, and next becomes the
            // save-and-continue label.
            verifyMobileContainder.setVisibility(View.VISIBLE);
            userInfoContainer.setVisibility(View.VISIBLE);     //Show User Info Container
            emailContainer.setVisibility(View.VISIBLE);
            btnsContainer.setVisibility(View.VISIBLE);       // Show Save & Back Btn
            next.setText(R.string.save_continue);
        }

        //Hide Code Btns
        verifyContainer.setVisibility(View.GONE);
        codeBtnsContainer.setVisibility(View.GONE);

        //Disable Edit Number
        phoneEt.setEnabled(false);
        phoneContainer.setBackgroundResource(R.drawable.input_txt_phone_bg_2);
        phoneEt.setBackgroundColor(Color.parseColor("#f2f1f3"));
    }

    /**
     * Send sms whiche contain the code
     *
     * @param recaptchaCode reCaptcha code
     * @param device        Captcha device
     */
    private void verifyBySms(String recaptchaCode, CaptchaDevice device) {
        // The number is checked again because the resend button reaches this method without
        // passing through verifyNumber.
        hideKeyboard(getActivity());

        if (checkPhoneNumber()) {
            startLoadingDialog();
            String mobileNumber = phoneEt.getText().toString();
            String countryId = country.getId();
            String phoneCode = country.getPhoneCode().replace("+", "").trim();
            String packageId = selectedProduct.getProductID();
            // The previous mobile_identifier is passed along, which is empty on the first send.
            mobileCodeBySMS = new SendMobileCodeBySMS(countryId, phoneCode, mobileNumber, packageId, recaptchaCode, mobile_identifier, device);
            mobileCodeBySMS.setOnResponseListener(response -> {
                        try {
                            // The loading dialog is closed before the response is checked, and the
                            // try block prints any exception, for example from getString on a
                            // detached fragment.
                            stopLoadingDialog();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    mobile_identifier = response.getData().getIdentifier();
                                    // After a send, the phone field and both send buttons are
                                    // disabled; only the resend button comes back, when the timer
                                    // ends.
                                    phoneEt.setEnabled(false);
                                    codeByCallBtn.setEnabled(false);
                                    codeBySmsBtn.setEnabled(false);
                                    showMessage(getString(R.string.success_title), getString(R.string.send_sms_with_the_code));
                                    startTimer(ConstantsValue.timerWaitingCallInSeconds, reSendCodeBySmsBtn);
                                    showVerifyNumberContainer();
                                } else {
                                    // On failure the phone field is enabled again so the number
                                    // can be corrected.
                                    phoneEt.setEnabled(true);
                                    showWarningMessage(response.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Start timer which used to enable the button after the timer finish
     *
     * @param timerWaitingCallInSeconds time is second
     * @param tv                        the view instance which want to enable (reSendCodeBySmsBtn)
     */
    private void startTimer(int timerWaitingCallInSeconds, TextView tv) {
        // Any running countdown is cancelled so that only one timer updates the button.
        if (countDownTimer != null)
            countDownTimer.cancel();

        tv.setEnabled(false);
        // Runs one second longer than the wait, ticking every second. The first tick reports just
        // under the full time and integer division drops the fraction, so the extra 1000 ms makes
        // the first label show the full wait.
        countDownTimer = new CountDownTimer((timerWaitingCallInSeconds * 1000) + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125 seconds left gives minutes 2 and seconds 5, shown as "02:05".
                // Locale.ENGLISH keeps the digits Western in any app locale.
                long seconds = (millisUntilFinished / 1000);
                int minutes = (int) (seconds / 60);   // calculate the minutes
                seconds = seconds % 60;
                try {
                    tv.setText(getString(R.string.resend_code) + " " + String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                // When the countdown ends, the plain label returns and the button is enabled
                // again.
                tv.setText(getString(R.string.resend_code));
                tv.setEnabled(true);
            }
        }.start();
    }

    /**
     * stop the loading dialog which show when the user make any process
     */
    private void stopLoadingDialog() {
        // Does nothing before the first startLoadingDialog call.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * start the loading dialog when make api request
     */
    private void startLoadingDialog() {
        // A new dialog is created for each request, replacing the previous reference.
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(), "loa");
    }

    /**
     * Send call api response and init the current state
     *
     * @param recaptchaCode reCaptcha code
     * @param device        Captcha device
     */
    private void verifyByCall(String recaptchaCode, CaptchaDevice device) {
        // Unlike the SMS request, this one sends no package id or identifier and does not change
        // mobile_identifier.
        hideKeyboard(getActivity());
        if (checkPhoneNumber()) {

            startLoadingDialog();

            String mobileNumber = phoneEt.getText().toString();
            String phoneCode = country.getPhoneCode().replace("+", "").trim();

            mobileCodeByCall = new SendMobileCodeByCall(country.getId(), phoneCode, mobileNumber, recaptchaCode, device);
            mobileCodeByCall.setOnResponseListener(response -> {

                stopLoadingDialog();
                if (response == null) return;
                if (response.isSuccess()) {
                    phoneEt.setEnabled(false);
                    // On success the code entry is shown directly, and the resend button goes
                    // through the same countdown as after an SMS.
                    verifyContainer.setVisibility(View.VISIBLE);
                    if (!isLandscapeTablet()) {
                        hidaAllContaniners();
                    }
                    showMessage(getString(R.string.success_title), getString(R.string.mobile__call_success));
                    startTimer(ConstantsValue.timerWaitingCallInSeconds, reSendCodeBySmsBtn);
                } else {
                    // On failure the phone field is enabled again so the number can be edited.
                    phoneEt.setEnabled(true);
                    showWarningMessage(response.getMessage());
                }
            });
        }
    }

    /**
     * @return true if mobile number is entered <br>
     * else return false
     */
    private boolean checkPhoneNumber() {
        // Only emptiness is checked, so whitespace alone passes. The typed value is always stored
        // in currentPhone, even when it is empty.
        currentPhone = phoneEt.getText().toString();
        if (!currentPhone.isEmpty())
            return true;
        showWarningMessage(getString(R.string.enter_phone));
        return false;
    }


    /**
     * navigate to the teram web view contain
     */
    private void goToTermsWebView() {
        // Logs a terms event, then opens the terms dialog on the child fragment manager.
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.terms_conditions);
        WebViewDialog.newInstance().show(getChildFragmentManager(), "getTag");
    }

    /**
     * navigate to the WebViewFragment whiche open the card payment page
     *
     * @param url
     */
    private void goToPaymentWeb(String url) {

        // Logs one of two payment events, depending on whether a stored token is non-empty, before
        // opening the payment web page.
        if (!LocalStorageManager.getInstance().getToken().isEmpty())
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Add_Subscription);
        else
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Subscribe_to_beIN);

        switchContent(
                WebViewFragment.newInstance(WebViewFragment.Screen.PaymentMethod, url),
                SubscriptionActivity.container.getId(), true);
    }

    @Override
    public void onDestroy() {
        // Each request object and the timer are cancelled before super.onDestroy, so late
        // responses and ticks do not reach the destroyed fragment's views.
        cancelTask(saveCustomer);
        cancelTask(mobileCodeByCall);
        cancelTask(validationCode);
        cancelTask(cityLookupApi);
        cancelTask(deliveryApi);
        cancelTask(mobileCodeBySMS);
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }
}
