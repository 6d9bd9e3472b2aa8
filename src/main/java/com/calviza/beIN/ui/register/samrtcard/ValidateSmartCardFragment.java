/*
 * Runs smart-card verification in two stages: the user asks for a code for a card number, then
 * enters the code to confirm that card. A successful send-code reply goes through intData, which
 * stores the number and reply, locks the number field and opens the code area. Verify and resend
 * read smartCardNO and cardResponse, the state shared with the arguments set by newInstance. A
 * confirmed code leads, through a dialog, either to the host's OnValidateResponseListener on
 * landscape tablets or to ValidateMobileFragment. The request objects stay in fields so onDestroy
 * can cancel them.
 */
package com.calviza.beIN.ui.register.samrtcard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.calviza.beIN.R;
import com.calviza.beIN.api.SendSTBCodeBySmartCard;
import com.calviza.beIN.api.SendVerificationCodeForSmartCard;
import com.calviza.beIN.api.ValidateSTBVerificationCodeForSmartCard;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.VerificationCodeForSmartCardResponse;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.hololo.library.otpview.OTPView;

public class ValidateSmartCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate, so the two must stay the
     * same.
     */
    private static String ARG_SmartCardNO = "smartcare";
    private static String ARG_SmartCardResponse = "SmartCardResponse";

    private EditText smartCardNoET;
    private TextView verifySmartCardBtn;

    private OTPView smartCardOptView;
    private TextView smartCardVerifyCodeBtn;
    private TextView smartCardResendBtn;
    private LinearLayout smartCardContainer;
    private LinearLayout smartCardOPTContainer;

    /**
     * Reply to the send-code request; its enkm goes into code validation, and the whole reply is
     * handed on to the mobile step.
     */
    private VerificationCodeForSmartCardResponse cardResponse;
    /**
     * Number the code was sent for; verify and resend use it instead of the current field text,
     * and it stays null until arguments or intData supply it.
     */
    private String smartCardNO;
    private LoadingDialog loadingDialog;
    /**
     * Each request field is replaced by a new object on every request, so onDestroy cancels only
     * the latest of each kind.
     */
    private SendSTBCodeBySmartCard stbApi;
    private ValidateSTBVerificationCodeForSmartCard
            validateSTBVerificationCodeForSmartCard;
    private SendVerificationCodeForSmartCard sendCodeApi;

    private OnValidateResponseListener onValidateResponseListener;

    public ValidateSmartCardFragment() {
    }

    /**
     * Packing both values into arguments lets onCreate restore them when the system recreates the
     * fragment; a null number leaves the number field editable.
     */
    public static ValidateSmartCardFragment newInstance(VerificationCodeForSmartCardResponse cardResponse,
                                                        String smartCardNo) {
        ValidateSmartCardFragment fragment = new ValidateSmartCardFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SmartCardResponse, cardResponse);
        args.putString(ARG_SmartCardNO, smartCardNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, in which case
        // both fields stay null.
        if (getArguments() != null) {
            this.cardResponse = getArguments().getParcelable(ARG_SmartCardResponse);
            this.smartCardNO = getArguments().getString(ARG_SmartCardNO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_validate_samrt_card, container, false);
        initView(view);
        // With a null number the field shows empty text.
        smartCardNoET.setText(smartCardNO);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Verify_Receiver_Page);
        initOPT(smartCardOptView, smartCardVerifyCodeBtn);
        smartCardContainer.setVisibility(View.VISIBLE);
        // Without a number the field stays open for the user to type one.
        if (smartCardNO != null)
            showSmartCardVerifyContainer();
        return view;
    }

    /**
     * Touches smartCardNoET, so it must only run after onCreateView has created the views;
     * sendCodeForSmartCard calls it on a successful reply.
     */
    public void intData(String smartCardNo, VerificationCodeForSmartCardResponse cardResponse) {
        this.smartCardNO = smartCardNo;
        this.cardResponse = cardResponse;
        smartCardNoET.setText(smartCardNo);
        showSmartCardVerifyContainer();
    }

    /**
     * The verify button is enabled only while the code has exactly six characters, for example
     * five digits disable it and six enable it; the OTPView listener and a TextWatcher on each box
     * both apply this test, so deleting a digit disables it again.
     */
    private void initOPT(final OTPView optView, final TextView verifyCodeBtn) {
        getResources().getBoolean(R.bool.isTablet);
        verifyCodeBtn.setEnabled(false);
        optView.setListener(otp -> verifyCodeBtn.setEnabled(otp.length() == 6));

        // Only direct children are scanned, so boxes nested deeper in the OTPView get no watcher.
        int count = optView.getChildCount(); int i = 0;
        for(;i<count;i++){
            View v = optView.getChildAt(i);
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
                        // Tests the whole code, not just the box that changed.
                        verifyCodeBtn.setEnabled(optView.getOtp().length() == 6);
                    }
                });
            }
        }
    }

    /**
     * Hides only the code area; the number field and its button stay disabled.
     */
    public void hidCardVerifyContainer() {
        smartCardOPTContainer.setVisibility(View.GONE);
    }

    /**
     * Locks the number and its button so the code stays tied to the number it was sent for.
     */
    private void showSmartCardVerifyContainer() {
        smartCardNoET.setEnabled(false);
        verifySmartCardBtn.setEnabled(false);
        smartCardOPTContainer.setVisibility(View.VISIBLE);
    }


    private void initView(View v) {
        smartCardContainer = v.findViewById(R.id.smart_card_container);
        smartCardOPTContainer = v.findViewById(R.id.smart_card_opt_container);
        smartCardNoET = v.findViewById(R.id.full_name_editText);
        verifySmartCardBtn = v.findViewById(R.id.verify_smart_card_btn);
        smartCardOptView = v.findViewById(R.id.smart_card_opt_view);
        smartCardVerifyCodeBtn = v.findViewById(R.id.smart_card_verify_btn);
        smartCardResendBtn = v.findViewById(R.id.smart_card_resend_btn);

        verifySmartCardBtn.setOnClickListener(this);
        smartCardVerifyCodeBtn.setOnClickListener(this);
        smartCardResendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity against the three buttons wired in initView.
        if (view == verifySmartCardBtn) {
            sendCodeForSmartCard();
        } else if (view == smartCardVerifyCodeBtn) {
            verifySmartCardCode();
        } else if (view == smartCardResendBtn) {
            reSendCodeBySmartCard();
        }
    }

    /**
     * Checks only that the code is non-empty, although the button enables at six characters; it
     * sends smartCardNO, the code and the stored enkm.
     */
    private void verifySmartCardCode() {
        showSmartCardVerifyContainer();
        if (!StaticMethods.isConnectionAvailable(getActivity())) {
            noInternetConnection();
            return;
        }
        String otp = smartCardOptView.getOtp();
        if (otp.length() > 0) {
            startLoading();
            String enkm = "";
            // If cardResponse is null the exception is caught and the initial enkm value is sent
            // instead.
            try {
                enkm = this.cardResponse.getEnkm();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            validateSTBVerificationCodeForSmartCard = new ValidateSTBVerificationCodeForSmartCard(this.smartCardNO, otp, enkm);
            // The loading dialog is closed first, so a null response still ends the spinner and
            // just shows nothing.
            validateSTBVerificationCodeForSmartCard.setOnResponseListener(response -> {
                try {
                    stopLoading();
                    if (response != null) {
                        handleValidateRespois(response);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } else {
            showWarningMessage(getString(R.string.enter_your_code));
        }
    }

    /**
     * Success opens a dialog whose OK continues to the mobile step; otherwise the server's message
     * is shown as a warning.
     */
    private void handleValidateRespois(BaseResponse<Void> response) {
        if (response.isSuccess()) {
            MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.success_title),
                    getString(R.string.smart_verified), getString(R.string.ok), this::goToMobileContainer);
            messageDialog.show(getChildFragmentManager(), "s");
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    public OnValidateResponseListener getOnValidateResponseListener() {
        return onValidateResponseListener;
    }

    public void setOnValidateResponseListener(OnValidateResponseListener onValidateResponseListener) {
        this.onValidateResponseListener = onValidateResponseListener;
    }

    /**
     * On a landscape tablet this fragment does not navigate: the listener receives the number and
     * reply, and nothing happens if none is set.
     */
    private void goToMobileContainer() {
        if (isLandscapeTablet()) {
            if (getOnValidateResponseListener() != null)
                getOnValidateResponseListener().onValidateSuccess(smartCardNO, cardResponse);
        } else {
            // Elsewhere the mobile step gets the same reply and number and replaces the content of
            // R.id.container.
            Fragment fragment = ValidateMobileFragment.newInstance(cardResponse, smartCardNO);
            switchContent(fragment, R.id.container, true);
        }
    }

    /**
     * Any of these fields may still be null if that request was never started.
     */
    @Override
    public void onDestroy() {
        cancelTask(stbApi);
        cancelTask(validateSTBVerificationCodeForSmartCard);
        cancelTask(sendCodeApi);
        super.onDestroy();
    }

    /**
     * Asks for a code for the typed number; the reply's data (the form values and the user's
     * country) goes on with the number to the next steps, and the code field opens.
     */
    private void sendCodeForSmartCard() {
        // Input is trimmed, so " 123 " is sent as "123" and blank input only shows a warning.
        String number = smartCardNoET.getText().toString().trim();
        if (number.isEmpty()) {
            showWarningMessage(getString(R.string.empty_your_smartcard));
            return;
        }
        // Emptiness is checked before connectivity, so blank input warns even when offline.
        if (!StaticMethods.isConnectionAvailable(getActivity())) {
            noInternetConnection();
            return;
        }
        startLoading();
        sendCodeApi = new SendVerificationCodeForSmartCard(number);
        sendCodeApi.setOnResponseListener(response -> {
            try {
                stopLoading();
                if (response == null)
                    return;
                // A success with null data falls through to the invalid-token test and then to the
                // warning.
                if (response.isSuccess() && response.getData() != null) {
                    // Stores the trimmed number, which later requests use instead of the field
                    // text.
                    intData(number, response.getData());
                    showMessage(getString(R.string.success_title), getString(R.string.smart_card_code_was_sent));
                } else if (response.isInvalidToken()) {
                    onInvalidToken(response.getMessage());
                } else {
                    showWarningMessage(response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Resend uses the stored smartCardNO, and it locks the number field before the connectivity
     * check, so the field is locked even when offline.
     */
    private void reSendCodeBySmartCard() {
        showSmartCardVerifyContainer();
        if (!StaticMethods.isConnectionAvailable(getActivity())) {
            noInternetConnection();
            return;
        }
        startLoading();
        stbApi = new SendSTBCodeBySmartCard(this.smartCardNO);
        stbApi.setOnResponseListener(response -> {
            try {
                stopLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        showMessage(getString(R.string.success_title), getString(R.string.resend_smartcardcode));
                    } else
                        showWarningMessage(response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each call makes a new dialog and overwrites the field, so stopLoading dismisses whichever
     * dialog was stored last.
     */
    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(), "loading");
    }

    private void stopLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Implemented by the host for the landscape-tablet path in goToMobileContainer, receiving the
     * verified number and the send-code reply.
     */
    public interface OnValidateResponseListener {
        void onValidateSuccess(String smartCardNo, VerificationCodeForSmartCardResponse cardResponse);
    }

}
