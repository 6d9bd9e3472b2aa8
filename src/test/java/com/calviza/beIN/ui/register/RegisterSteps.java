package com.calviza.beIN.ui.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.login.SignInDialogFragment;
import com.calviza.beIN.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

/** What the registration tests do on the screens: wait, type, read and close messages, sign in. */
class RegisterSteps {

    /** Lets app time pass while the requests run on their threads, until the condition holds. */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isAdded() && f.getView() != null)
                    return type.cast(f);
            return null;
        });
    }

    static Intent nextStarted(Class<?> expected) throws InterruptedException {
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The view with that id in the dialog that shows on top, once one that has it shows. */
    static View inDialog(int id) throws InterruptedException {
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d.findViewById(id) : null;
        });
    }

    /** The text of the message dialog that shows, which is then closed with its button. */
    static String message() throws InterruptedException {
        String text = ((TextView) inDialog(R.id.message_text)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types a code into the one-time code boxes, a digit a box. */
    static void typeCode(View root, int id, String code) {
        ViewGroup boxes = root.findViewById(id);
        for (int i = 0; i < boxes.getChildCount(); i++)
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    static String codeSentTo(String to) {
        String code = StandIn.lastCodeSentTo(to);
        if (code == null) throw new AssertionError("the stand-in sent no code to " + to);
        return code;
    }

    /** Picks a city in the city dialog that shows, and confirms it. */
    static void pickCity(int position) throws InterruptedException {
        RecyclerView cities = (RecyclerView) inDialog(R.id.choices);
        waitFor(() -> cities.findViewHolderForAdapterPosition(position)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The login screen that a finished registration opens, its sign-in dialog holding the new
     * username: signs in with the password, and lands on the main screen.
     */
    static void signInAfterRegistration(String username, String password) throws InterruptedException {
        Intent toLogin = nextStarted(LoginActivity.class);
        assertEquals(username, toLogin.getStringExtra(LoginActivity.TAG_username));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        View signIn = shown(login, SignInDialogFragment.class).requireView();
        assertEquals(username, ((EditText) signIn.findViewById(R.id.username_editText)).getText().toString());
        type(signIn, R.id.password_editText, password);
        signIn.findViewById(R.id.sign_in_btn).performClick();
        nextStarted(MainActivity.class);
    }
}
