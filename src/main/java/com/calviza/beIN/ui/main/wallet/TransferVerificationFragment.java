/*
 * Runs the verification step of a wallet transfer. The user proves the phone number, then the
 * email, then a smart card, each with a six-digit code, and then returns to
 * WalletTransferFragment. onCreate restores the transfer values, and onCreateView builds the views
 * and loads account info into the phone and email fields. Each send button reaches verifyRequest;
 * the phone send goes through reCAPTCHA first. A successful send stores batchId and identifier,
 * reveals that step's code field and wires it so a full six-digit entry calls verifyCode. A
 * successful check unlocks the next send, and the card check ends in showConfirmation.
 */
package com.calviza.beIN.ui.main.wallet;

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
import androidx.fragment.app.FragmentTransaction;

import com.calviza.beIN.R;
import com.calviza.beIN.api.GetAccountInfo;
import com.calviza.beIN.api.SendCodeNoRenew;
import com.calviza.beIN.api.VerifyCodeRenew;
import com.calviza.beIN.api.v2.WalletTransferApi;
import com.calviza.beIN.beans.AccountInfoResponse;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.UserSubscriptionsItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.CaptchaDevice;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.base.VerifyReCaptcha;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.hololo.library.otpview.OTPView;

import java.util.ArrayList;

/**
 * Carries the transfer values only to hand them back to WalletTransferFragment, and shares
 * batchId, identifier and SmartCardID between the send, check and transfer requests.
 */
