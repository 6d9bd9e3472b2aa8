/*
 * Shows a full-screen dialog with a text field for a whole-number amount, pre-filled with the
 * value passed to newInstance, and hands a valid entry back through OnBtnClickListener. onCreate
 * reads the pre-fill from the arguments. onCreateView wires the views and writes the pre-fill into
 * the field. The confirm button runs addAmount, which parses and checks the text and then either
 * reports the amount or shows the error message.
 */
package com.calviza.beIN.ui.main.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseDialogFragment;

/**
 * Dialog that lets the user enter a transfer amount.
 */
public class TransferAmountDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Key written by newInstance and read by onCreate.
     */
    private static String ARG_LastValue = "last_val";

    private EditText amountEditText;
    private TextView confirmBtn;
    private ImageView closeBtn;
    private TextView errMsg;
    private String lastValue;

    private OnBtnClickListener onBtnClickListener;

    @Override
    public void onClick(View v) {

        if (v == closeBtn) {
            dismiss();
        }
        else if (v == confirmBtn) {
            addAmount();
        }
    }

    /**
     * Parsing throws for text that is empty, not numeric, has surrounding spaces or is outside the
     * int range; the exception is only logged and amount stays 0, so all of these end in the error
     * branch.
     */
    private void addAmount() {
        String amountStr = amountEditText.getText().toString();
        int amount = 0;
        try {
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        // Only values of 1 or more pass, e.g. "25" is reported while "0" and "-3" show the error.
        // The listener gets the parsed number turned back into a string, so "007" arrives as "7".
        // With no listener set, a valid amount is neither reported nor dismissed and the dialog
        // stays open.
        if(amount >= 1){
            if(getOnBtnClickListener() != null){
                getOnBtnClickListener().onOKBtnClicked(String.valueOf(amount));
                dismiss();
            }
        }else{
            // Only initView hides the message, so once it is shown it stays visible through later
            // presses while this view lives.
            errMsg.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {

        closeBtn = view.findViewById(R.id.close_btn);
        amountEditText = view.findViewById(R.id.amount_editText);
        confirmBtn = view.findViewById(R.id.confirm_btn);
        errMsg = view.findViewById(R.id.err_msg);
        // Hidden at first so it appears only after a rejected confirm.
        errMsg.setVisibility(View.GONE);

        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    public TransferAmountDialog() {
        // Required empty public constructor
    }

    /**
     * The last value travels in the arguments, while the listener is only set as a field on this
     * instance.
     */
    public static TransferAmountDialog newInstance(String lastValue, OnBtnClickListener onBtnClickListener) {
        TransferAmountDialog fragment = new TransferAmountDialog();
        Bundle args = new Bundle();
        args.putString(ARG_LastValue, lastValue);
        fragment.setOnBtnClickListener(onBtnClickListener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lastValue = getArguments().getString(ARG_LastValue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_transfer_dialog, container, false);
        initView(view);
        amountEditText.setText("" + lastValue);
        return view;
    }

    @Override
    public void onStart() {
        // Makes the dialog window full screen with a transparent window background.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    public OnBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Receives the validated amount as a decimal string of at least 1.
     */
    public interface OnBtnClickListener {
        void onOKBtnClicked(String btnTxt);
    }
}
