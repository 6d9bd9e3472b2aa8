/*
 * Collects a display name, a password with its confirmation and three consent toggles, validates
 * them, and sends them with the enkm from the fragment arguments as a CreateAccountData request.
 * Every click goes through onClick: the toggle methods flip a boolean and swap its check icon, and
 * onResume repaints all three icons from those booleans so a rebuilt view matches the stored
 * state. On submit, createAccount shows a loading dialog, builds the CreateAccount request and
 * attaches a listener. createAccountResponse closes the loader and, on success, shows a done
 * dialog whose action opens LoginActivity in a fresh task with the submitted name. onDestroy hands
 * the pending request to cancelTask.
 */
package com.calviza.beIN.ui.register.account;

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
import com.calviza.beIN.api.v2.CreateAccount;
import com.calviza.beIN.api.v2.CreateAccountData;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.AccountCreationDoneDialog;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.WebViewDialog;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

public class CreateAccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key under which newInstance stores the enkm and onCreate reads it back, so both sides must
     * use this same key.
     */
    private static String ARG_Enkm = "enkm";
    private String enkm;
    private String mParam1;

    private EditText fullNameEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordeditText;
    private TextView termsBtn;
    private LinearLayout agreeTermsBtn;
    private ImageView termsCheck;
    /**
     * Terms start unagreed while newsletters and promotions start agreed; onResume paints the
     * icons from these values, so the first icons shown follow these defaults.
     */
    private boolean isTermsAgreed = false;
    private LinearLayout specialOfferNewslettersBtn;
    private ImageView specialOfferNewslettersCheck;

    private boolean isNewslettersAgreed = true;
    private LinearLayout specialOfferPromotionsBtn;
    private ImageView specialOfferPromotionsCheck;

    private boolean isOfferAndPromotionsAgreed = true;
    private TextView createAccountBtn;
    private LoadingDialog loadingDialog;
    private String ARG_SelectedCity = "select_city";


    /**
     * The enkm goes into the arguments bundle, which the fragment manager keeps when the fragment
     * is recreated, unlike the plain field set by initData.
     */
    public static CreateAccountFragment newInstance(String enkm) {
        CreateAccountFragment fragment = new CreateAccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Enkm, enkm);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Sets the field directly; if arguments exist, a later onCreate overwrites it with the
     * argument value, which is null when the key is absent.
     */
    public void initData(String enkm) {
        this.enkm = enkm;
    }

    private CreateAccount createUserApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            enkm = getArguments().getString(ARG_Enkm);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parent = inflater.inflate(R.layout.fragment_create_accout_without_card, container, false);
        initView(parent);

        // Logged on each view creation, so a view rebuilt after returning from the back stack logs
        // the page again.
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Create_Account_Page);


        return parent;
    }

    private void initView(View parent) {
        fullNameEditText = parent.findViewById(R.id.full_name_editText);
        passwordEditText = parent.findViewById(R.id.password_editText);
        confirmPasswordeditText = parent.findViewById(R.id.confirm_passwordeditText);

        //agrees
        agreeTermsBtn = parent.findViewById(R.id.agree_terms_btn);
        termsCheck = parent.findViewById(R.id.terms_check);
        termsBtn = parent.findViewById(R.id.terms_btn);
        // ORs the underline flag into the existing paint flags so flags already set are kept.
        termsBtn.setPaintFlags(termsBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        specialOfferNewslettersBtn = parent.findViewById(R.id.special_offer_newsletters_btn);
        specialOfferNewslettersCheck = parent.findViewById(R.id.special_offer_newsletters_check);

        specialOfferPromotionsBtn = parent.findViewById(R.id.special_offer_promotions_btn);
        specialOfferPromotionsCheck = parent.findViewById(R.id.special_offer_promotions_check);

        createAccountBtn = parent.findViewById(R.id.create_account_btn);

        // All five views share one listener, and onClick tells them apart by reference.
        agreeTermsBtn.setOnClickListener(this);
        specialOfferNewslettersBtn.setOnClickListener(this);
        specialOfferPromotionsBtn.setOnClickListener(this);
        createAccountBtn.setOnClickListener(this);
        termsBtn.setOnClickListener(this);
    }

    /**
     * Flips the flag and shows the matching icon, e.g. false becomes true and termsCheck shows
     * checked_ic; a second tap reverts both.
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
    public void onClick(View view) {

        // Compares view identity against the fields filled in initView, so it depends on initView
        // having run.
        if (view == agreeTermsBtn) {
            changeAgreementTearmsStatus();
        } else if (view == specialOfferNewslettersBtn) {
            changeNewslettersStatus();
        } else if (view == specialOfferPromotionsBtn) {
            changeOfferAndPromotionsStatus();
        } else if (view == termsBtn) {
            goToTerms();
        } else if (view == createAccountBtn) {
            createAccount();
        }
    }

    private void goToTerms() {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.terms_conditions);
        WebViewDialog.newInstance().show(getChildFragmentManager(), "getTag");
    }

    @Override
    public void onDestroy() {
        // createUserApi is still null here unless a submit passed validation.
        cancelTask(createUserApi);
        super.onDestroy();
    }

    private void createAccount() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String fullName = fullNameEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            String confirm_password = confirmPasswordeditText.getText().toString();

            // Consents are sent as "1" or "0"; e.g. newsletters left at its default true sends
            // "1".
            String newsletters = isNewslettersAgreed ? "1" : "0";
            String promotion = isOfferAndPromotionsAgreed ? "1" : "0";
            String terms = isTermsAgreed ? "1" : "0";
            // Because isTermsAgreed is required here, any request that is sent always carries
            // terms "1".
            if (!fullName.isEmpty() && !password.isEmpty() && !confirm_password.isEmpty() &&
                    StaticMethods.isStrongPassword(password) && password.equals(confirm_password) && isTermsAgreed) {
                startLoading();
                CreateAccountData createAccountData = new CreateAccountData();
                createAccountData.setEnkm(enkm);
                createAccountData.setPassword(password);
                createAccountData.setNewsLetter(newsletters);
                createAccountData.setSpecialOffers(promotion);
                createAccountData.setTermsConditions(terms);
                createAccountData.setUsername(fullName);
                createAccountData.setConfirmPassword(confirm_password);


                createUserApi = new CreateAccount(createAccountData);
                // The lambda captures fullName, so the sign-in screen gets the name that was
                // submitted even if the field is edited afterwards.
                createUserApi.setOnResponseListener(response -> createAccountResponse(response, fullName));
            } else if (fullName.isEmpty()) {
                showWarningMessage(getString(R.string.ur_nae_));

            } else if (password.isEmpty()) {
                showWarningMessage(getString(R.string.enter_pass_1));

            } else if (confirm_password.isEmpty()) {
                showWarningMessage(getString(R.string.enter_pass_2));

            } else if (!password.equals(confirm_password)) {
                showWarningMessage(getString(R.string.not_matched_pass));

            } else if (!StaticMethods.isStrongPassword(password)) {
                showWarningMessage(getString(R.string.password_policy_msg));

            } else if (!isTermsAgreed) {
                showWarningMessage(getString(R.string.agree_txt));

            }


        } else {
            // Without a connection nothing is validated or sent.
            noInternetConnection();
        }

    }


    /**
     * The loader is closed before anything else so it goes away on every response; a null response
     * closes it and shows nothing.
     */
    private void createAccountResponse(BaseResponse<Void> response, String fullName) {
        try {
            stopLoading();
            if (response != null) {
                if (response.isSuccess()) {
                    AccountCreationDoneDialog.newInstance(getString(R.string.sign_in), () -> {
                        goToSignIN(fullName);
                    }).show(getChildFragmentManager(), "s");

                } else {
                    showWarningMessage(response.getMessage());
                }
            }
        } catch (Exception e) {
            // Any exception while showing the dialog or message is printed and swallowed.
            e.printStackTrace();

        }
    }


    private void goToSignIN(String fullName) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // CLEAR_TASK with NEW_TASK clears the current task so LoginActivity becomes its root and
        // Back cannot return to registration.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the flag and the submitted name under LoginActivity's own keys.
        intent.putExtra(LoginActivity.TAG_Open_Login_Dialog, true);
        intent.putExtra(LoginActivity.TAG_username, fullName);

        startActivity(intent);


    }

    /**
     * Each call makes a new dialog and overwrites the reference, so stopLoading only dismisses the
     * most recent one.
     */
    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(), "loading");
    }

    private void stopLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();

    }


    @Override
    public void onResume() {
        super.onResume();

        // A re-inflated layout starts with its default icons, so each check is repainted from its
        // stored flag.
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
