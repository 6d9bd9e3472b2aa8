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
 * Explains why the app asks for the location before the system's own request: allow goes on to
 * that request, deny (or closing the dialog with back or a tap outside) cancels.
 */
public class LocationPermitionDialog extends DialogFragment {

    private static final String ARG_Title = "title", ARG_Message = "message",
            ARG_Allow = "allow", ARG_Deny = "deny";
    private OnBtnClickListener onBtnClickListener;

    public interface OnBtnClickListener {
        void onOKBtnClicked();

        void onCancelBtnClicked();
    }

    public static LocationPermitionDialog newInstance(String title, String message, String allowText, String denyText,
                                                      OnBtnClickListener onBtnClickListener) {
        LocationPermitionDialog dialog = new LocationPermitionDialog();
        Bundle args = new Bundle();
        args.putString(ARG_Title, title);
        args.putString(ARG_Message, message);
        args.putString(ARG_Allow, allowText);
        args.putString(ARG_Deny, denyText);
        dialog.setArguments(args);
        dialog.onBtnClickListener = onBtnClickListener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirmation, container, false);
        ((TextView) view.findViewById(R.id.confirmation_title)).setText(getArguments().getString(ARG_Title));
        ((TextView) view.findViewById(R.id.confirmation_msg)).setText(getArguments().getString(ARG_Message));
        TextView allowBtn = view.findViewById(R.id.confirmation_ok_btn);
        allowBtn.setText(getArguments().getString(ARG_Allow));
        allowBtn.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onBtnClickListener != null)
                onBtnClickListener.onOKBtnClicked();
        });
        TextView denyBtn = view.findViewById(R.id.confirmation_cancel_btn);
        denyBtn.setText(getArguments().getString(ARG_Deny));
        denyBtn.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onBtnClickListener != null)
                onBtnClickListener.onCancelBtnClicked();
        });
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onBtnClickListener != null)
            onBtnClickListener.onCancelBtnClicked();
    }
}
