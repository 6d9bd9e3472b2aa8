/*
 * Fills the shared dialog_message layout with a fixed title and a message built from the time
 * string in the arguments. The close button dismisses the dialog and then runs the callback.
 * onStart widens the window to the full screen width.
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
 * Tells the user that the service is under maintenance until the given time. Closing it runs
 * onClose.
 */
public class MaintenanceDialog extends DialogFragment {

    private static final String ARG_Time = "time";
    private Runnable onClose;

    public static MaintenanceDialog newInstance(String time, Runnable onClose) {
        MaintenanceDialog dialog = new MaintenanceDialog();
        Bundle args = new Bundle();
        args.putString(ARG_Time, time);
        dialog.setArguments(args);
        dialog.onClose = onClose;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        ((TextView) view.findViewById(R.id.message_title)).setText(R.string.maintenance_title);
        ((TextView) view.findViewById(R.id.message_text)).setText(getString(R.string.maintenance_msg, getArguments().getString(ARG_Time)));
        TextView button = view.findViewById(R.id.message_btn);
        button.setText(R.string.close);
        // Only this button runs onClose; a dismissal by back or a tap outside does not reach it.
        button.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onClose != null)
                onClose.run();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is shown, so the size is set here rather than in
        // onCreateView: full width, height wrapped to the content.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
