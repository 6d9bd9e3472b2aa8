package com.hololo.library.otpview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the OTPView library, which no registry serves: a row of six one-digit
 * AppCompatEditText boxes (the app's codes have six digits). A digit moves the focus on to the next
 * box; several digits typed or pasted into one box fill it and the boxes after it. getOtp() is the
 * boxes' text, and the listener is called when every box is full. The box count and look are not
 * read from attributes.
 */
public class OTPView extends LinearLayout {
    private static final int BOXES = 6;

    private OTPListener listener;

    public OTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BOXES; i++) {
            AppCompatEditText box = new AppCompatEditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setGravity(Gravity.CENTER);
            box.addTextChangedListener(new BoxWatcher(i));
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setListener(OTPListener listener) {
        this.listener = listener;
    }

    public String getOtp() {
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < BOXES; i++) {
            Editable text = ((AppCompatEditText) getChildAt(i)).getText();
            if (text != null) otp.append(text);
        }
        return otp.toString();
    }

    private class BoxWatcher implements TextWatcher {
        private final int index;

        BoxWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 1) {
                String rest = s.subSequence(1, s.length()).toString();
                s.delete(1, s.length());
                if (index + 1 < BOXES) ((AppCompatEditText) getChildAt(index + 1)).setText(rest);
                return;
            }
            if (s.length() == 1 && index + 1 < BOXES) getChildAt(index + 1).requestFocus();
            String otp = getOtp();
            if (otp.length() == BOXES && listener != null) listener.otpFinished(otp);
        }
    }
}
