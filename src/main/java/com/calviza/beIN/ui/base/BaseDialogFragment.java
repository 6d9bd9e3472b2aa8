/*
 * Gives dialogs a keyboard helper and forwards connection, restart and message calls to the
 * hosting activity, which must be a BaseActivity for the cast to succeed. Every forward except
 * reopenApp does nothing once the dialog is detached.
 */
package com.calviza.beIN.ui.base;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs. The message helpers forward to the hosting BaseActivity.
 */
public class BaseDialogFragment extends DialogFragment {

    public void hidKeyboard(EditText editText) {
        // The field's window token tells the input manager which window loses the keyboard.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void noInternetConnection() {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).noInternetConnection();
    }

    public void reopenApp() {
        ((BaseActivity) getActivity()).reopenApp();
    }

    protected void showMessage(String title, String message) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showMessage(title, message);
    }

    protected void showWarningMessage(String message) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showWarningMessage(message);
    }
}
