/*
 * Builds a confirm-or-cancel dialog from dialog_confirmation with fixed sign-out texts. Confirm
 * hands the host activity to signOut, which DeleteAccountDialog also calls after a successful
 * deletion, so both paths end the session the same way. Cancel only closes the dialog.
 */
package com.calviza.beIN.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.util.LocalStorageManager;

/**
 * Asks the user to confirm signing out; on confirm the session ends and the login screen opens as
 * a new task.
 */
public class SignOutDialogFragment extends DialogFragment {

    public static SignOutDialogFragment newInstance() {
        return new SignOutDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirmation, container, false);
        ((TextView) view.findViewById(R.id.confirmation_title)).setText(R.string.dialog_sign_out_title);
        ((TextView) view.findViewById(R.id.confirmation_msg)).setText(R.string.dialog_sign_out_msg);
        TextView okBtn = view.findViewById(R.id.confirmation_ok_btn);
        okBtn.setText(R.string.dialog_sign_out_btn);
        okBtn.setOnClickListener(v -> {
            // The activity is captured before dismissing, so the sign-out does not depend on this
            // dialog still being attached.
            Activity activity = getActivity();
            dismissAllowingStateLoss();
            if (activity != null)
                signOut(activity);
        });
        TextView cancelBtn = view.findViewById(R.id.confirmation_cancel_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    /**
     * Ends the session (the stored token goes, no user is active) and replaces the task with the
     * login screen.
     */
    static void signOut(Activity activity) {
        // Unlike BaseActivity.onInvalidToken, no extras are added here, so no username or
        // login-dialog flag is handed to LoginActivity.
        LocalStorageManager.getInstance().removeToken();
        LocalStorageManager.getInstance().setHasActiveUser(false);
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK removes every activity in the task, so back from login cannot reach signed-in
        // screens; finish() also ends the calling activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
