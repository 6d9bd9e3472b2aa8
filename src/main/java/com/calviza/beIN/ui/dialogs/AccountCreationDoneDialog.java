/*
 * Builds the account-done message from the shared dialog_message layout. Title and text are fixed,
 * and only the button label comes in through the arguments. The listener is kept in a field rather
 * than the arguments, and the dialog is made non-cancelable when it is created.
 */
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

/**
 * Tells the user that the account is ready. Its one button, labelled with the next step (e.g.
 * "Sign in"), closes it and runs the listener; back does not close it, so the user goes on.
 */
public class AccountCreationDoneDialog extends DialogFragment {

    private static final String ARG_Button = "button";
    private OnBtnClickListener onBtnClickListener;

    public interface OnBtnClickListener {
        void onDoneBtnClick();
    }

    public static AccountCreationDoneDialog newInstance(String buttonText, OnBtnClickListener onBtnClickListener) {
        AccountCreationDoneDialog dialog = new AccountCreationDoneDialog();
        Bundle args = new Bundle();
        args.putString(ARG_Button, buttonText);
        dialog.setArguments(args);
        // Set in the factory, before showing, so neither back nor a tap outside can dismiss it;
        // only the button can.
        dialog.setCancelable(false);
        dialog.onBtnClickListener = onBtnClickListener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        ((TextView) view.findViewById(R.id.message_title)).setText(R.string.dialog_account_done_title);
        ((TextView) view.findViewById(R.id.message_text)).setText(R.string.dialog_account_done_msg);
        TextView button = view.findViewById(R.id.message_btn);
        button.setText(getArguments().getString(ARG_Button));
        button.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so whatever the listener opens
            // next does not appear under this dialog; a null listener only closes it.
            dismissAllowingStateLoss();
            if (onBtnClickListener != null)
                onBtnClickListener.onDoneBtnClick();
        });
        return view;
    }
}
