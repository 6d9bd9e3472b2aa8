/*
 * Runs a wallet-to-wallet transfer screen: the user picks an amount from a grid (50, 100, 200 or a
 * custom slot), types the recipient name twice and a message, then requests an SMS code through a
 * reCAPTCHA check before submitting. Requesting the code stores a mobile identifier, reveals the
 * code entry and starts a resend countdown; the transfer button then validates every field and
 * sends name, message, amount, code and identifier. A second submit path, makeTransfer, runs from
 * a confirmation dialog when the fragment is created with the verified flag. The selected amount,
 * the identifier and the timer are shared between these steps.
 */
package com.calviza.beIN.ui.main.wallet;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.SendVerifyResponse;
import com.calviza.beIN.api.v2.WalletTransferApi;
import com.calviza.beIN.api.v2.WalletTransferVerificationCodeApi;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.TopUpItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.CaptchaDevice;
import com.calviza.beIN.ui.base.VerifyReCaptcha;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.util.ConstantsValue;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.hololo.library.otpview.OTPView;

import java.util.ArrayList;
import java.util.Locale;

public class WalletTransferFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private String mParam1;
    private EditText username;
    private CountDownTimer countDownTimer;
    private EditText confirmUsername;
    private EditText message200;
    private RecyclerView amountList;
    private LinearLayout codeContainer;
    private OTPView optView;
    private TextView transfireBtn;
    private TextView sendCode;
    private TextView from;
    private LoadingDialog loadingDialog;
    /**
     * Null until an amount is picked or restored; the custom slot only becomes selected after its
     * dialog returns a value.
     */
    private TopUpItem currentSelectedAmount;
    private static String ARG_Wallet = "wallet";
    /**
     * Balance used as the upper bound for the chosen amount; stays 0 when no arguments are given,
     * so any positive amount then fails validation.
     */
    private long walletValue;
    private static String AMOUNT_TRANSFER = "AMOUNT_TRANSFER";
    private static String IS_VERIFIED = "IS_VERIFIED";
    private static String BATCH_ID = "BATCH_ID";
    private static String SMART_CARD_ID = "SMART_CARD_ID";
    private static String USER_NAME = "USER_NAME";
    private static String USER_MESSAGE = "USER_MESSAGE";
    private String amount;
    private String batchID;
    private String smartCardID;
    private String userName;
    private String userMessage;
    private TransferAmountsListAdapter mAdapter;
    /**
     * When true, onCreate opens the confirmation dialog, and an empty code on submit reopens it
     * instead of going to the verification page.
     */
    private boolean isVerified  = false;
    /**
     * Empty until a code request succeeds; it is then sent with the next code request and with the
     * transfer.
     */
    String mobileIdentifier = "";

    /**
     * Starts a fresh transfer; the restored fields stay null and the verified flag reads as false.
     */
    public static WalletTransferFragment newInstance(long walletValue) {
        WalletTransferFragment fragment = new WalletTransferFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_Wallet, walletValue);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the screen with earlier input; passing is_verified as true makes onCreate open the
     * confirmation dialog right away.
     */
    public static WalletTransferFragment newInstance(long walletValue , String amount ,
                                                     String batchId, String smartCardId,
                                                        String userName ,String userMessage
            , boolean is_verified) {
        WalletTransferFragment fragment = new WalletTransferFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_Wallet, walletValue);
        args.putString(AMOUNT_TRANSFER, amount);
        args.putString(BATCH_ID, batchId);
        args.putString(SMART_CARD_ID, smartCardId);
        args.putString(USER_NAME, userName);
        args.putString(USER_MESSAGE, userMessage);
        args.putBoolean(IS_VERIFIED, is_verified);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            walletValue = getArguments().getLong(ARG_Wallet);
            amount = getArguments().getString(AMOUNT_TRANSFER);
            batchID = getArguments().getString(BATCH_ID);
            smartCardID = getArguments().getString(SMART_CARD_ID);
            userName = getArguments().getString(USER_NAME);
            userMessage = getArguments().getString(USER_MESSAGE);
            isVerified = getArguments().getBoolean(IS_VERIFIED);

        }
        Log.d("TAG", "onCreateView: " + isVerified);
        // The dialog is shown before any view exists; its confirm callback reads the input fields,
        // so it relies on the user confirming after onCreateView has run.
        if (isVerified) {
            showConfirmDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet_transfer, container, false);
        // Logged each time the view is created, so returning to this screen logs again.
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Wallet_Transfer);
        initView(view);
        initTopUps();
        return view;
    }

    private void showConfirmDialog() {
        WalletConfirmationDialog.newInstance(new WalletConfirmationDialog.OnWalletConfirmationListener() {
            @Override
            public void onConfirm() {
                makeTransfer();
            }
        }).show(getChildFragmentManager(), "dsf");
    }

    /**
     * Needs currentSelectedAmount to be non-null, which initTopUps restores from the saved
     * position and the arguments. The fourth and fifth arguments here are smartCardID and batchID,
     * where makeTransfrr passes the code and the identifier. String concatenation turns a null ID
     * into the text "null".
     */
    private void makeTransfer() {

        startLoading();
        new WalletTransferApi("" + username.getText().toString(),
                "" + message200.getText().toString(),
                "" + currentSelectedAmount.getValue(),
                "" + smartCardID,
                "" + batchID)
                .setOnResponseListener(new WalletTransferApi.OnResponseListener() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        stopLoading();
                        if (response.isSuccess()) {

                            showMessage(
                                    getString(R.string.success_title),
                                    getString(R.string.transfer_successfully), new MessageDialog.OnBtnClickListener() {
                                        @Override
                                        public void onBtnClicked() {

                                            // Goes back two steps, where makeTransfrr goes back
                                            // one. The first step detaches this screen, so the
                                            // activity is taken before it.
                                            FragmentActivity activity = getActivity();
                                            activity.onBackPressed();
                                            activity.onBackPressed();

                                        }
                                    });

                        } else {

                            showWarningMessage(response.getMessage());
                        }

                    }
                });
    }

    /**
     * Four columns with four items fill one row; the fourth, empty item is the custom-amount slot.
     */
    private void initTopUps() {
        amountList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),4);
        amountList.setLayoutManager(layoutManager);
        ArrayList<TopUpItem> topUpItems = new ArrayList<>();
        topUpItems.add(new TopUpItem("50","50"));
        topUpItems.add(new TopUpItem("100","100"));
        topUpItems.add(new TopUpItem("200","200"));
        topUpItems.add(new TopUpItem("",""));
        mAdapter = new TransferAmountsListAdapter(topUpItems);
        amountList.setAdapter(mAdapter);
        // 100 means no amount position was saved
        int saved = LocalStorageManager.getInstance().getWalletAmountPostion();
        if (saved != 100) {
            mAdapter.setSelectedItem(saved);
            currentSelectedAmount = topUpItems.get(saved);
            // Restored text comes from the arguments. A missing argument leaves the field empty.
            username.setText(userName == null ? "" : userName);
            confirmUsername.setText(userName == null ? "" : userName);
            message200.setText(userMessage == null ? "" : userMessage);
         // For the custom slot, the amount argument refills its value and title; without one, the
         // selection stays null, and submitting warns about an invalid amount.
         if(saved == 3){
             currentSelectedAmount = null;
             if (amount != null) {
                 TopUpItem otherItem = mAdapter.getTopUpItems().get(3);
                 otherItem.setValue(amount);
                 otherItem.setTitle(amount);
                 mAdapter.notifyDataSetChanged();
                 currentSelectedAmount = otherItem;
             }
         }

        }
        mAdapter.setOnItemSelectListener(new TransferAmountsListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Saved on every tap, so the next instance of this screen restores the same
                // position.
                LocalStorageManager.getInstance().saveWalletAmountPostion(position);
                if (position == 3) {
                    // currentSelectedAmount is left unchanged here; it only moves to the custom
                    // slot when the dialog's OK callback runs.
                    showCustomAmountPopUp(topUpItems.get(position).getValue());
                }else
                    currentSelectedAmount = topUpItems.get(position);
                try {
                    hideKeyboard(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog is prefilled with the slot's current value; OK writes the entered text into both
     * value and title. For example, entering 75 makes the slot show and send "75".
     */
    private void showCustomAmountPopUp(String amount) {
        TransferAmountDialog.newInstance(amount, new TransferAmountDialog.OnBtnClickListener() {
            @Override
            public void onOKBtnClicked(String value) {
                TopUpItem otherItem = mAdapter.getTopUpItems().get(3);
                otherItem.setValue(value);
                otherItem.setTitle(value);
                mAdapter.notifyDataSetChanged();
                currentSelectedAmount = otherItem;
            }
        }).show(getFragmentManager() , "sdf");
    }

    private void initView(View view) {
        username = view.findViewById(R.id.username);
        confirmUsername = view.findViewById(R.id.confirm_username);
        from = view.findViewById(R.id.from_);
        from.setText(getString(R.string.from_s,LocalStorageManager.getInstance().getAccountname()));
        message200 = view.findViewById(R.id.message_200_);
        // Setting the raw input type after the IME option makes the keyboard show a Done action
        // instead of a newline key.
        message200.setImeOptions(EditorInfo.IME_ACTION_DONE);
        message200.setRawInputType(InputType.TYPE_CLASS_TEXT);
        amountList = view.findViewById(R.id.amount_list);
        codeContainer = view.findViewById(R.id.code_container);
        // Hidden until a code request succeeds; while hidden, the validation in
        // checkDataBeforeTransfer cannot pass.
        codeContainer.setVisibility(View.GONE);
        optView = view.findViewById(R.id.mobile_opt_view);
        transfireBtn = view.findViewById(R.id.verify_btn);
        transfireBtn.setOnClickListener(this);
        sendCode = view.findViewById(R.id.send_code);
        sendCode.setOnClickListener(this);
        initOPT(optView , transfireBtn);
    }

    /**
     * Checks run in order, and only the first failing one shows a message. If everything else
     * passes but the code is non-empty and not six characters long, no branch matches and nothing
     * happens. An empty code leads to the confirmation dialog or the verification page instead of
     * a warning.
     */
    private void checkDataBeforeTransfer() {
        String username = this.username.getText().toString();
        String conUsername = this.confirmUsername.getText().toString();
        String message200 = this.message200.getText().toString();
        String code = this.optView.getOtp();
        // The equality check is exact, so the two names must match in case and spacing.
        if (username.isEmpty()
                || conUsername.isEmpty()
                || !conUsername.equals(username)
                || message200.isEmpty()
                || currentSelectedAmount == null
                || currentSelectedAmount.getLongValue() > walletValue
                || codeContainer.getVisibility() != View.VISIBLE
                || code.length() != 6
        ) {
            if (username.isEmpty()) {

                showWarningMessage(getString(R.string.transfer_err_username));
            }else         if (conUsername.isEmpty()) {

                showWarningMessage(getString(R.string.transfer_err_confirme));
            }else if (!conUsername.equals(username)) {
                showWarningMessage(getString(R.string.transfer_err_not_match));
            }
            else    if (message200.isEmpty()) {
                showWarningMessage(getString(R.string.transfer_err_type_msg));
            }else    if (currentSelectedAmount == null) {
                showWarningMessage(getString(R.string.transfer_err_not_valed_amount));
            }else    if (currentSelectedAmount.getLongValue() > walletValue) {
                showWarningMessage(getString(R.string.transfer_err_not_valed_amount_2));
            }else    if (code.isEmpty()) {

                if (isVerified) {
                    showConfirmDialog();
                }else {
                    showVerificationPage();
                }
            }
        } else {
            // Reached only when the code container is visible and the code has exactly six
            // characters.
            makeTransfrr(username, message200);
        }
        return;
    }

    /**
     * Passes the balance, name, message and amount value on to the verification screen;
     * currentSelectedAmount is non-null here because the checks before it passed.
     */
    private void showVerificationPage() {
        Fragment replaceBy = TransferVerificationFragment.newInstance(walletValue,
                "" + username.getText().toString(),
                "" + message200.getText().toString(),
                "" + currentSelectedAmount.getValue()
        );
        switchContent(replaceBy, MainActivity.containerId, true);
    }

    /**
     * A successful check hands its key and device straight to the SMS request; a failure only
     * shows the message.
     */
    private void runReCaptcha() {
        VerifyReCaptcha.verifyRecaptcha(getActivity(), new VerifyReCaptcha.VerifyReCaptchaListener() {
            @Override
            public void onSuccess(String key, CaptchaDevice device) {
                verifyBySms(key, device);
            }

            @Override
            public void onFailed(String message) {
                showWarningMessage(message);
            }
        });
    }

    /**
     * The first request sends an empty identifier; later resends send the one stored by the
     * previous success.
     */
    private void verifyBySms(String key, CaptchaDevice device) {
        hideKeyboard(getActivity());
        startLoading();
        new WalletTransferVerificationCodeApi(key, device, mobileIdentifier).setOnResponseListener(new WalletTransferVerificationCodeApi.OnResponseListener() {
            @Override
            public void onResponse(BaseResponse<SendVerifyResponse> response) {
                try {
                    stopLoading();
                    // A null response just closes the loading dialog, and the send button stays
                    // usable.
                    if (response != null) {
                        handleVerifyBySms(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Success stores the identifier used by makeTransfrr, shows the code entry and starts the
     * countdown. The countdown keeps the send button disabled until it finishes.
     */
    private void handleVerifyBySms(BaseResponse<SendVerifyResponse> response) {
        if (response.isSuccess()) {

            mobileIdentifier = response.getData().getIdentifier();
            sendCode.setEnabled(false);
            codeContainer.setVisibility(View.VISIBLE);
            String success =  getString(R.string.msg_success_send_verification_code) ;
            showMessage(getString(R.string.success_title), success);
            startTimer(ConstantsValue.timerWaitingCallInSeconds , sendCode);
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    private void initOPT(OTPView optView , TextView buttonAction) {
        optView.setListener(s -> {
        });

        int childCount = optView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View v = optView.getChildAt(i);
            if (v instanceof AppCompatEditText) {
                ((AppCompatEditText) v).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from calling getString and touching the view after
        // the fragment is destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TAG", "onResume: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d("TAG", "setaasdasdasdUserVisibleHint: ");


        }else {
            Log.d("TAG", "setUserVisibleHint: ");
        }
    }

    private void startTimer(int timeInSeconds, TextView v) {

        // Any earlier countdown is cancelled first, so two timers never write to the same view.
        if (countDownTimer != null)
            countDownTimer.cancel();

        v.setEnabled(false);

        // One extra second is added to the duration. For example, 60 seconds gives 61000 ms, and a
        // tick with 61000 ms left reads 61 s, shown as 01:01.
        countDownTimer = new CountDownTimer(timeInSeconds * 1000 + 1000, 1000
        ) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 75000 ms left gives 75 s, which becomes 1 minute and 15 seconds,
                // shown as "01:15".
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                try {
                    String text = getString(R.string.resend_code) + " " + String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds);
                    v.setText(text);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Restores the plain label and re-enables the view so the user can request a new
                // code.
                v.setText("" + getString(R.string.resend_code));
                v.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Sends the six-character code and the identifier from the last code request; on success the
     * OK button goes back one step.
     */
    private void makeTransfrr(String username, String message) {

        startLoading();

        String code= "" + optView.getOtp();
        new WalletTransferApi(username ,
                message,
                currentSelectedAmount.getValue(),
                code,
                mobileIdentifier)
                .setOnResponseListener(new WalletTransferApi.OnResponseListener() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        stopLoading();
                        if(response.isSuccess()){

                            showMessage(
                                    getString(R.string.success_title),
                                    getString(R.string.transfer_successfully), new MessageDialog.OnBtnClickListener() {
                                        @Override
                                        public void onBtnClicked() {

                                            getActivity().onBackPressed();

                                        }
                                    });

                        }else {

                            showWarningMessage(response.getMessage());
                        }

                    }
                });
    }

    private void startLoading() {

        // Each call creates a new dialog and replaces the reference, so stopLoading only dismisses
        // the most recent one.
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager() , "loading");
    }

    private void stopLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity; clicks from any other view are ignored.
        if (v == transfireBtn) {
            checkDataBeforeTransfer();
        } else if (v == sendCode) {
            runReCaptcha();
        }
    }
}
