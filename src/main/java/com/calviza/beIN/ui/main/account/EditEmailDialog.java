/*
 * A full-screen dialog for changing the account email in two steps. The user types an address and
 * requests a verification code, then types the six-character code to confirm. onClick routes the
 * close, send, resend and confirm taps. sendEmailVerificationCode captures the typed address in
 * newEmail and requests a code. updateEmail submits only the code and, on success, reports the
 * stored newEmail to the registered OnEmailUpdateLatiner before dismissing. Both requests share
 * the loading, email and code sections, so confirming depends on an earlier send having filled
 * newEmail.
 */
package com.calviza.beIN.ui.main.account;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.SendEmailVerificationCode;
import com.calviza.beIN.api.UpdateEmail;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.util.StaticMethods;

public class EditEmailDialog extends BaseDialogFragment implements View.OnClickListener {


    private EditText emailEditText;
    private ImageView closeBtn;

    private OnBtnClickListener onBtnClickListener;
    private TextView confirmBtn;
    OnEmailUpdateLatiner onEmailUpdateLatiner;
    private LinearLayout emailContainer;
    private LinearLayout codeContainer;
    private View loadingContainer;
    private UpdateEmail updateEmail;

    private SendEmailVerificationCode verificationCode;
    /**
     * Set to "1" when the code request came from the resend button, and to "" for the first send.
     * The success handler checks it to decide whether to show a confirmation message, or only
     * reveal the code section.
     */
    private String isResendClicked = "";
    private TextView resendBtn;
    private TextView sendCodeBtn;
    private EditText codeEditText;
    private String newEmail;
    private TextView msg;

    /**
     * Hides only the spinner; each response handler then decides which input section to show
     * again.
     */
    private void stopLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Hides both input sections while a request runs, so the user cannot start a second request
     * until a response handler shows a section again.
     */
    private void startLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        emailContainer.setVisibility(View.GONE);
        codeContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Send and resend run the same request and differ only in the isResendClicked value set
        // just before it.
        if (v == closeBtn) {
            dismiss();
        } else if (v == sendCodeBtn) {
            isResendClicked = "";
            sendEmailVerificationCode();
            hidKeyboard(emailEditText);
        } else if (v == resendBtn) {
            isResendClicked = "1";
            sendEmailVerificationCode();
            hidKeyboard(emailEditText);

        } else if (v == confirmBtn) {
            hidKeyboard(codeEditText);
            updateEmail();
        }
    }

    /**
     * Binds every field the other methods use, so it must run before any click or request. The
     * email input is the view with id amount_editText.
     */
    private void initView(View view) {
        closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        emailEditText = (EditText) view.findViewById(R.id.amount_editText);
        confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
        resendBtn = (TextView) view.findViewById(R.id.resend_btn);
        confirmBtn.setOnClickListener(this);

        emailContainer = (LinearLayout) view.findViewById(R.id.email_container);
        sendCodeBtn = (TextView) view.findViewById(R.id.send_code_btn);
        codeContainer = (LinearLayout) view.findViewById(R.id.code_container);
        msg = (TextView) view.findViewById(R.id.msg);
        codeEditText = (EditText) view.findViewById(R.id.code_editText);

        loadingContainer = view.findViewById(R.id.loading_container);
        // The spinner starts hidden so the dialog opens on its input sections.
        loadingContainer.setVisibility(View.GONE);

        closeBtn.setOnClickListener(this);
        resendBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

    }

    /**
     * Builds the dialog with an empty arguments bundle; the update callback is attached afterwards
     * through setOnEmailUpdateLatiner.
     */
    public static EditEmailDialog newInstance(EditEmailDialog.OnBtnClickListener onBtnClickListener) {
        EditEmailDialog fragment = new EditEmailDialog();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public static EditEmailDialog newInstance() {

        return newInstance(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_email_edit_dialog, container, false);
        initView(view);
        return view;
    }


    public OnEmailUpdateLatiner getOnEmailUpdateLatiner() {
        return onEmailUpdateLatiner;
    }

    public void setOnEmailUpdateLatiner(OnEmailUpdateLatiner onEmailUpdateLatiner) {
        this.onEmailUpdateLatiner = onEmailUpdateLatiner;
    }

    public interface OnBtnClickListener {
        void onOKBtnClicked(String amount);
    }

    public interface OnEmailUpdateLatiner {
        void onSuccess(String email);
    }

    /**
     * Needs a connection and a code of exactly six characters. For "123456" it shows the spinner
     * and sends UpdateEmail carrying only that code; a code of any other length does nothing. The
     * address later reported to the listener is the newEmail captured by the last send.
     */
    private void updateEmail() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String code = codeEditText.getText().toString();
            if (code.length() == 6) {
                startLoading();
                updateEmail = new UpdateEmail(code);
                // On success, notifies the listener with newEmail and closes the dialog. A failed
                // response brings back the code section with the server message, and a null
                // response only brings the section back, so the user can retry in both cases.
                updateEmail.setOnResponseListener(new ResponseListener<Void>() {
                    @Override
                    public void onResponse(BaseResponse<Void> response) {
                        try {
                            stopLoading();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    if (getOnEmailUpdateLatiner() != null) {
                                        getOnEmailUpdateLatiner().onSuccess(newEmail);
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
                    }
                });

            }
        } else {
            noInternetConnection();
        }

    }


    /**
     * Copies the typed text into newEmail before validating it, so even a rejected entry replaces
     * the previous value. Only a valid address shows the spinner and requests a code.
     */
    private void sendEmailVerificationCode() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            newEmail = emailEditText.getText().toString();

            if (StaticMethods.isValidEmail(newEmail)) {
                startLoading();
                verificationCode = new SendEmailVerificationCode(newEmail);
                verificationCode.setOnResponseListener(new ResponseListener<Void>() {
                    @Override
                    public void onResponse(BaseResponse<Void> response) {
                        try {
                            stopLoading();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    codeContainer.setVisibility(View.VISIBLE);
                                    // Only a resend confirms with a message; after the first send,
                                    // the code section appearing is the only feedback.
                                    if (isResendClicked.equals("1")) {
                                        showMessage(getString(R.string.success_title), getString(R.string.we_sent_email_with_code));
                                    }
                                } else {
                                    // On a failed or null response the email section comes back,
                                    // so the user can correct the address and send again.
                                    emailContainer.setVisibility(View.VISIBLE);
                                    showWarningMessage(response.getMessage());
                                }
                            } else {
                                emailContainer.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // An empty field and a malformed address get different warnings; both leave the
                // dialog unchanged.
                if (newEmail.isEmpty()) {
                    showWarningMessage(getString(R.string.plz_enter_email));
                } else {
                    showWarningMessage(getString(R.string.email_format_not_correct));
                }
            }


        } else {
            noInternetConnection();
        }


    }

    /**
     * Runs once the dialog window exists. It stretches the window to fill the screen and gives it
     * a transparent background, so only the inflated layout is drawn.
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

}
