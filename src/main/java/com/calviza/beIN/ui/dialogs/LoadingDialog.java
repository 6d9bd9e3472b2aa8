/*
 * Inflates the dialog_loading layout and nothing else. Because it is non-cancelable, back and
 * outside taps leave it up until the code that showed it dismisses it.
 */
package com.calviza.beIN.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calviza.beIN.R;

/**
 * A loading indicator shown while a request runs; the caller dismisses it.
 */
public class LoadingDialog extends DialogFragment {

    public static LoadingDialog newInstance() {
        LoadingDialog dialog = new LoadingDialog();
        // Set in the factory only, so a LoadingDialog built with new directly stays cancelable.
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }
}
