/*
 * Shows a full-screen dialog where the user types a whole-number top-up amount, prefilled from a
 * value given at creation. Close dismisses it. Confirm parses the text and, for a positive value,
 * hands the amount to the OnBtnClickListener and dismisses; otherwise it reveals an error label.
 * The previous value travels through the fragment arguments, but the listener is only held in a
 * field on the instance.
 */
package com.calviza.beIN.ui.main.topup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseDialogFragment;

public class TopUpDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeBtn;
    private EditText amountEditText;
    private TextView confirmBtn;
    /**
     * Bundle key under which newInstance stores the previous amount and onCreate reads it back.
     */
    private static String ARG_LastValue = "last_val";
    private String lastValue;
    private TextView errMsg;

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            dismiss();
        } else if (v == confirmBtn) {
            addAmmount();
        }
    }

    /**
     * Text that is not an integer leaves amount at 0, so it shows the error just like any value of
     * 0 or below. A valid amount is passed on as its own decimal string, so "050" becomes "50".
     * With no listener set, confirming does nothing and the dialog stays open.
     */
    private void addAmmount() {
        int amount = 0;
        String text = amountEditText.getText().toString();
        try {
            amount = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (amount > 0) {
            if (getOnBtnClickListener() != null) {
                getOnBtnClickListener().onOKBtnClicked(String.valueOf(amount));
                dismiss();
            }
        } else {
            errMsg.setVisibility(View.VISIBLE);
        }
    }

    private OnBtnClickListener onBtnClickListener;

    private void initView(View v) {
        closeBtn = v.findViewById(R.id.close_btn);
        amountEditText = v.findViewById(R.id.amount_editText);
        confirmBtn = v.findViewById(R.id.confirm_btn);
        errMsg = v.findViewById(R.id.err_msg);
        // The error label starts hidden and is only shown by a confirm with a non-positive or
        // unparsable amount; nothing hides it again while the dialog is open.
        errMsg.setVisibility(View.GONE);

        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

    }

    public TopUpDialog() {
        // Required empty public constructor
    }

    /**
     * The listener is set directly on the new instance instead of being put in the Bundle, so only
     * the string value goes through the arguments.
     */
    public static TopUpDialog newInstance(String lastValue, OnBtnClickListener onBtnClickListener) {
        TopUpDialog fragment = new TopUpDialog();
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
        View v = inflater.inflate(R.layout.fragment_topup_dialog, container, false);
        initView(v);
        // lastValue is read in onCreate, which runs before onCreateView, so the field is already
        // filled from the arguments here.
        amountEditText.setText("" + lastValue);
        return v;
    }

    public interface OnBtnClickListener {
        void onOKBtnClicked(String input);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window is not ready before that; the window is
        // stretched to fill the screen and given a transparent background so only the inflated
        // layout is visible.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, height);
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
}
