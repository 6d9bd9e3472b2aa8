/*
 * Drives the app's screens under Robolectric to check which address or contact list each link ends
 * on. Each test taps a button, takes the intent that the tap started from the application's queue,
 * and builds ContactUsActivity from that intent. It then reads either the WebViewFragment's screen
 * and loaded address or the ContactUsFragment's list. waitFor is the shared clock: it advances the
 * main looper and sleeps so that requests on other threads can answer, and every helper that waits
 * goes through it.
 */
package com.calviza.beIN.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.login.SignInDialogFragment;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.menu.MenuFragment;
import com.calviza.beIN.ui.splash.SplashActivity;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.ConstantsValue;
import com.calviza.beIN.util.LocalStorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * The pages and the contact centres: the login screen's create-account button, and
 * the menu's contact, FAQ, terms and privacy links (the menu shown here as the main screen shows it,
 * with the signed-in account's country or none) through ContactUsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** Lets app time pass while the requests run on their threads, until the condition holds. */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        // Allows up to 200 rounds, each moving the main looper 100 ms of app time ahead, so a
        // condition gets about 20 seconds of app time before the AssertionError below.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            // A Boolean condition counts as met only when it is true, because false is treated
            // like null. For example, waitFor(() -> count > 0) keeps polling and returns
            // Boolean.TRUE once the count is 1 or more.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            // Idling only runs main-thread work, so the real sleep lets background request threads
            // make progress before the next check.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> {
            // Returns the first fragment of the type, in the manager's order, that is visible. An
            // added fragment that is hidden or not yet shown is skipped and waited for.
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isVisible())
                    return type.cast(f);
            return null;
        });
    }

    private static Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity takes the intent off the application's queue, so each started
        // activity is seen once and the next call waits for a later one. A null result means none
        // has started yet and keeps waitFor polling.
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts the ContactUsActivity that a tap asked for; the address its page shows. */
    private static String pageOpenedBy(View tapped, WebViewFragment.Screen screen) throws InterruptedException {
        tapped.performClick();
        Intent next = nextStarted();
        // The tap only records the intent. The activity is built here from that same intent, so
        // the extras that pick its page reach it.
        assertEquals(ContactUsActivity.class.getName(), next.getComponent().getClassName());
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, next).setup().get();
        WebViewFragment page = shown(contact, WebViewFragment.class);
        // The screen is checked before the address, so a link that loads the right address on the
        // wrong screen still fails.
        assertEquals(screen, page.getScreen());
        WebView web = page.requireView().findViewById(R.id.web_view);
        // ShadowWebView keeps the address the fragment asked the WebView to load; nothing is
        // fetched.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static View showMenu(FragmentActivity host, CountryLookupItem country) throws InterruptedException {
        // Creates a new menu on each call, so every link is tapped on a menu that no earlier tap
        // has touched. A null country means no account country is known.
        MenuFragment menu = MenuFragment.newInstance(country);
        menu.show(host.getSupportFragmentManager(), "menu");
        // The DialogFragment's view exists only once the main looper has processed show, hence the
        // wait.
        return waitFor(() -> menu.getView());
    }

    @Test
    public void createAccountOpensTheRegistrationPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.create_account_btn).performClick();
        // the choice it asks for: without a smart card
        View withoutCard = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Returns null until the latest dialog is showing, which keeps waitFor polling. The
            // dialog's cancel button is the one tapped, not its OK button.
            return d != null && d.isShowing() ? d.findViewById(R.id.confirmation_cancel_btn) : null;
        });
        // ConstantsValue.CreateAccountUrl must be the loaded address exactly, and the page must be
        // on the CreateAccount screen.
        assertEquals(ConstantsValue.CreateAccountUrl, pageOpenedBy(withoutCard, WebViewFragment.Screen.CreateAccount));
    }

    @Test
    public void theMenuLinksOpenTheirPages() throws Exception {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // All four links are expected on the TermsAndConditions screen, so only the loaded address
        // tells them apart.
        WebViewFragment.Screen page = WebViewFragment.Screen.TermsAndConditions;
        assertEquals(ConstantsValue.termsAndConditionsUrl, pageOpenedBy(showMenu(host, null).findViewById(R.id.terms_btn), page));
        assertEquals(ConstantsValue.privacyUrl, pageOpenedBy(showMenu(host, null).findViewById(R.id.privacy_btn), page));
        assertEquals(ConstantsValue.FAQUrl, pageOpenedBy(showMenu(host, null).findViewById(R.id.faq_btn_2), page));
        // no country known: the contact page
        assertEquals(ConstantsValue.contactUrl, pageOpenedBy(showMenu(host, null).findViewById(R.id.contact_btn_2), page));
    }

    @Test
    public void theContactCentresMarkTheAccountsCountry() throws Exception {
        // the start-up stores the app constants (the WhatsApp entry), the sign-in the account's country
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The login screen is built from the intent the splash screen started, so the test passes
        // through start-up before signing in.
        Intent toLogin = nextStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        View signIn = shown(login, SignInDialogFragment.class).requireView();
        ((EditText) signIn.findViewById(R.id.username_editText)).setText("omar");
        ((EditText) signIn.findViewById(R.id.password_editText)).setText("omar1234");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        // Only the start of MainActivity is checked; it is never built, and the menu below is
        // shown on the login screen instead.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The country is the one sign-in stored for omar, read back from LocalStorageManager. The
        // selection checks below depend on its ISO2 being "AE".
        CountryLookupItem country = LocalStorageManager.getInstance().getAccountInfo().getCountry();
        assertEquals("AE", country.getISO2());
        View menu = showMenu(login, country);
        // contact_btn, unlike contact_btn_2 in the test above, leads to the list of contact
        // centres instead of a web page.
        menu.findViewById(R.id.contact_btn).performClick();
        Intent next = nextStarted();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, next).setup().get();
        ContactUsFragment centres = shown(contact, ContactUsFragment.class);
        RecyclerView list = centres.requireView().findViewById(R.id.recycler_view);
        ContactAdapter adapter = (ContactAdapter) list.getAdapter();
        // The list fills only after its request answers, so counting earlier would see 0.
        waitFor(() -> adapter.getItemCount() > 0);

        // Qatar, UAE, other countries, then WhatsApp, then the three social accounts
        assertEquals(7, adapter.getItemCount());
        // Position 3 must be the WhatsApp entry, and its id is compared exactly as spelled.
        assertEquals("whatsUp", adapter.getContactItems().get(3).getId());
        // Position 1 is the centre marked for an account whose ISO2 is "AE"; no other row's
        // selection is checked.
        assertTrue(adapter.getContactItems().get(1).isSelected());
        assertEquals("United Arab Emirates", adapter.getContactItems().get(1).getName());

        // The centres screen's own faq_btn swaps a WebViewFragment into the same activity, so the
        // check looks inside contact rather than at a started intent.
        centres.requireView().findViewById(R.id.faq_btn).performClick();
        WebViewFragment faq = shown(contact, WebViewFragment.class);
        assertEquals(WebViewFragment.Screen.ContactUs, faq.getScreen());
        // This page's address is the faq_url string resource, not the ConstantsValue.FAQUrl that
        // the menu's FAQ link loads.
        assertEquals(contact.getString(R.string.faq_url), faq.getUrl());
    }
}
