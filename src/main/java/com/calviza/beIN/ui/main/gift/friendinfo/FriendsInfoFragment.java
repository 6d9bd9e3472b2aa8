/*
 * Collects a gift recipient's first and last name, mobile number, email and country, checks them
 * on the device, sends them to server validation, and on success moves to the gift summary screen.
 * The argument bundle carries the gift, the country list and, optionally, data entered before.
 * onCreate unpacks these. onCreateView binds the views, then draws the default country, the terms
 * tick and any earlier data, in that order. The fields currentCountry and isTermsAgreed are
 * changed by the country dialog and by clicks, and goToNext reads them when it builds the
 * CreateGiftData.
 */
package com.calviza.beIN.ui.main.gift.friendinfo;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.v2.ValidateGiftApi;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.CreateGiftData;
import com.calviza.beIN.beans.Gift;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.WebViewDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.gift.summary.GiftSummaryFragment;
import com.calviza.beIN.ui.subscribe.country.dialog.SelectCountryDialog;
import com.calviza.beIN.ui.subscribe.navbar.gift.NavBarFragmentForGift;
import com.calviza.beIN.ui.subscribe.navbar.gift.NavItemGifts;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class FriendsInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back; both must use the same keys.
     */
    private static String ARG_Gift = "currentGift";
    private static String ARG_Country = "ARG_Country";
    private static String ARG_GiftDataForUpdate = "GiftDataForUpdate";

    private TextView backBtn, nextBtn, title, termsBtn;
    private LinearLayout agreeTermsBtn, selectCountry;
    private ImageView countryIm, confirm_countryIm, termsCheck;
    private TextView countryTv, confirm_countryTv;
    private TextView countryCodeTv, confirm_countryCodeTv;
    private EditText firstNameEditText, lastNameEditText, emailEditText, confirmEmailEditText, phoneEt, confirm_phoneEt;
    private FrameLayout phoneContainer;

    private LoadingDialog loadingDialog;

    private ArrayList<CountryLookupItem> currentCountryList;

    private Gift currentGift;
    private CountryLookupItem currentCountry;
    private boolean isTermsAgreed;
    private CreateGiftData giftDataForUpdate;

    public FriendsInfoFragment() {
        // Required empty public constructor
    }

    /**
     * giftData may be null for a fresh form. When it is non-null, initViewWithData fills the
     * fields from it and finds its country again.
     */
    public static FriendsInfoFragment newInstance(Gift currentGift, CreateGiftData giftData, ArrayList<CountryLookupItem> currentCountryList) {
        FriendsInfoFragment fragment = new FriendsInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_Gift, currentGift);
        args.putParcelableArrayList(ARG_Country, currentCountryList);
        args.putParcelable(ARG_GiftDataForUpdate, giftData);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentGift = getArguments().getParcelable(ARG_Gift);
            currentCountryList = getArguments().getParcelableArrayList(ARG_Country);
            // The first country in the list is the default selection. If the list is null or
            // empty, currentCountry stays null and initCountryCodesLookup leaves the country views
            // as the layout drew them.
            if (currentCountryList != null && !currentCountryList.isEmpty()){
                currentCountry = currentCountryList.get(0);
            }
            giftDataForUpdate = getArguments().getParcelable(ARG_GiftDataForUpdate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_friends_info, container, false);

        initView(view);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Gift_Friend_Information);

        NavBarFragmentForGift fragmentForGift = (NavBarFragmentForGift) getChildFragmentManager().findFragmentById(R.id.NavBarFragmentForGift);
        if (fragmentForGift != null) {
            fragmentForGift.setCurrentSelectedView(NavItemGifts.FriendInformation);
        }

        // The default country and an unticked box are drawn first, so that initViewWithData can
        // then overwrite both with earlier data.
        initAgreementTearms();
        initCountryCodesLookup();

        initViewWithData();


        return view;
    }

    private void dummyData() {
        CreateGiftData data = new CreateGiftData();
        data.setFirstName("fullName");
        data.setLastName("lastName");
        data.setMobile("mobile");
        data.setGiftId(currentGift.getId());
        if (currentCountry != null) {
            data.setPhoneCode(currentCountry.getPhoneCode() != null ? currentCountry.getPhoneCode() : currentCountry.getName());
        }
        data.setEmail("email");
        data.setConfirmEmail("email");
        goToGiftSummaryFragment(data);

    }

    /**
     * Shows the selected country's name and phone code in both the main row and the confirmation
     * row, then their flag, so the two rows always show the same country.
     */
    private void initCountryCodesLookup() {
        if (currentCountry == null) {
            return;
        }
        countryTv.setText("" + currentCountry.getName());
        confirm_countryTv.setText("" + currentCountry.getName());

        countryCodeTv.setText("" + currentCountry.getPhoneCode());
        confirm_countryCodeTv.setText("" + currentCountry.getPhoneCode());
        initFlag();
    }

    private void initFlag() {
        if (currentCountry != null) {
            // flag images are mipmaps named after the country, lower case with underscores
            String flag = currentCountry.getName().toLowerCase()
                    .trim()
                    .replace(" ", "_");
            // getIdentifier takes the whole "package:type/name" string here, so its separate type
            // and package arguments are null. For example, " United States " becomes "united
            // states" after lowering and trimming, then "united_states".
            int drawableId = getResources().getIdentifier("com.calviza.beIN:mipmap/" + flag, null, null);
            countryIm.setImageResource(drawableId);
            confirm_countryIm.setImageResource(drawableId);
        }
    }

    private void initView(View view) {
        title = (TextView) view.findViewById(R.id.textView);
        backBtn = (TextView) view.findViewById(R.id.back_btn);
        nextBtn = (TextView) view.findViewById(R.id.next);
        nextBtn.setText(R.string.save_continue);
        nextBtn.setEnabled(true);

        agreeTermsBtn = (LinearLayout) view.findViewById(R.id.agree_terms_btn);
        termsCheck = (ImageView) view.findViewById(R.id.terms_check);

        title.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        agreeTermsBtn.setOnClickListener(this);


        firstNameEditText = (EditText) view.findViewById(R.id.full_name_editText);
        lastNameEditText = (EditText) view.findViewById(R.id.last_name_editText);
        // The later setInputType call on the last name replaces this one, so the last name field
        // ends up with sentence capitalisation rather than word capitalisation.
        firstNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

        phoneContainer = (FrameLayout) view.findViewById(R.id.phone_container);
        countryTv = (TextView) view.findViewById(R.id.country_tv);
        confirm_countryTv = (TextView) view.findViewById(R.id.confirm_country_tv);
        countryIm = (ImageView) view.findViewById(R.id.country_im);
        confirm_countryIm = (ImageView) view.findViewById(R.id.confirm_country_im);

        countryCodeTv = (TextView) view.findViewById(R.id.country_code_tv);
        confirm_countryCodeTv = (TextView) view.findViewById(R.id.confirm_country_code_tv);

        phoneEt = (EditText) view.findViewById(R.id.phone_et);
        confirm_phoneEt = (EditText) view.findViewById(R.id.confirm_phone_et);


        selectCountry = (LinearLayout) view.findViewById(R.id.select_country);
        selectCountry.setOnClickListener(this);


        emailEditText = (EditText) view.findViewById(R.id.email_editText);
        confirmEmailEditText = (EditText) view.findViewById(R.id.confirm_email_editText);

        termsBtn = (TextView) view.findViewById(R.id.terms_btn);
        termsBtn.setOnClickListener(this);
        // OR-ing keeps the view's existing paint flags and adds the underline.
        termsBtn.setPaintFlags(termsBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }


    /**
     * Only redraws the tick from isTermsAgreed without changing the flag, so it is safe to call
     * after the flag has been set elsewhere.
     */
    private void initAgreementTearms() {
        if (isTermsAgreed) {
            termsCheck.setImageResource(R.drawable.checked_ic);
        } else {
            termsCheck.setImageResource(R.drawable.un_checked_ic);
        }
    }

    /**
     * Flips the flag and its icon together, so the tick on screen always matches what goToNext
     * checks.
     */
    private void changeAgreementTearms() {
        if (!isTermsAgreed) {
            isTermsAgreed = true;
            termsCheck.setImageResource(R.drawable.checked_ic);
        } else {
            isTermsAgreed = false;
            termsCheck.setImageResource(R.drawable.un_checked_ic);

        }
    }

    private void goToTermsWebView() {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.terms_conditions);
        WebViewDialog.newInstance().show(getChildFragmentManager(), "getTag");
    }

    private void goToGiftSummaryFragment(CreateGiftData data) {
        switchContent(GiftSummaryFragment.newInstance(currentGift, data), MainActivity.containerId, true);
    }


    /**
     * The loading dialog is shown before the request and dismissed as soon as the listener runs. A
     * null response therefore only closes the dialog; a failed one shows the server's message; a
     * successful one passes the same data object on to the summary screen.
     */
    private void validateGift(CreateGiftData data) {
        startLoadingDialog();
        new ValidateGiftApi(data).setOnResponseListener(response -> {
            stopLoadingDialog();
            if (response != null) {
                if (response.isSuccess()) {
                    goToGiftSummaryFragment(data);
                } else {
                    showWarningMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * Each call creates a new dialog and replaces the stored reference, so stopLoadingDialog
     * dismisses only the most recent one.
     */
    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(), "loading");
    }

    private void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity against the stored references, so only views registered
        // in initView reach a branch.
        if (view == agreeTermsBtn) {
            changeAgreementTearms();
        } else if (view == termsBtn) {
            goToTermsWebView();
        } else if (view == title) {
            // The title acts as a back button only when isLandscapeTablet from the base class is
            // true; otherwise tapping it does nothing.
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (view == backBtn) {
            getActivity().onBackPressed();
        } else if (view == selectCountry) {
            CountryLookupDialog();
        } else if (view == nextBtn) {
            goToNext();
        }
    }


    private void CountryLookupDialog() {
        // The chosen item replaces currentCountry, and the name, code and flag are redrawn. The
        // current selection is passed to the dialog so it can show what is already chosen.
        SelectCountryDialog.OnBtnClickListener listener = selectedItem -> {
            currentCountry = selectedItem;
            initCountryCodesLookup();
        };

        SelectCountryDialog.newInstance("Select Recipient Country", currentCountryList, currentCountry, listener).show(getChildFragmentManager(), "tag");

    }

    private void initViewWithData() {
        if (giftDataForUpdate != null) {
            // The mobile confirmation field is not filled here, so the user has to type the number
            // again before goToNext passes.
            firstNameEditText.setText("" + giftDataForUpdate.getFirstName());
            lastNameEditText.setText("" + giftDataForUpdate.getLastName());
            emailEditText.setText("" + giftDataForUpdate.getEmail());
            confirmEmailEditText.setText("" + giftDataForUpdate.getConfirmEmail());
            phoneEt.setText("" + giftDataForUpdate.getMobile());
            // The recipient country is found again by the phone code that was sent for it.
            for (CountryLookupItem country : currentCountryList) {
                // The fallback to the name matches the one used in goToNext when the data was
                // built. For example, a country with no phone code and the name "X" was sent with
                // phone code "X" and is matched here by that name. If nothing matches, the default
                // first country stays selected.
                String phoneCode = country.getPhoneCode() != null ? country.getPhoneCode() : country.getName();
                if (phoneCode.equals(giftDataForUpdate.getPhoneCode())) {
                    currentCountry = country;
                    initCountryCodesLookup();
                    break;
                }
            }

            // Earlier data marks the terms as agreed, and the tick is redrawn to match.
            isTermsAgreed = true;
            initAgreementTearms();


        }
    }

    private void goToNext() {
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String confirmEmail = confirmEmailEditText.getText().toString();
        String mobile = phoneEt.getText().toString();
        String mobileConfirm = confirm_phoneEt.getText().toString();
        if (!firstName.isEmpty()
                && !lastName.isEmpty()
                && !mobile.isEmpty()
                && !mobileConfirm.isEmpty() && mobileConfirm.equals(mobile)
                && !email.isEmpty() && StaticMethods.isValidEmail(email)
                && !confirmEmail.isEmpty() && StaticMethods.isValidEmail(confirmEmail) && confirmEmail.equals(email)
                && isTermsAgreed) {
            CreateGiftData data = new CreateGiftData();
            data.setFirstName(firstName);
            data.setLastName(lastName);
            data.setMobile(mobile);
            data.setGiftId(currentGift.getId());
            // With no country selected, no phone code is set. A country without a phone code sends
            // its name instead, and initViewWithData relies on this when it matches the country
            // again.
            if (currentCountry != null) {
                data.setPhoneCode(currentCountry.getPhoneCode() != null ? currentCountry.getPhoneCode() : currentCountry.getName());
            }
            data.setEmail(email);
            data.setConfirmEmail(confirmEmail);

            // Only the first mobile value is sent; the confirmation is used just for the match
            // check above.
            validateGift(data);
        } else if (firstName.isEmpty()) {
            showWarningMessage("Please enter the recipient first name.");
        } else if (lastName.isEmpty()) {
            showWarningMessage("Please enter the recipient last name.");
        } else if (mobile.isEmpty()) {
            showWarningMessage("Please enter the recipient mobile number.");
        } else if (mobileConfirm.isEmpty()) {
            showWarningMessage("Please confirm the recipient mobile number.");
        } else if (!mobileConfirm.equals(mobile)) {
            showWarningMessage("Mobile numbers do not match. Please enter the recipient mobile again.");
        } else if (email.isEmpty()) {
            showWarningMessage("Please enter the recipient email address.");
        } else if (!StaticMethods.isValidEmail(email)) {
            showWarningMessage("The format of the email address is incorrect. Please check and try again.");
        } else if (confirmEmail.isEmpty()) {
            showWarningMessage("Please confirm the recipient email address.");
        } else if (!confirmEmail.equals(email)) {
            showWarningMessage("Emails do not match. Please enter the recipient email again.");
        } else if (!isTermsAgreed) {
            showWarningMessage("Before you can proceed you must\ntick the box below to confirm you have read and accept beIN terms & conditions.");

        }
    }
}
