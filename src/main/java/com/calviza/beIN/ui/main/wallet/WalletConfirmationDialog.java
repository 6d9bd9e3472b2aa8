package com.calviza.beIN.ui.main.wallet;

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
 * Asks the user to confirm a wallet transfer before it is sent. Confirm closes the dialog and
 * tells the listener; cancel, back or a tap outside only close it.
 */
public class WalletConfirmationDialog extends DialogFragment {

    private OnWalletConfirmationListener onWalletConfirmationListener;

    public interface OnWalletConfirmationListener {
        void onConfirm();
    }

    /**
     * The listener is held in a field, not in the arguments bundle.
     */
    public static WalletConfirmationDialog newInstance(OnWalletConfirmationListener listener) {
        WalletConfirmationDialog dialog = new WalletConfirmationDialog();
        dialog.onWalletConfirmationListener = listener;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost its listener, so it closes rather than
        // offer a Confirm that would do nothing.
        if (savedInstanceState != null && onWalletConfirmationListener == null)
            dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirmation, container, false);
        ((TextView) view.findViewById(R.id.confirmation_title)).setText(R.string.wallet_transfer);
        ((TextView) view.findViewById(R.id.confirmation_msg)).setText(R.string.wallet_transfer_confirm_msg);
        TextView okBtn = view.findViewById(R.id.confirmation_ok_btn);
        okBtn.setText(R.string.confirm);
        okBtn.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onWalletConfirmationListener != null)
                onWalletConfirmationListener.onConfirm();
        });
        TextView cancelBtn = view.findViewById(R.id.confirmation_cancel_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
