package com.calviza.beIN.ui.main.account;

import static com.calviza.beIN.ui.main.Steps.waitFor;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

/** A user's steps on the account screen and its dialogs, for the account and wallet tests. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** The fragment of that type that shows, in the screen or in a dialog a screen opened. */
    public static <F extends Fragment> F showing(FragmentActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> find(activity.getSupportFragmentManager(), type));
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded())
                continue;
            if (type.isInstance(f) && f.getView() != null)
                return type.cast(f);
            F inner = find(f.getChildFragmentManager(), type);
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** The Account tab, once its details and cards have loaded. */
    public static AccountDetailsFragment openAccount(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.account_btn).performClick();
        return loaded(main);
    }

    /** The account screen that shows, once its details and cards have loaded. */
    public static AccountDetailsFragment loaded(MainActivity main) throws InterruptedException {
        return waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof AccountDetailsFragment) || f.getView() == null)
                    continue;
                View view = f.getView();
                boolean details = view.findViewById(R.id.data_container).getVisibility() == View.VISIBLE;
                boolean cards = view.findViewById(R.id.payment_methods_progress_bar).getVisibility() != View.VISIBLE;
                if (details && cards)
                    return (AccountDetailsFragment) f;
            }
            return null;
        });
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types a one-time code into a row of one-digit boxes, a digit a box. */
    public static void typeCode(View boxes, String code) {
        ViewGroup row = (ViewGroup) boxes;
        for (int i = 0; i < row.getChildCount(); i++)
            ((EditText) row.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    /** Waits for the message dialog with that text, and closes it with its button. */
    public static void closeMessage(String expected) throws InterruptedException {
        Dialog dialog;
        try {
            dialog = waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView text = d != null && d.isShowing() ? d.findViewById(R.id.message_text) : null;
                return text != null && expected.equals(text.getText().toString()) ? d : null;
            });
        } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null ? null : d.findViewById(R.id.message_text);
            throw new AssertionError("expected the message \"" + expected + "\", shown: "
                    + (text == null ? "none" : "\"" + text.getText() + "\""));
        }
        dialog.findViewById(R.id.message_btn).performClick();
    }
}
