/*
 * Checks sign-in, sign-out and token rejection between the login screen and the main screen under
 * Robolectric. signIn builds a login screen and submits its dialog, and returns the login activity
 * so that a failed attempt's message can be read there. signedInMainScreen adds the check that
 * MainActivity was started and builds it from that intent. Every wait goes through waitFor, which
 * steps the main looper while request threads answer. nextStarted takes each started intent off
 * the application's queue exactly once.
 */
package com.calviza.beIN.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.dialogs.SignOutDialogFragment;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.menu.MenuFragment;
import com.calviza.beIN.ui.splash.SplashActivity;
import com.calviza.beIN.ui.topbar.TopBarFragment;
import com.calviza.beIN.util.LocalStorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** Lets app time pass while the requests run on their threads, until the condition holds. */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Moves app time 100 ms per round, up to 200 rounds, before giving up with an
            // AssertionError.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            // A false Boolean is treated like null, so a condition written as a comparison is
            // polled until it becomes true.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            // The real sleep lets the request threads run between looper steps.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static <F extends Fragment> F shown(FragmentManager fm, Class<F> type) throws InterruptedException {
        return waitFor(() -> {
            // Returns the first matching fragment that is added and has a view. It takes a
            // FragmentManager so that both the login and main screens' managers can be searched.
            for (Fragment f : fm.getFragments())
                if (type.isInstance(f) && f.isAdded() && f.getView() != null)
                    return type.cast(f);
            return null;
        });
    }

    private static Intent nextStarted() throws InterruptedException {
        // A null result means no activity has started yet; a returned intent is removed from the
        // queue.
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Login screen → login_btn → the sign-in dialog, with the credentials typed in. */
    private static FragmentActivity signIn(String username, String password) throws InterruptedException {
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        // The dialog belongs to the login activity, so it is looked up in that activity's own
        // manager.
        View dialog = shown(login.getSupportFragmentManager(), SignInDialogFragment.class).requireView();
        ((EditText) dialog.findViewById(R.id.username_editText)).setText(username);
        ((EditText) dialog.findViewById(R.id.password_editText)).setText(password);
        dialog.findViewById(R.id.sign_in_btn).performClick();
        // Returns the login activity, not the outcome, so callers decide whether to wait for a
        // started MainActivity or for a message dialog.
        return login;
    }

    private static MainActivity signedInMainScreen() throws InterruptedException {
        // The test below expects sara's account to list two smart cards.
        signIn("sara", "sara1234");
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void signInLandsOnTheSubscriptionsListingTheTwoSmartcards() throws Exception {
        MainActivity main = signedInMainScreen();
        SubscriptionsFragment subscriptions = shown(main.getSupportFragmentManager(), SubscriptionsFragment.class);
        RecyclerView list = subscriptions.requireView().findViewById(R.id.recycler_view);
        // waitFor needs a non-null value to stop, so the count maps to 2 or null, and the cast
        // unboxes the result for assertEquals.
        assertEquals(2, (int) waitFor(() -> list.getAdapter().getItemCount() == 2 ? 2 : null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        FragmentActivity login = signIn("sara", "wrong");
        MessageDialog message = shown(login.getSupportFragmentManager(), MessageDialog.class);
        TextView text = message.requireView().findViewById(R.id.message_text);
        assertEquals("The username or password is incorrect.", text.getText().toString());
        // A rejected sign-in leaves no active user in local storage.
        assertFalse(LocalStorageManager.getInstance().hasActiveUser());
    }

    @Test
    public void invalidTokenSendsTheUserBackToSignIn() throws Exception {
        // A token the server never issued, with the active-user flag set, makes MainActivity start
        // as if signed in. It is built without an intent.
        LocalStorageManager.getInstance().addToken("not-a-token-the-server-issued");
        LocalStorageManager.getInstance().setHasActiveUser(true);
        Robolectric.buildActivity(MainActivity.class).setup();

        // The server's rejection of the token must send the user back to the login screen with the
        // sign-in dialog flag and clear the active user.
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity.TAG_Open_Login_Dialog, false));
        assertFalse(LocalStorageManager.getInstance().hasActiveUser());
    }

    @Test
    public void signOutFromTheMenuReturnsToTheLoginScreen() throws Exception {
        MainActivity main = signedInMainScreen();
        shown(main.getSupportFragmentManager(), TopBarFragment.class).requireView()
                .findViewById(R.id.toolbar_ic).performClick();
        DialogFragment menu = shown(main.getSupportFragmentManager(), MenuFragment.class);
        menu.requireView().findViewById(R.id.sign_out_btn).performClick();
        // Sign-out asks for confirmation first, and only its OK button ends the session.
        shown(main.getSupportFragmentManager(), SignOutDialogFragment.class).requireView()
                .findViewById(R.id.confirmation_ok_btn).performClick();

        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Signing out must clear the active-user flag as well as return to the login screen.
        assertFalse(LocalStorageManager.getInstance().hasActiveUser());
    }

    @Test
    public void switchingToArabicShowsTheLoginTextsInArabicAndBackInEnglish() throws Exception {
        // Each round taps lang_btn once, so the first round switches to Arabic and the second back
        // to English; the test therefore assumes an English start. Each pair holds the expected
        // sign-in button text and username hint.
        for (String[] lang : new String[][] {{"تسجيل الدخول", "اسم المستخدم"}, {"Sign in", "Username"}}) {
            Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.lang_btn).performClick();
            // Changing language restarts at the splash screen. That screen is not built here; a
            // fresh login screen is built to see the new texts.
            assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
            FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_btn).performClick();
            View dialog = shown(login.getSupportFragmentManager(), SignInDialogFragment.class).requireView();
            assertEquals(lang[0], ((TextView) dialog.findViewById(R.id.sign_in_btn)).getText().toString());
            assertEquals(lang[1], ((EditText) dialog.findViewById(R.id.username_editText)).getHint().toString());
        }
    }
}

