/*
 * Shows a full-screen dialog where the user types a new username and confirms it. Confirm hides
 * the keyboard, checks connectivity and that the entry is not empty, then shows the loading view
 * and hands the name to an UpdateUsername object whose response handler finishes the flow. On
 * success the name is saved locally and passed to the registered update listener, the OK-button
 * listener gets it too, and the dialog closes. On a failed response the dialog closes and the
 * server message is shown as a warning. Views are bound in onCreateView, so confirm can only run
 * after the layout is inflated.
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
import com.calviza.beIN.api.UpdateUsername;
import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;

public class EditUsernameDialog extends BaseDialogFragment implements View.OnClickListener {


    private ImageView closeBtn;
    private TextView confirmBtn;
    private UpdateUsername updateUsernameApi;
    private OnBtnClickListener onBtnClickListener;
    private View loadingContainer;
    private LinearLayout emailContainer;
    private EditText emailEditText;
    private SendEmailVerificationCode verificationCode;
    private String isResendClicked = "";
    private TextView msg;
    private EditText usernameEditText;
    /**
     * Notified with the new name after a successful update; it also decides whether that name is
     * saved locally.
     */
    OnUsernameUpdateLatiner OnUsernameUpdateLatiner;

    private String newEmail;
    /**
     * Set from the text field at confirm time and read later by the response handler and the
     * success message, so it holds the name that was actually submitted.
     */
    String newUsername;


    private void stopLoading() {
        loadingContainer.setVisibility(View.GONE);

    }

    private void startLoading() {
        // The email section is hidden here and stopLoading does not bring it back, so it stays
        // hidden for the rest of this dialog.
        loadingContainer.setVisibility(View.VISIBLE);
        emailContainer.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        /**This method will run when a view tagged with this is clicked*/
        if (view == closeBtn) {
            dismiss();
        } else if (view == confirmBtn) {
            hidKeyboard(usernameEditText);
            updateUsername();

        }
    }


    private void initView(View view) {
        closeBtn = view.findViewById(R.id.close_btn);
        emailEditText = view.findViewById(R.id.amount_editText);
        confirmBtn = view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        emailContainer = view.findViewById(R.id.email_container);
        msg = view.findViewById(R.id.msg);
        usernameEditText = view.findViewById(R.id.username_editText);
        loadingContainer = view.findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.GONE);
        closeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }


    /**
     * Use this factory method to create a new instance of
     * this dialog.
     *
     * @return A new instance of EditUsernameDialog.
     */
    public static EditUsernameDialog newInstance() {
        // Without a listener, a successful update reaches only the update listener, if one is set.
        return newInstance(null);
    }


    public static EditUsernameDialog newInstance(OnBtnClickListener onBtnClickListener) {
        Bundle args = new Bundle();
        EditUsernameDialog fragment = new EditUsernameDialog();
        // The listener is kept in a field, not in the Bundle, which stays empty.
        fragment.onBtnClickListener = onBtnClickListener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * this method is called when the fragment is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * this method is to draw the view of this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_username_edit_dialog, container, false);
        initView(view);
        return view;
    }

    /**
     * Callback interface to be triggered when user clicks OK btn.
     */
    public interface OnBtnClickListener {
        void onOKBtnClicked(String username);
    }

    public EditUsernameDialog.OnUsernameUpdateLatiner getOnUsernameUpdateLatiner() {
        return OnUsernameUpdateLatiner;
    }

    public void setOnUsernameUpdateLatiner(EditUsernameDialog.OnUsernameUpdateLatiner onUsernameUpdateLatiner) {
        this.OnUsernameUpdateLatiner = onUsernameUpdateLatiner;
    }

    private void updateUsername() {
        // With no connection the input is not read and no UpdateUsername object is created.
        if (!StaticMethods.isConnectionAvailable(getActivity())) {
            noInternetConnection();
            return;
        }

        newUsername = usernameEditText.getText().toString();
        // Clears a message left from an earlier attempt before checking again, so a filled-in
        // retry hides the earlier empty-entry hint.
        msg.setVisibility(View.GONE);
        if (newUsername.isEmpty()) {
            msg.setVisibility(View.VISIBLE);
            msg.setText("Please enter your beIN username.");
            return;
        }


        startLoading();
        updateUsernameApi = new UpdateUsername(newUsername);
        // The handler always clears loading first; a null response does nothing else and leaves
        // the dialog open.
        updateUsernameApi.setOnResponseListener(response -> {
            try {
                stopLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        // The local save runs only when an update listener is registered, and
                        // before that listener is called.
                        if (getOnUsernameUpdateLatiner() != null) {
                            LocalStorageManager.getInstance().addUsername(newUsername);
                            getOnUsernameUpdateLatiner().onSuccess(newUsername);
                        }
                        if (onBtnClickListener != null) {
                            onBtnClickListener.onOKBtnClicked(newUsername);
                        }
                        dismiss();
                    } else {
                        // The dialog is closed before the warning appears, so the user must reopen
                        // it to try again.
                        dismiss();
                        showWarningMessage(response.getMessage());
                    }
                }
            } catch (Exception e) {
                // Any exception from the listeners or dismiss is printed and swallowed, leaving
                // the dialog in whatever state it had reached.
                e.printStackTrace();
            }
        });
    }


    private void successMessage() {
        // Shows a confirmation whose Confirm action sends the stored name to the update listener,
        // if one is set.
        MessageDialog.newInstance("beIN Username"
                , "Your beIN username has been updated successfully."
                , "Confirm", () -> {
                    if (getOnUsernameUpdateLatiner() != null) {
                        getOnUsernameUpdateLatiner().onSuccess(newUsername);
                    }
                }).show(getChildFragmentManager(), "successmsga");

    }

    @Override
    public void onStart() {
        super.onStart();

        // Window settings are applied here because the dialog exists by onStart; getDialog can be
        // null when the fragment is not shown as a dialog.
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A full-size window with a transparent background leaves only the inflated
                // layout's drawing visible.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }

        }
    }

    public static interface OnUsernameUpdateLatiner {
        void onSuccess(String username);
    }


}
