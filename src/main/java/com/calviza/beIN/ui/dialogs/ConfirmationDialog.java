/*
 * Keeps the four texts in the arguments and the listener in a field; setUp sets both, and it is
 * protected so that a subclass's own factory can reuse it, as LocationPermitionDialog does.
 * onCreateView fills the dialog_confirmation layout from the arguments and wires both buttons to
 * dismiss and then call back. onCancel adds a third path for a dismissal that does not come from a
 * button.
 */
package com.calviza.beIN.ui.dialogs;

import android.content.DialogInterface;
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
 * A titled question with an OK and a cancel button. Each button closes the dialog, then tells the
 * listener; closing it with back or a tap outside counts as cancel.
 */
public class ConfirmationDialog extends DialogFragment {

    private static final String ARG_Title = "title", ARG_Message = "message",
            ARG_OK = "ok", ARG_Cancel = "cancel";
    private OnBtnClickListener onBtnClickListener;

    public interface OnBtnClickListener {
        void onOKBtnClicked();

        void onCancelBtnClicked();
    }

    public static ConfirmationDialog newInstance(String title, String message, String okText, String cancelText,
                                                 OnBtnClickListener onBtnClickListener) {
        ConfirmationDialog dialog = new ConfirmationDialog();
        dialog.setUp(title, message, okText, cancelText, onBtnClickListener);
        return dialog;
    }

    /**
     * Must run before the dialog is shown, since onCreateView reads every text from the arguments
     * set here.
     */
    protected void setUp(String title, String message, String okText, String cancelText,
                         OnBtnClickListener onBtnClickListener) {
        Bundle args = new Bundle();
        args.putString(ARG_Title, title);
        args.putString(ARG_Message, message);
        args.putString(ARG_OK, okText);
        args.putString(ARG_Cancel, cancelText);
        setArguments(args);
        this.onBtnClickListener = onBtnClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirmation, container, false);
        ((TextView) view.findViewById(R.id.confirmation_title)).setText(getArguments().getString(ARG_Title));
        ((TextView) view.findViewById(R.id.confirmation_msg)).setText(getArguments().getString(ARG_Message));
        TextView okBtn = view.findViewById(R.id.confirmation_ok_btn);
        okBtn.setText(getArguments().getString(ARG_OK));
        okBtn.setOnClickListener(v -> {
            // dismissAllowingStateLoss does not go through onCancel, so a button click calls the
            // listener exactly once.
            dismissAllowingStateLoss();
            if (onBtnClickListener != null)
                onBtnClickListener.onOKBtnClicked();
        });
        TextView cancelBtn = view.findViewById(R.id.confirmation_cancel_btn);
        cancelBtn.setText(getArguments().getString(ARG_Cancel));
        cancelBtn.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onBtnClickListener != null)
                onBtnClickListener.onCancelBtnClicked();
        });
        return view;
    }

    /**
     * Runs when the dialog is cancelled, such as by back or a tap outside, and reports that to the
     * listener as the cancel button would.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onBtnClickListener != null)
            onBtnClickListener.onCancelBtnClicked();
    }
}