public class TransferVerificationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads for the four transfer values.
     */
    private static final String USER_WALLET = "USER_WALLET";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_MESSAGE = "USER_MESSAGE";
    private static final String TRANSFER_AMOUNT = "TRANSFER_AMOUNT";
    /**
     * The "" defaults survive only when there is no arguments bundle; a missing key makes
     * getString return null, and later "" + concatenation turns that into the text "null".
     */
    private String userName = "";
    private String userMessage = "";
    private String transferAmount = "";
    /**
     * Id of the card that is sent with every code send, code check and transfer; initView sets it
     * from the first stored subscription and selectCardDialog replaces it.
     */
    private String SmartCardID = "";
    /**
     * Empty until a code send succeeds; every successful send overwrites it with the returned
     * batch ID.
     */
    private String batchId = "";
    /**
     * Returned by each successful send and passed with the typed code to verifyCode.
     */
    private String identifier = "";

    /**
     * Not used on this screen beyond being passed back to WalletTransferFragment.
     */
    private long userWallet;
    private LinearLayout cancelBtn;
    private TextView etSmartCardNo;
    private EditText etPhoneNo;
    private EditText etEmail;
    /**
     * Replaced in initView by the stored subscriptions, which may be null; selectCardDialog then
     * does nothing.
     */
    ArrayList<UserSubscriptionsItem> subscriptions = new ArrayList<>();
    private ImageView countryFlag;
    private ImageView numberVerifiedImage;
    private ImageView emailVerifiedImage;
    private OTPView phoneOptView;
    private OTPView emailOtpView;
    private OTPView cardOtpView;
    private TextView bnVerifyNo;
    private TextView bnVerifyEmail;
    private TextView bnSendSmartCardCode;
    private TextView bnVerifySmartCard;
    private TextView bnSendEmailCode;
    private TextView bnSendPhoneCode;
    private LinearLayout phoneNumberContainer;
    private LinearLayout emailOtpContainer;
    private LinearLayout smartCardContainer;
    private LoadingViewHolder loadingViewHolder;
    private GetAccountInfo accountInfo;
    private LinearLayout dataContain;
    private LoadingDialog loadingDialog;
    /**
     * Preselected entry for the card dialog; null when no subscription is stored.
     */
    private UserSubscriptionsItem currentSelectedCard;
    private LinearLayout email_container;
    private LinearLayout smart_card_container;
    ScrollView containLayout;

    public TransferVerificationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TransferVerificationFragment.
     */
    public static TransferVerificationFragment newInstance(long userWallet, String userName, String message, String transferAmount) {
        TransferVerificationFragment fragment = new TransferVerificationFragment();
        Bundle args = new Bundle();
        args.putLong(USER_WALLET, userWallet);
        args.putString(USER_NAME, userName);
        args.putString(USER_MESSAGE, message);
        args.putString(TRANSFER_AMOUNT, transferAmount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userWallet = getArguments().getLong(USER_WALLET);
            userName = getArguments().getString(USER_NAME);
            userMessage = getArguments().getString(USER_MESSAGE);
            transferAmount = getArguments().getString(TRANSFER_AMOUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_transfer_verification, container, false);
        // initView must run first because the account response writes into etPhoneNo, etEmail and
        // countryFlag.
        initView(view);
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
        containLayout=view.findViewById(R.id.containLayout);
        // Only these four views reach onClick; the verify buttons get no click listener here,
        // because a code is checked as soon as six digits are typed.
        cancelBtn.setOnClickListener(this);
        bnSendPhoneCode.setOnClickListener(this);
        bnSendEmailCode.setOnClickListener(this);
        bnSendSmartCardCode.setOnClickListener(this);
        // The holder shows the no-data and error messages over dataContain.
        loadingViewHolder = new LoadingViewHolder(dataContain);

        subscriptions = LocalStorageManager.getInstance()
                .getUserSubscriptions(getActivity());
        // Defaults to the first stored card; with two stored cards, the first one is shown until
        // the user picks another.
        currentSelectedCard = (subscriptions != null && !subscriptions.isEmpty()) ? subscriptions.get(0) : null;
        if (currentSelectedCard != null) {
            etSmartCardNo.setText("" + currentSelectedCard.getSmartCardNumber());
            SmartCardID = "" + currentSelectedCard.getSmartCardId();
        }
        // Tapping the card field opens the picker; verifyRequest turns the field's clickability
        // off and on around the card send.
        etSmartCardNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectCardDialog();
            }
        });
    }

    private void getAccountData() {
        // With no connection, no loading dialog is shown and the phone and email fields stay
        // empty.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            showLoading();
            accountInfo = new GetAccountInfo();
            // Only a non-null response reaches handleAccountDataResponse, which is also where the
            // loading dialog closes.
            accountInfo.setOnResponseListener(response -> {
                if (response != null) {
                    handleAccountDataResponse(response);
                }
            });
        } else {
            noInternetConnection();
        }
    }

    private void handleAccountDataResponse(BaseResponse<AccountInfoResponse> response) {
        // Dismisses first so the dialog closes on success, on missing data and on error alike.
        stopLoading();
        if (response.isSuccess()) {
            AccountInfoResponse data = response.getData();
            if (data != null) {
                // "" + avoids a null text; a null email or mobile shows as "null".
                String newEmail = "" + data.getEmail();
                String newMobile = "" + data.getMobile();
                etPhoneNo.setText(newMobile);
                etEmail.setText(newEmail);
                // A flag failure must not undo the filled fields; a null country name, for
                // example, throws inside initFlag and only the flag is skipped.
                try {
                    initFlag(data.getCountryName());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                String name = getString(R.string.account_details);
                // The no-data text is formatted with the account details label.
                String noData = String.format(getString(R.string.no_data), name);
                loadingViewHolder.showMessage(noData);
            }
        } else {
            // The message appears in the holder in both branches; an invalid token goes to
            // onInvalidToken instead of the warning.
            loadingViewHolder.showMessage(response.getMessage());
            if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else
                showWarningMessage(response.getMessage());
        }
    }

    private void showLoading() {
        // Each call creates a new dialog and the field keeps only the latest one, which is the one
        // stopLoading dismisses.
        loadingDialog = LoadingDialog.newInstance();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.commitAllowingStateLoss();
        loadingDialog.show(fm, "mLoding");
    }

    private void stopLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Builds a mipmap name from the country: "United Arab Emirates" becomes "united arab emirates"
     * and then "united_arab_emirates". Only spaces are replaced, so other characters stay in the
     * name.
     */
    private void initFlag(String countryName) throws Exception {
        countryName = countryName.toLowerCase();
        countryName = countryName.trim().replace(" ", "_");
        // The fully qualified "package:type/entry" form lets the type and package arguments be
        // null; getIdentifier returns 0 when no such resource exists.
        int res = getResources().getIdentifier("com.calviza.beIN:mipmap/" + countryName, null, null);
        countryFlag.setImageResource(res);
    }

    @Override
    public void onClick(View view) {
        // Compares by reference against the stored views.
        if (view == cancelBtn) {
            // Returns to the transfer form with the current values and false, where
            // showConfirmation passes true.
            switchContent(WalletTransferFragment.newInstance(userWallet, "" + transferAmount, "" + batchId, "" + SmartCardID, "" + userName,
                    "" + userMessage, false), MainActivity.containerId, false);
        } else if (view == bnSendPhoneCode) {
            // The phone send waits for reCAPTCHA; the loading dialog appears only after it
            // succeeds.
            runReCaptcha();

        } else if (view == bnSendEmailCode) {
            showLoading();
            // Email and card sends pass the current batch ID. The phone send passes "" instead,
            // and each successful send replaces batchId with the returned batch ID.
            verifyRequest("", "2", batchId, SmartCardID);
        } else if (view == bnSendSmartCardCode) {
            // Locks the card choice while the card code is sent; the failure branch of
            // verifyRequest makes the field clickable again.
            etSmartCardNo.setClickable(false);
            showLoading();
            verifyRequest("", "3", batchId, SmartCardID);

        }
    }


    private void runReCaptcha() {
        VerifyReCaptcha.verifyRecaptcha(getActivity(), new VerifyReCaptcha.VerifyReCaptchaListener() {
            @Override
            public void onSuccess(String userResponseToken, CaptchaDevice captchaDevice) {
                // The phone send is the only one that carries the reCAPTCHA token, and its batch
                // ID is empty.
                verifyRequest(userResponseToken, "1", "", SmartCardID);
                showLoading();
            }

            @Override
            public void onFailed(String errorReCaptcha) {
                showWarningMessage(errorReCaptcha);

            }
        });
    }

    /**
     * Sends a verification code for accType "1", "2" or "3". The parameters shadow the fields
     * batchId and SmartCardID, so the listener uses this.batchId to update the field.
     */
    private void verifyRequest(String userResponseToken, String accType, String batchId, String SmartCardID) {
        // Hides the keyboard before the request so it does not cover the result dialog.
        hideKeyboard(getActivity());
        SendCodeNoRenew request = new SendCodeNoRenew(
                "" + userResponseToken,
                accType,
                SmartCardID,
                "" + batchId,
                "5");

        // Closes the loading dialog first and ignores a null response; any exception in the
        // handler is printed, not rethrown.
        request.setOnResponseListener(response -> {
            try {
                stopLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        // Every successful send, whatever its type, disables the phone send
                        // button.
                        bnSendPhoneCode.setEnabled(false);
                        bnSendPhoneCode.setBackgroundResource(R.drawable.disable_btn);
                        // Later email and card sends, and every verifyCode call, read this stored
                        // value. For example, if the phone send returns batch B1, the email send
                        // then passes B1.
                        this.batchId = response.getData().getBatchId();
                        identifier = response.getData().getIdentifier();
                        LocalStorageManager.getInstance().saveWalletBatchID("" + this.batchId);

                        // accType decides which confirmation is shown and which code field is
                        // revealed and wired.
                        if (accType.equals("1")) {
                            String message = getString(R.string.send_phone_code);
                            showMessage(getString(R.string.success_title), message);
                            showVerifyNumberContainer();
                            initOPT(phoneOptView, bnVerifyNo, "1");
                        } else if (accType.equals("2")) {
                            bnSendEmailCode.setEnabled(false);
                            bnSendEmailCode.setBackgroundResource(R.drawable.disable_btn);
                            String message = getString(R.string.send_email_with_the_code);
                            showMessage(getString(R.string.success_title), message);
                            emailOtpContainer.setVisibility(View.VISIBLE);
                            initEmailOPT(emailOtpView, bnVerifyEmail, "2");

                        } else if (accType.equals("3")) {
                            bnSendSmartCardCode.setEnabled(false);
                            bnSendSmartCardCode.setBackgroundResource(R.drawable.disable_btn);
                            String message = getString(R.string.smart_card_code_was_sent);
                            showMessage(getString(R.string.success_title), message);
                            smartCardContainer.setVisibility(View.VISIBLE);
                            initSmartCardOPT(cardOtpView, bnVerifySmartCard, "3");
                        }


                    } else {
                        String message = response.getMessage();
                        showMessage(getString(R.string.app_name), message);
                        // Restores card selection after a failed send, undoing the lock from the
                        // card branch of onClick.
                        etSmartCardNo.setClickable(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    private void showVerifyNumberContainer() {

        phoneNumberContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the verify button until the code has six characters. It then adds a watcher to each
     * AppCompatEditText child, so typing the sixth digit sends verifyCode straight away with the
     * given type.
     */
    private void initOPT(OTPView optView, TextView verifyCodeBtn, String type) {
        verifyCodeBtn.setEnabled(false);
        // The OTPView's own listener also switches the button on its text length.
        optView.setListener(text -> verifyCodeBtn.setEnabled(text.length() == 6));
        int count = optView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = optView.getChildAt(i);
            // Only AppCompatEditText children get the watcher; other child views are skipped.
            if (view instanceof AppCompatEditText) {
                ((AppCompatEditText) view).addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The full code is re-read after every edit, so deleting a digit disables
                        // the button again.
                        verifyCodeBtn.setEnabled(optView.getOtp().length() == 6);
                        if (optView.getOtp().length() == 6) {
                            // The batchId and identifier fields are read when the code is
                            // completed, not when the view was initialised.
                            verifyCode(type, batchId, identifier, optView.getOtp());
                        }


                    }
                });
            }
        }
    }

    /**
     * Same wiring as initOPT, applied to the email code field.
     */
    private void initEmailOPT(OTPView optView, TextView verifyCodeBtn, String type) {
        verifyCodeBtn.setEnabled(false);
        optView.setListener(text -> verifyCodeBtn.setEnabled(text.length() == 6));
        int count = optView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = optView.getChildAt(i);
            if (view instanceof AppCompatEditText) {
                ((AppCompatEditText) view).addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        verifyCodeBtn.setEnabled(optView.getOtp().length() == 6);
                        if (optView.getOtp().length() == 6) {
                            verifyCode(type, batchId, identifier, optView.getOtp());
                        }

                    }
                });
            }
        }
    }

    /**
     * Same wiring as initOPT, applied to the smart card code field.
     */
    private void initSmartCardOPT(OTPView optView, TextView verifyCodeBtn, String type) {

        verifyCodeBtn.setEnabled(false);
        optView.setListener(text -> verifyCodeBtn.setEnabled(text.length() == 6));
        int count = optView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = optView.getChildAt(i);
            if (view instanceof AppCompatEditText) {
                ((AppCompatEditText) view).addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        verifyCodeBtn.setEnabled(optView.getOtp().length() == 6);
                        if (optView.getOtp().length() == 6) {
                            verifyCode(type, batchId, identifier, optView.getOtp());
                        }


                    }
                });
            }
        }
    }

    /**
     * Checks a typed code for any type via VerifyCodeRenew, using the currently selected
     * SmartCardID.
     */
    private void verifyCode(String accType, String batchId, String identifier, String otp) {
        // Hides the keyboard so the result dialog is visible.
        hideKeyboard(getActivity());
        // Sends the type, batch ID, card, identifier and code as strings; "" + turns nulls into
        // "null".
        VerifyCodeRenew request = new VerifyCodeRenew(
                "" + accType,
                "" + batchId,
                SmartCardID,
                "" + identifier,
                "" + otp
        );
        // Like the send listener, this closes the loading dialog, ignores a null response and
        // prints exceptions.
        request.setOnResponseListener(response -> {
            try {
                stopLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        // Any successful check hides the phone code field, not only a phone check.
                        phoneNumberContainer.setVisibility(View.GONE);
                        if (accType.equals("1")) {
                            String message = getString(R.string.verified_mobile);
                            showMessage(getString(R.string.success_title), message);
                            // A phone check unlocks the email send with setClickable and the
                            // active background; the disabled state set after the phone send is
                            // left as it is.
                            bnSendEmailCode.setClickable(true);
                            bnSendEmailCode.setBackgroundResource(R.drawable.sign_in_btn_bg);
                            numberVerifiedImage.setVisibility(View.VISIBLE);
                        } else if (accType.equals("2")) {
                            String message = getString(R.string.verified_email);
                            showMessage(getString(R.string.success_title), message);
                            bnSendEmailCode.setEnabled(false);
                            emailOtpContainer.setVisibility(View.GONE);
                            // An email check unlocks the card send in the same way and marks the
                            // email as verified.
                            bnSendSmartCardCode.setClickable(true);
                            bnSendSmartCardCode.setBackgroundResource(R.drawable.sign_in_btn_bg);
                            emailVerifiedImage.setVisibility(View.VISIBLE);

                        } else if (accType.equals("3")) {
                            bnSendSmartCardCode.setEnabled(false);
                            smartCardContainer.setVisibility(View.GONE);
                            String message = getString(R.string.smart_verified);
                            // A card check moves on only when the user presses OK in the success
                            // dialog, which runs showConfirmation.
                            MessageDialog.OnBtnClickListener onOkBtnClick = this::showConfirmation;
                            showMessage(getString(R.string.success_title), message, onOkBtnClick);
                        }
                    } else {
                        String message = response.getMessage();
                        showMessage(getString(R.string.app_name), message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Hands the stored batchId and SmartCardID back to the transfer form with true, so the form
     * receives the batch that the checks used.
     */
    void showConfirmation() {
        // This screen leaves the back stack, so the transfer form's two steps back reach the
        // account screen.
        popUpContent(null, 0);
        switchContent(WalletTransferFragment.newInstance(userWallet, "" + transferAmount, "" + batchId, "" + SmartCardID, "" + userName,
                "" + userMessage, true), MainActivity.containerId, true);
    }

    /**
     * Opens the card picker with the current card preselected; it does nothing when no
     * subscription list was stored.
     */
    private void selectCardDialog() {
        if (subscriptions != null) {
            SelectSmartCardDialog.OnBtnClickListener onBtnClickListener = new SelectSmartCardDialog.OnBtnClickListener() {
                @Override
                public void onOKBtnClicked(UserSubscriptionsItem selectedSubscription) {
                    // Replaces the card used by later requests, saves it, shows its number and
                    // makes it the next preselection.
                    SmartCardID = selectedSubscription.getSmartCardId();
                    LocalStorageManager.getInstance().saveWalletSmartCardID("" + SmartCardID);
                    etSmartCardNo.setText("" + selectedSubscription.getSmartCardNumber());
                    currentSelectedCard = selectedSubscription;
                }
            };
            SelectSmartCardDialog dialog = SelectSmartCardDialog.newInstance(subscriptions, currentSelectedCard, onBtnClickListener);
            dialog.show(getFragmentManager(), "d");
        }
    }

    /**
     * Asks for confirmation in a child dialog; only its confirm callback calls makeTransfer.
     */
    private void checkDataBeforeTransfer() {

        WalletConfirmationDialog.newInstance(() ->
                        makeTransfer(userName, userMessage))
                .show(getChildFragmentManager(), "dsf");
    }

    /**
     * Sends the transfer with the restored amount and the stored SmartCardID and batchId.
     */
    private void makeTransfer(String userName, String userMessage) {
        showLoading();
        WalletTransferApi request = new WalletTransferApi(
                "" + userName,
                "" + userMessage,
                "" + transferAmount,
                "" + SmartCardID,
                "" + batchId);
        request.setOnResponseListener(response -> {
            stopLoading();
            // On success, pressing OK in the message runs the activity's back press; on failure,
            // the server message is shown as a warning.
            if (response.isSuccess()) {
                showMessage(getString(R.string.success_title),
                        getString(R.string.transfer_successfully),
                        () -> getActivity().onBackPressed());
            } else {
                showWarningMessage(response.getMessage());
            }
        });
    }
}
