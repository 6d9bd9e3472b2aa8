/*
 * Collects a new account's full name, password, city and three consent choices for a smart card
 * number passed in through newInstance, then submits them with CreateUser. onCreateView inflates
 * the form, wires the clickable views to onClick, and creates the city lookup whose successful
 * result feeds the city picker. The chosen city is copied into the fragment arguments in onPause
 * and read back in onResume, which also repaints the three check icons from their boolean fields.
 * A successful CreateUser response opens a done dialog whose button restarts the task at
 * LoginActivity; a failed response shows the server message as a warning.
 */
package com.calviza.beIN.ui.register.samrtcard;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.CityLookupApi;
import com.calviza.beIN.api.CreateUser;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.City;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.AccountCreationDoneDialog;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.WebViewDialog;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.subscribe.country.city.SelectCityDialog;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class AccountCreationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key under which newInstance stores the smart card number and onCreate reads it back.
     */
    private static String ARG_SmartCardNO = "samrtcard";

    private TextView createAccountBtn;
    private EditText fullNameEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordeditText;
    private TextView termsBtn;
    private LinearLayout specialOfferNewslettersBtn;
    private ImageView specialOfferNewslettersCheck;
    private LinearLayout specialOfferPromotionsBtn;
    private ImageView specialOfferPromotionsCheck;
    private String mParam1;
    /**
     * Consent state: terms start unchecked and both marketing choices start checked, and onResume
     * paints the check icons from these values rather than leaving the layout's own images.
     */
    private boolean isTermsAgreed = false;
    private boolean isNewslettersAgreed = true;
    private boolean isOfferAndPromotionsAgreed = true;
    private LoadingDialog loadingDialog;
    private String smartCard;
    private LinearLayout agreeTermsBtn;
    private ImageView termsCheck;
    private TextView selectCity;
    /**
     * Stays null until the city lookup succeeds; until then tapping the city field does nothing.
     */
    private ArrayList<City> mCitiesList;
    /**
     * Required for submission; set by the picker callback or restored from the arguments in
     * onResume.
     */
    private City currentSelectedCity;
    /**
     * Arguments key that carries the selected city from onPause to onResume.
     */
    private String ARG_SelectedCity = "select_city";
    private CreateUser createUserApi;
    private CityLookupApi cityLookupApi;

    public AccountCreationFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the smart card number in the arguments bundle, which the fragment framework keeps when
     * the fragment is recreated, so onCreate can read it again.
     */
    public static AccountCreationFragment newInstance(String smartCardNO) {
        AccountCreationFragment fragment = new AccountCreationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SmartCardNO, smartCardNO);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            smartCard = getArguments().getString(ARG_SmartCardNO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_accout, container, false);
        initView(view);
        // Logged each time the view is created, not only once per fragment instance.
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Create_Account_Create_Account);
        getCitiesList();
        return view;
    }


    private void initView(View v) {
        fullNameEditText = (EditText) v.findViewById(R.id.full_name_editText);
        passwordEditText = (EditText) v.findViewById(R.id.password_editText);
        confirmPasswordeditText = (EditText) v.findViewById(R.id.confirm_passwordeditText);
        agreeTermsBtn = (LinearLayout) v.findViewById(R.id.agree_terms_btn);
        termsCheck = (ImageView) v.findViewById(R.id.terms_check);
        termsBtn = (TextView) v.findViewById(R.id.terms_btn);
        // ORs in the underline flag so the TextView's existing paint flags are kept.
        termsBtn.setPaintFlags(termsBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        specialOfferNewslettersBtn = (LinearLayout) v.findViewById(R.id.special_offer_newsletters_btn);
        specialOfferNewslettersCheck = (ImageView) v.findViewById(R.id.special_offer_newsletters_check);
        specialOfferPromotionsBtn = (LinearLayout) v.findViewById(R.id.special_offer_promotions_btn);
        specialOfferPromotionsCheck = (ImageView) v.findViewById(R.id.special_offer_promotions_check);
        selectCity = (TextView) v.findViewById(R.id.city);
        createAccountBtn = (TextView) v.findViewById(R.id.create_account_btn);

        agreeTermsBtn.setOnClickListener(this);
        specialOfferNewslettersBtn.setOnClickListener(this);
        specialOfferPromotionsBtn.setOnClickListener(this);
        createAccountBtn.setOnClickListener(this);
        termsBtn.setOnClickListener(this);
        selectCity.setOnClickListener(this);
    }


    /**
     * Flips the flag and its icon together so the two never disagree; the two methods below follow
     * the same pattern.
     */
    private void changeAgreementTearmsStatus() {
        if (!isTermsAgreed) {
            isTermsAgreed = true;
            termsCheck.setImageResource(R.drawable.checked_ic);
        } else {
            isTermsAgreed = false;
            termsCheck.setImageResource(R.drawable.un_checked_ic);
        }
    }

    private void changeNewslettersStatus() {
        if (!isNewslettersAgreed) {
            isNewslettersAgreed = true;
            specialOfferNewslettersCheck.setImageResource(R.drawable.checked_ic);
        } else {
            isNewslettersAgreed = false;
            specialOfferNewslettersCheck.setImageResource(R.drawable.un_checked_ic);
        }

    }

    private void changeOfferAndPromotionsStatus() {
        if (!isOfferAndPromotionsAgreed) {
            isOfferAndPromotionsAgreed = true;
            specialOfferPromotionsCheck.setImageResource(R.drawable.checked_ic);
        } else {
            isOfferAndPromotionsAgreed = false;
            specialOfferPromotionsCheck.setImageResource(R.drawable.un_checked_ic);
        }

    }


    @Override
    public void onClick(View v) {
        // Matches by reference against the views stored in initView; a click from any other view
        // is ignored.
        if (v == agreeTermsBtn) {
            changeAgreementTearmsStatus();
        } else if (v == specialOfferNewslettersBtn) {
            changeNewslettersStatus();
        } else if (v == specialOfferPromotionsBtn) {
            changeOfferAndPromotionsStatus();
        } else if (v == termsBtn) {
            goToTerms();
        } else if (v == selectCity) {
            selectCityDialog();
        } else if (v == createAccountBtn) {
            createAccount();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getArguments() != null) {
                // Stores the city, even when still null, so onResume can restore it; a stored null
                // makes onResume keep the current value.
                getArguments().putParcelable(ARG_SelectedCity, currentSelectedCity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void goToTerms() {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.terms_conditions);
        WebViewDialog.newInstance().show(getChildFragmentManager(), "getTag");
    }

    /**
     * Opens the picker with the current choice preselected; the callback updates both the label
     * and currentSelectedCity.
     */
    private void selectCityDialog() {
        if (mCitiesList != null) {
            SelectCityDialog.OnBtnClickListener onBtnClickListener = new SelectCityDialog.OnBtnClickListener() {
                @Override
                public void onOKBtnClicked(City selectedCity) {
                    // String concatenation turns a null name into the text "null" instead of
                    // throwing.
                    selectCity.setText("" + selectedCity.getName());
                    currentSelectedCity = selectedCity;
                }
            };
            SelectCityDialog.newInstance(mCitiesList, currentSelectedCity, onBtnClickListener).show(getFragmentManager(), "d");
        }
    }

    private void getCitiesList() {
        cityLookupApi = new CityLookupApi("", smartCard);

        // A null or unsuccessful response leaves mCitiesList null, so selectCityDialog keeps doing
        // nothing.
        cityLookupApi.setOnResponseListener(response -> {
            if (response != null) {
                if (response.isSuccess()) {
                    mCitiesList = response.getData();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Either field can still be null here, for example createUserApi when no valid form was
        // ever submitted.
        cancelTask(createUserApi);
        cancelTask(cityLookupApi);
        super.onDestroy();
    }


    private void createAccount() {
        // When offline no field is validated; only the no-connection handler runs.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String fullName = fullNameEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            String confirmPassword = confirmPasswordeditText.getText().toString();
            // The three consent choices are sent as the strings "1" or "0".
            String newsletters = isNewslettersAgreed ? "1" : "0";
            String promotion = isOfferAndPromotionsAgreed ? "1" : "0";
            String terms = isTermsAgreed ? "1" : "0";
            // All checks must pass to submit; otherwise the chain below reports only the first
            // failure, and mismatch is checked before strength, so password "abc1" with confirm
            // "abc2" shows the mismatch message whether or not "abc1" is strong.
            if (!fullName.isEmpty() && !password.isEmpty() && !confirmPassword.isEmpty() && StaticMethods.isStrongPassword(password) && password.equals(confirmPassword) && currentSelectedCity != null && isTermsAgreed) {
                // The loader goes up before the request is built so stopLoading in
                // createAccountResponse has a dialog to dismiss.
                startLoading();

                // The city is sent by its ID, not by its displayed name.
                createUserApi = new CreateUser(smartCard, fullName, password, confirmPassword, newsletters, promotion, terms, currentSelectedCity.getID());
                createUserApi.setOnResponseListener(response -> createAccountResponse(response));
            } else if (fullName.isEmpty()) {
                showWarningMessage(getString(R.string.ur_nae_));
            } else if (password.isEmpty()) {
                showWarningMessage(getString(R.string.enter_pass_1));
            } else if (confirmPassword.isEmpty()) {
                showWarningMessage(getString(R.string.enter_pass_2));
            } else if (currentSelectedCity == null) {
                showWarningMessage(getString(R.string.city_empty_msg));
            } else if (!password.equals(confirmPassword)) {
                showWarningMessage(getString(R.string.not_matched_pass));
            } else if (!StaticMethods.isStrongPassword(password)) {
                showWarningMessage(getString(R.string.password_policy_msg));
            } else if (!isTermsAgreed) {
                showWarningMessage(getString(R.string.agree_txt));
            }
        } else {
            noInternetConnection();
        }
    }

    private void createAccountResponse(BaseResponse<Void> response) {
        try {
            // The loader is dismissed before the result is checked, so it closes on success,
            // failure and a null response alike; a null response only closes it.
            stopLoading();
            if (response != null) {
                if (response.isSuccess()) {
                    AccountCreationDoneDialog.newInstance(getString(R.string.sign_in), new AccountCreationDoneDialog.OnBtnClickListener() {
                        @Override
                        public void onDoneBtnClick() {
                            goToSignIN();
                        }
                    }).show(getParentFragmentManager(), "s");
                } else {
                    showWarningMessage(response.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the current task and starts LoginActivity as its new root, passing the entered full
     * name under the username key and asking it to open its login dialog.
     */
    private void goToSignIN() {
        String fullName = fullNameEditText.getText().toString();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(LoginActivity.TAG_username, fullName);
        intent.putExtra(LoginActivity.TAG_Open_Login_Dialog, true);
        startActivity(intent);
    }


    /**
     * Each call makes a new dialog and overwrites the field, so stopLoading dismisses only the
     * latest one.
     */
    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
    }

    private void stopLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restores the city saved in onPause and shows its name in the city field.
            if (getArguments() != null && getArguments().getParcelable(ARG_SelectedCity) != null) {
                currentSelectedCity = getArguments().getParcelable(ARG_SelectedCity);
                selectCity.setText("" + currentSelectedCity.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Re-applies the icons because the view may be rebuilt with the layout's default images
        // while the boolean fields keep their values.
        if (!isTermsAgreed) {
            termsCheck.setImageResource(R.drawable.un_checked_ic);
        } else {
            termsCheck.setImageResource(R.drawable.checked_ic);
        }

        if (!isNewslettersAgreed) {
            specialOfferNewslettersCheck.setImageResource(R.drawable.un_checked_ic);
        } else {
            specialOfferNewslettersCheck.setImageResource(R.drawable.checked_ic);
        }

        if (!isOfferAndPromotionsAgreed) {
            specialOfferPromotionsCheck.setImageResource(R.drawable.un_checked_ic);
        } else {
            specialOfferPromotionsCheck.setImageResource(R.drawable.checked_ic);
        }

    }
}
