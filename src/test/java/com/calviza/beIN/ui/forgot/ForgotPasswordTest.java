/*
 * Walks the forgot-password and retrieve-username flows from the sign-in dialog's forgot link and
 * checks what the server answers. openForgotPassword builds the login screen, opens its dialog and
 * follows the started intent into ForgotPasswordActivity. askForCode then fills in the choices
 * fragment and waits for the code fragment. Codes are read back with StandIn.lastCodeSentTo, and
 * each server answer is read from the latest showing dialog by message. That dialog must be closed
 * with closeMessage before the next answer is expected.
 */
package com.calviza.beIN.ui.forgot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.login.SignInDialogFragment;
import com.calviza.beIN.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

/** Forgot password and username, from the sign-in dialog's link, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    /** sara's mobile in stubs/server/data.json: her codes and her username are sent there. */
    private static final String SARA_MOBILE = "97455501234";

    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** Lets app time pass while the requests run on their threads, until the condition holds. */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Moves app time 100 ms per round, up to 200 rounds, giving about 20 seconds of app
            // time before the AssertionError.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            // Both null and Boolean.FALSE mean the condition has not been met yet, so a condition
            // such as () -> view.getVisibility() == View.VISIBLE can be waited on directly.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            // Idling runs only main-thread work, so this real sleep gives the request threads time
            // to answer.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isAdded() && f.getView() != null)
                    return type.cast(f);
            return null;
        });
    }

    private static Intent nextStarted() throws InterruptedException {
        // Each started intent is removed from the application's queue as it is read, so two calls
        // return two different activities.
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The text of the message dialog that shows (a MessageDialog), once one does. */
    private static String message() throws InterruptedException {
        // Polls until a dialog is showing with a message_text view. If an earlier message dialog
        // were still showing, its text would be returned, which is why each message is followed by
        // closeMessage.
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d != null && d.isShowing() ? d.findViewById(R.id.message_text) : null;
            return text == null ? null : text.getText().toString();
        });
    }

    private static void closeMessage() {
        ShadowDialog.getLatestDialog().findViewById(R.id.message_btn).performClick();
        // Idling lets the dismissal, and anything the button starts, run before the caller's next
        // step. The reset test relies on this to find the LoginActivity intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the view with that id in root is not an EditText.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The login screen, its sign-in dialog, the dialog's forgot link: the forgot-password screen. */
    private ForgotPasswordActivity openForgotPassword() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        SignInDialogFragment signIn = shown(login, SignInDialogFragment.class);
        // The link starts an activity rather than swapping a fragment, so the test builds that
        // activity itself from the intent.
        signIn.requireView().findViewById(R.id.forgot_pass_btn).performClick();
        Intent next = nextStarted();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
    }

    /** Asks for a reset code from the choices screen (by username or smart card); the code screen. */
    private View askForCode(ForgotPasswordActivity forgot, boolean byUsername, String value) throws InterruptedException {
        View choices = shown(forgot, ForgotPassChoicesFragment.class).requireView();
        // Opens the change-password section of the choices screen before its fields are used.
        choices.findViewById(R.id.change_password_btn).performClick();
        // Without the username radio button the typed value is taken as a smart card number; the
        // same edit text serves both.
        if (byUsername) choices.findViewById(R.id.username_radioButton2).performClick();
        type(choices, R.id.change_pass_card_editText, value);
        choices.findViewById(R.id.verify_chagne_pass_btn).performClick();
        // The code screen replaces the choices screen only after the request for a code answers.
        return shown(forgot, ForgotPasswordFragment.class).requireView();
    }

    /** Types a code into the one-time code boxes, a digit a box. */
    private static void typeCode(View codeScreen, String code) {
        ViewGroup boxes = codeScreen.findViewById(R.id.opt_view);
        // The code needs at least one character per box, otherwise substring throws; extra
        // characters are ignored. With six boxes, "482913" puts "4" in box 0 and "3" in box 5.
        for (int i = 0; i < boxes.getChildCount(); i++)
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    @Test
    public void resetWithTheSentCodeThenSignInWithTheNewPassword() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        View codeScreen = askForCode(forgot, true, "sara");
        // The code is read from what StandIn recorded for sara's mobile, because asking by
        // username sends it there.
        typeCode(codeScreen, StandIn.lastCodeSentTo(SARA_MOBILE));
        codeScreen.findViewById(R.id.verify_btn).performClick();
        // The new-password fields appear only once the server accepts the code.
        waitFor(() -> codeScreen.findViewById(R.id.password_container).getVisibility() == View.VISIBLE);

        type(codeScreen, R.id.pass_1_et, "NewPass2024");
        type(codeScreen, R.id.pass_2_et, "NewPass2024");
        codeScreen.findViewById(R.id.confirm_password_btn).performClick();
        // The confirmation is compared with the app's own string resource, not with server
        // wording.
        assertEquals(forgot.getString(R.string.your_pass_updated), message());
        closeMessage();

        // Closing the message opens the login screen with the flag that shows the sign-in dialog
        // at once, so no login_btn tap is needed below.
        Intent back = nextStarted();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(LoginActivity.TAG_Open_Login_Dialog, false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        View signIn = shown(login, SignInDialogFragment.class).requireView();

        type(signIn, R.id.username_editText, "sara");
        type(signIn, R.id.password_editText, "sara1234");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        // The old password must now be rejected, with the server's own wording.
        assertEquals("The username or password is incorrect.", message());
        closeMessage();

        // Only the password is retyped, since the username is still in the dialog.
        type(signIn, R.id.password_editText, "NewPass2024");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        // Asking by smart card 7598765432 still sends the code to SARA_MOBILE, which ties that
        // card to sara.
        View codeScreen = askForCode(openForgotPassword(), false, "7598765432");
        // Picks a code that cannot match the one sent: "111111" if "000000" was sent, otherwise
        // "000000".
        typeCode(codeScreen, "000000".equals(StandIn.lastCodeSentTo(SARA_MOBILE)) ? "111111" : "000000");
        codeScreen.findViewById(R.id.verify_btn).performClick();
        assertEquals("The code is incorrect. Please check it and try again.", message());
        // A rejected code leaves the password fields hidden.
        assertEquals(View.GONE, codeScreen.findViewById(R.id.password_container).getVisibility());
    }

    @Test
    public void retrieveTheUsernameBySmartCard() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        View choices = shown(forgot, ForgotPassChoicesFragment.class).requireView();
        // The retrieve section has its own card field and verify button, separate from the
        // change-password ones.
        choices.findViewById(R.id.retrieve_my_username_btn).performClick();
        type(choices, R.id.retrieve_username_card_editText, "7512345678");
        choices.findViewById(R.id.verify_retrieve_username_btn).performClick();

        assertEquals(forgot.getString(R.string.retrieve_user_msg), message());
        // The username is sent the same way a code is, so lastCodeSentTo returns it.
        assertEquals("sara", StandIn.lastCodeSentTo(SARA_MOBILE));
    }
}
