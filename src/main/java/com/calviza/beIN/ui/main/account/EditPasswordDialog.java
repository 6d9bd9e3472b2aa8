/*
 * A full-screen dialog for changing the account password. A tap on confirm calls updatePass, which
 * checks the three fields locally and only then sends ChangePassword with the old and the new
 * password. While the request runs, startLoading replaces the single password section with the
 * spinner. The response handler then either notifies OnPassUpdateListener and dismisses, or brings
 * the section back with the server message.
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
import com.calviza.beIN.api.ChangePassword;
import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.util.StaticMethods;

public class EditPasswordDialog extends BaseDialogFragment implements View.OnClickListener {


    private ImageView closeBtn;

    private TextView confirmBtn;
    OnPassUpdateListener onPassUpdateListener;
    private LinearLayout passContainer;
    private View loadingContainer;
    private EditText oldPassEditText;
    private EditText newPassEditText;
    private EditText confirmPassEditText;

    private void stopLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the password section during the request, so confirm cannot be tapped again until a
     * response arrives.
     */
    private void startLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        passContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            dismiss();
        } else if (v == confirmBtn) {
            // Hides the soft keyboard by way of the old-password field before validation starts.
            hidKeyboard(oldPassEditText);
            updatePass();
        }
    }

    /**
     * Binds the buttons, containers and the three password fields that updatePass reads; it must
     * run before any click.
     */
    private void initView(View view) {
        closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);

        passContainer = (LinearLayout) view.findViewById(R.id.pass_container);

        loadingContainer = view.findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.GONE);
        closeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        oldPassEditText = (EditText) view.findViewById(R.id.old_pass_editText);
        newPassEditText = (EditText) view.findViewById(R.id.new_pass_editText);
        confirmPassEditText = (EditText) view.findViewById(R.id.confirm_pass_editText);

    }

    /**
     * Creates the dialog with an empty arguments bundle; the success callback is attached
     * afterwards through setOnPassUpdateListener.
     */
    public static EditPasswordDialog newInstance(EditPasswordDialog.OnBtnClickListener onBtnClickListener) {
        EditPasswordDialog fragment = new EditPasswordDialog();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public static EditPasswordDialog newInstance() {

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
        View view = inflater.inflate(R.layout.fragment_password_edit_dialog, container, false);
        initView(view);
        return view;
    }


    public OnPassUpdateListener getOnPassUpdateListener() {
        return onPassUpdateListener;
    }

    public void setOnPassUpdateListener(OnPassUpdateListener onPassUpdateListener) {
        this.onPassUpdateListener = onPassUpdateListener;
    }

    public interface OnBtnClickListener {
        void onOKBtnClicked(String amount);
    }

    public interface OnPassUpdateListener {
        void onSuccess();
    }

    /**
     * Sends only when the old password is not empty, the new password is not empty, the
     * confirmation equals it and StaticMethods.isStrongPassword accepts it. Otherwise it warns
     * about the first check that fails, in a fixed order.
     */
    private void updatePass() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {

            String oldPass = oldPassEditText.getText().toString();
            String newPass = newPassEditText.getText().toString();
            String confirmPass = confirmPassEditText.getText().toString();

            if (!oldPass.isEmpty() && !newPass.isEmpty() &&
                    confirmPass.equals(newPass) && StaticMethods.isStrongPassword(newPass)) {
                startLoading();
                ChangePassword changePassword = new ChangePassword(oldPass, newPass);
                // On success, notifies the listener and closes the dialog. A failed response shows
                // the server message, and both a failed and a null response bring back the fields
                // for another try.
                changePassword.setOnResponseListener(response -> {
                    try {
                        stopLoading();
                        if (response != null) {
                            if (response.isSuccess()) {
                                if (getOnPassUpdateListener() != null) {
                                    getOnPassUpdateListener().onSuccess();
                                }
                                dismiss();

                            } else {
                                passContainer.setVisibility(View.VISIBLE);
                                showWarningMessage(response.getMessage());
                            }
                        } else {
                            passContainer.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            } else {
                // Empty fields are checked before matching, so an empty confirmation gets its own
                // message rather than a mismatch one. For example, old "a", new "Abc12345" and an
                // empty confirmation give the confirm-password warning.
                if (oldPass.isEmpty()) {
                    showWarningMessage(getString(R.string.enter_old_password));
                } else if (newPass.isEmpty()) {
                    showWarningMessage(getString(R.string.plz_enter_new_password));
                } else if (confirmPass.isEmpty()) {
                    showWarningMessage(getString(R.string.plz_confirm_password));
                } else if(!confirmPass.equals(newPass)){
                    showWarningMessage(getString(R.string.passwords_not_matched));
                } else if(!StaticMethods.isStrongPassword(newPass)){
                    showWarningMessage(getString(R.string.password_policy_msg));
                }
            }
        } else {
            noInternetConnection();
        }

    }


    /**
     * Runs once the dialog window exists. It makes the window fill the screen and gives it a
     * transparent background, so only the layout is drawn.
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
