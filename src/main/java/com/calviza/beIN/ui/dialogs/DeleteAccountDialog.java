package com.calviza.beIN.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calviza.beIN.R;
import com.calviza.beIN.api.DeleteAccountApi;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.util.StaticMethods;

/**
 * Asks the user to confirm deleting the account; on confirm the server is asked to delete it
 * (block_device). On success the session ends as on sign-out and the login screen opens; otherwise
 * the server's message is shown, and an invalid token ends the session the app's usual way.
 */
public class DeleteAccountDialog extends DialogFragment {

    public static DeleteAccountDialog newInstance() {
        return new DeleteAccountDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirmation, container, false);
        ((TextView) view.findViewById(R.id.confirmation_title)).setText(R.string.dialog_delete_account_title);
        ((TextView) view.findViewById(R.id.confirmation_msg)).setText(R.string.dialog_delete_account_msg);
        TextView okBtn = view.findViewById(R.id.confirmation_ok_btn);
        okBtn.setText(R.string.dialog_delete_account_btn);
        okBtn.setOnClickListener(v -> {
            // The request outlives this dialog, so its reply is handled by the hosting activity.
            BaseActivity activity = (BaseActivity) getActivity();
            dismissAllowingStateLoss();
            if (activity != null)
                deleteAccount(activity);
        });
        TextView cancelBtn = view.findViewById(R.id.confirmation_cancel_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    private static void deleteAccount(BaseActivity activity) {
        if (!StaticMethods.isConnectionAvailable(activity)) {
            activity.noInternetConnection();
            return;
        }
        LoadingDialog loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(activity.getSupportFragmentManager(), "loading");
        new DeleteAccountApi().setOnResponseListener(response -> {
            loadingDialog.dismissAllowingStateLoss();
            if (activity.isFinishing() || activity.isDestroyed())
                return;
            if (response == null) {
                activity.noInternetConnection();
            } else if (response.isSuccess()) {
                SignOutDialogFragment.signOut(activity);
            } else if (response.isInvalidToken()) {
                activity.onInvalidToken(response.getMessage());
            } else {
                String message = response.getMessage();
                activity.showWarningMessage(message == null || message.isEmpty()
                        ? activity.getString(R.string.dialog_delete_account_failed) : message);
            }
        });
    }
}
