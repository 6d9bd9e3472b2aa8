/*
 * Shows a full-screen confirmation for a mobile number or an email address in one of three modes,
 * chosen through the public factory methods and carried in the arguments together with the
 * displayed text and an optional message. The button callback lives only in a field, so onCreate
 * closes an instance recreated without it. After inflation the title, messages and confirm label
 * are set according to the mode; each button calls its listener method, if one is set, and then
 * dismisses the dialog.
 */
package com.calviza.beIN.ui.register.samrtcard;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseDialogFragment;

public class ValidateConfirmationDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Argument keys; the text under ARG_MobileTxt is shown in moblieTV whether it is a mobile
     * number or an email address.
     */
    private static String ARG_MobileTxt = "MobileTxt";
    private static String ARG_Msg = "msg";
    private static String ARG_ValidateType = "ValidateType";
    private TextView moblieTV;
    private TextView confirmBtn;
    private TextView noBtn;
    private OnBtnClickListener onBtnClickListener;
    private String mobile = "";
    private TextView title;
    private TextView titleTV;
    private TextView msg;
    private TextView msg2;
    private TextView msgTV;
    private String msgVal;
    private ValidateType validateType;

    public ValidateConfirmationDialog() {
        // Required empty public constructor
    }


    private void findViews(View v) {
        moblieTV = (TextView) v.findViewById(R.id.moblie);
        noBtn = (TextView) v.findViewById(R.id.no_btn);
        confirmBtn = (TextView) v.findViewById(R.id.confirm_btn);
        title = (TextView) v.findViewById(R.id.title);
        msg = (TextView) v.findViewById(R.id.msg);
        msg2 = (TextView) v.findViewById(R.id.msg2);


        confirmBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);

    }

    /**
     * The listener is called before dismissing, and both buttons close the dialog even when no
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v == confirmBtn) {
            if (getOnBtnClickListener() != null) {
                getOnBtnClickListener().onOKBtnClicked();
            }
            dismiss();
        } else if (v == noBtn) {
            if (getOnBtnClickListener() != null) {
                getOnBtnClickListener().onEditBtnClicked();
            }
            dismiss();
        }

    }

    /**
     * AddMobile mode takes its text from resources, so the message argument it passes is never
     * displayed.
     */
    public static ValidateConfirmationDialog newInstanceForAddMobile(String mobile, OnBtnClickListener onBtnClickListener) {

        return newInstance(ValidateType.AddMobile, mobile, "", onBtnClickListener);
    }

    public static ValidateConfirmationDialog newInstanceForMobile(String mobile, String msg, OnBtnClickListener onBtnClickListener) {
        return newInstance(ValidateType.ValidateMobile, mobile, msg, onBtnClickListener);
    }

    /**
     * Email mode also ignores the message argument; both message lines come from resources.
     */
    public static ValidateConfirmationDialog newInstanceForEmail(String email, OnBtnClickListener onBtnClickListener) {
        return newInstance(ValidateType.Email, email, "", onBtnClickListener);
    }

    /**
     * The mode goes into the arguments with putSerializable, which works because Java enums are
     * serializable; the listener is set on the instance and never enters the bundle.
     */
    private static ValidateConfirmationDialog newInstance(ValidateType validateType, String txt, String msg, OnBtnClickListener onBtnClickListener) {
        ValidateConfirmationDialog dialog = new ValidateConfirmationDialog();

        Bundle args = new Bundle();
        args.putString(ARG_MobileTxt, txt);
        args.putString(ARG_Msg, msg);
        args.putSerializable(ARG_ValidateType, validateType);
        dialog.setOnBtnClickListener(onBtnClickListener);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system recreates has lost its listener, so it closes and the screen
        // beneath asks again.
        if (onBtnClickListener == null) {
            dismissAllowingStateLoss();
        }
        // The arguments are still read after a dismiss call above, since dismissing does not stop
        // this method.
        if (getArguments() != null) {
            mobile = getArguments().getString(ARG_MobileTxt);
            msgVal = getArguments().getString(ARG_Msg);
            validateType = (ValidateType) getArguments().getSerializable(ARG_ValidateType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_confirme_dialog, container, false);
        findViews(view);
        initViewWithData();
        return view;
    }

    private void initViewWithData() {
        // ValidateMobile fills msg and then hides it; the caller's message is shown in msg2.
        if (validateType == ValidateType.ValidateMobile) {
            title.setText(R.string.mobil_conf_title);
            msg.setText(R.string.mobil_conf_msg_1);
            msg.setVisibility(View.GONE);
            msg2.setText(msgVal);
        } else if (validateType == ValidateType.AddMobile) {
            title.setText(R.string.mobil_conf_title);
            msg.setVisibility(View.GONE);
            msg2.setText(R.string.mobil_conf_msg_33);
            confirmBtn.setText(R.string.ok);
        } else {
            title.setText(R.string.val_email_title);
            msg.setText(R.string.val_email_msg_1);
            msg2.setText(R.string.val_email_msg_2);

        }
        // Concatenation shows a null text as "null" rather than throwing.
        moblieTV.setText("" + mobile);


    }

    @Override
    public void onStart() {
        // The window is stretched to fill the screen with a transparent background, so only the
        // inflated layout is drawn.
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            Window win = d.getWindow();
            if (win != null) {

                win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                win.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    public interface OnBtnClickListener {
        void onOKBtnClicked();

        void onEditBtnClicked();
    }

    private enum ValidateType {
        ValidateMobile, AddMobile, Email
    }

    public OnBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }


}
