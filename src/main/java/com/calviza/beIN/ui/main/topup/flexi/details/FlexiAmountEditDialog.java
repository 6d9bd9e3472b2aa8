/*
 * Shows a full-screen dialog where the user types a whole-number payment amount for a flexi
 * product, checks it against the product's limits and hands it back. newInstance puts the product
 * info in the arguments, which onCreate reads back, and sets the callback directly on the
 * fragment. onCreateView wires the close and confirm buttons to onClick, which either dismisses
 * the dialog or runs addAmmount. Only an amount inside the limits reaches the callback, and the
 * dialog then closes.
 */
package com.calviza.beIN.ui.main.topup.flexi.details;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.FlexiProductInfo;
import com.calviza.beIN.ui.base.BaseDialogFragment;

public class FlexiAmountEditDialog extends BaseDialogFragment  implements  View.OnClickListener{
    private ImageView closeBtn;
    private TextView confirmBtn;
    private EditText amountEditText;
    private FlexiProductInfo productInfo;
    private TextView msg;
    private TextView errMsg;
    private static String ARG_FlexiProductInfo ="FlexiProductInfo";
    /**
     * Receives the accepted amount as the decimal string of the parsed integer, so a leading plus
     * sign or leading zeros typed by the user are dropped.
     */
    public interface OnBtnClickListener{
        void onOKBtnClicked(String amount);
    }
    @Override
    public void onClick(View view) {
        if(view==closeBtn){
            dismiss();
        }else if(view==confirmBtn){
            addAmmount();
        }
    }

    /**
     * The product amount is the upper bound and the minimum payment the lower, both inclusive.
     * Text that does not parse as an int leaves amount at 0, and when 0 is out of range it gets
     * the generic message. With minimum 10 and maximum 50: "5" or "-3" shows the minimum $10
     * message, "60" shows the maximum $50 message, "abc" shows the valid-amount message, and "20"
     * calls the listener with "20" and dismisses.
     */
    private void addAmmount() {
        int maxAmount=productInfo.getProductAmountValue();
        int minAmount=productInfo.getMinimumPaymentAmountValue();
        int amount=0;
        try {
            amount=Integer.parseInt(amountEditText.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(amount<minAmount||amount>maxAmount){
            if(amount==0){
                errMsg.setText("Please provide a valid amount to pay.");
                errMsg.setVisibility(View.VISIBLE);
            }else if(amount<minAmount){
                String msg="Please provide an amount of minimum  $"+minAmount;
                errMsg.setText(msg);
                errMsg.setVisibility(View.VISIBLE);
            }else{
                String msg="Please provide an amount of maximum $"+maxAmount;
                errMsg.setText(msg);
                errMsg.setVisibility(View.VISIBLE);
            }
        }else{
            if(getOnBtnClickListener()!=null){
                getOnBtnClickListener().onOKBtnClicked(String.valueOf(amount));
            }
            dismiss();
        }
    }

    private void initView(View view) {
        closeBtn=view.findViewById(R.id.close_btn);
        amountEditText=view.findViewById(R.id.amount_editText);
        confirmBtn=view.findViewById(R.id.confirm_btn);
        msg=view.findViewById(R.id.msg);
        errMsg=view.findViewById(R.id.err_msg);
        // The error line stays hidden until a rejected confirm shows it, and a later rejected
        // attempt only replaces its text.
        errMsg.setVisibility(View.GONE);
        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    public  static FlexiAmountEditDialog newInstance(FlexiProductInfo flexiProductInfo,OnBtnClickListener onBtnClickListener) {
        FlexiAmountEditDialog fragment = new FlexiAmountEditDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FlexiProductInfo,flexiProductInfo);
        fragment.setOnBtnClickListener(onBtnClickListener);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            productInfo = getArguments().getParcelable(ARG_FlexiProductInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_flexi_amont_edit_dialog, container, false);
        initView(view);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        //make background transparent
        Dialog dialog = getDialog();
        if(dialog != null) {
            final Window window = dialog.getWindow();
            if(window != null) {
                // Filling the window and clearing its background lets the layout draw its own
                // frame over the whole screen.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }
    private OnBtnClickListener onBtnClickListener;

    public OnBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
