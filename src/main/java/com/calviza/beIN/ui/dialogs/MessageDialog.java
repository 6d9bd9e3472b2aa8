/*
 * Keeps title, message and button label in the arguments and the optional listener in a field.
 * onCreateView copies the texts into the dialog_message layout, and onStart stretches the window
 * to full width. The three-argument factory makes the same dialog with no listener, and
 * BaseActivity's showMessage helpers build their dialogs through the four-argument one.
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
 * A titled message with one button. The button closes the dialog, then runs the listener if any.
 */
public class MessageDialog extends DialogFragment {

    private static final String ARG_Title = "title", ARG_Message = "message", ARG_Button = "button";
    private OnBtnClickListener onBtnClickListener;

    public interface OnBtnClickListener {
        void onBtnClicked();
    }

    public static MessageDialog newInstance(String title, String message, String buttonText) {
        return newInstance(title, message, buttonText, null);
    }

    public static MessageDialog newInstance(String title, String message, String buttonText,
                                            OnBtnClickListener onBtnClickListener) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(ARG_Title, title);
        args.putString(ARG_Message, message);
        args.putString(ARG_Button, buttonText);
        dialog.setArguments(args);
        dialog.onBtnClickListener = onBtnClickListener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        ((TextView) view.findViewById(R.id.message_title)).setText(getArguments().getString(ARG_Title));
        ((TextView) view.findViewById(R.id.message_text)).setText(getArguments().getString(ARG_Message));
        TextView button = view.findViewById(R.id.message_btn);
        button.setText(getArguments().getString(ARG_Button));
        button.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            // A null listener, as the three-argument factory gives, leaves the button only closing
            // the dialog.
            if (onBtnClickListener != null)
                onBtnClickListener.onBtnClicked();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is set once the window exists: MATCH_PARENT across and WRAP_CONTENT down, so a
        // long message makes the dialog taller, not wider.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
