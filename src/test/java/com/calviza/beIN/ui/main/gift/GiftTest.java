/*
 * Tests the gift flow from the subscriptions screen's gift button through the friend's details,
 * the summary and the payment page, plus the checks on the friend's details and the hidden button
 * while gifts are off. Helpers are local: pickGift signs in, waits for the button and the two
 * gifts, picks one and returns the friend screen; fill types a friend's details; message reads and
 * closes the message dialog; get fetches the page's HTML. pickGift assigns main, which message
 * needs, so each test calls it or signIn before anything else.
 */
package com.calviza.beIN.ui.main.gift;

import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.gift.friendinfo.FriendsInfoFragment;
import com.calviza.beIN.ui.main.gift.list.GiftsFragment;
import com.calviza.beIN.ui.main.gift.payment.GiftPaymentFragment;
import com.calviza.beIN.ui.main.gift.summary.GiftSummaryFragment;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.subscribe.country.dialog.SelectCountryDialog;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Gifts: from the subscriptions screen's gift button to the payment page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    /**
     * Assigned by pickGift or signIn at the start of each test and read by message and the screen
     * lookups.
     */
    private MainActivity main;

    /**
     * Before each test, ensureRunning is called on StandIn and then reset.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** Signed in as sara: the gift button, once the gift flag is in, then gift n and Next. */
    private FriendsInfoFragment pickGift(int n) throws InterruptedException {
        main = signIn("sara", "sara1234", null);
        View giftBtn = shown(main, SubscriptionsFragment.class).requireView().findViewById(R.id.gift_btn);
        // The button only turns visible after the gift flag arrives, so the test waits for it
        // before tapping.
        waitFor(() -> giftBtn.getVisibility() == View.VISIBLE);
        giftBtn.performClick();
        View gifts = shown(main, GiftsFragment.class).requireView();
        RecyclerView list = gifts.findViewById(R.id.gifts_list);
        // Waits until the list holds exactly two gifts, so indexes 0 and 1 are both present before
        // one is picked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        item(list, n).findViewById(R.id.header_container).performClick();
        gifts.findViewById(R.id.next).performClick();
        return shown(main, FriendsInfoFragment.class);
    }

    /**
     * Overwrites the field's text, so each fill call replaces the values of the previous one.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The first name is always "Mona"; the same mobile goes into both phone fields, but the email
     * and its confirmation are separate, so a mismatch can be tested.
     */
    private static void fill(View friend, String lastName, String mobile, String email, String confirmEmail) {
        type(friend, R.id.full_name_editText, "Mona");
        type(friend, R.id.last_name_editText, lastName);
        type(friend, R.id.phone_et, mobile);
        type(friend, R.id.confirm_phone_et, mobile);
        type(friend, R.id.email_editText, email);
        type(friend, R.id.confirm_email_editText, confirmEmail);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message shown, closed. */
    private String message() throws InterruptedException {
        // shown finds the dialog as a fragment, so this only works once a dialog with this class
        // is showing.
        MessageDialog dialog = shown(main, MessageDialog.class);
        String text = text(dialog.requireView(), R.id.message_text);
        dialog.requireView().findViewById(R.id.message_btn).performClick();
        // Waits until the dialog is removed, so the next call does not find this closed dialog
        // still added.
        waitFor(() -> !dialog.isAdded());
        return text;
    }

    /**
     * Reads the whole response as UTF-8, without passing the title to the page's script interface
     * as AddOnSteps.loadPage does.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aGiftForAFriendReachesItsSummaryAndTheDeclinedPaymentPage() throws Exception {
        View friend = pickGift(0).requireView();
        // Before any country is chosen, the code shown is +974.
        assertEquals("+974", text(friend, R.id.country_code_tv));
        fill(friend, "Saleh", "55501111", "mona@example.com", "mona@example.com");
        friend.findViewById(R.id.agree_terms_btn).performClick();
        friend.findViewById(R.id.next).performClick();

        View summary = shown(main, GiftSummaryFragment.class).requireView();
        assertEquals("Sports Max", text(summary, R.id.package_title));
        assertEquals("HD receiver", text(summary, R.id.device_title));
        // Gift 0 is Sports Max with an HD receiver, and the same 428 appears on the summary and on
        // the confirmation screen.
        assertEquals("428", text(summary, R.id.total_price));
        summary.findViewById(R.id.next).performClick();
        View confirm = shown(main, GiftPaymentFragment.class).requireView();
        assertEquals("428", text(confirm, R.id.total_amount_price));
        confirm.findViewById(R.id.next).performClick();

        WebViewFragment page = shown(main, WebViewFragment.class);
        // The page is opened for the Gift screen, and its HTML title marks it as declined.
        assertEquals(WebViewFragment.Screen.Gift, page.getScreen());
        assertTrue(get(page.getUrl()).contains("<title>Payment Declined</title>"));
    }

    @Test
    public void editingAGiftFromItsSummaryKeepsTheFriendsCountry() throws Exception {
        FriendsInfoFragment screen = pickGift(1);
        View friend = screen.requireView();
        friend.findViewById(R.id.select_country).performClick();
        // The country dialog is a child fragment of the friend screen under the tag "tag", and
        // waitFor waits until it is added.
        View countries = waitFor(() -> (SelectCountryDialog) screen.getChildFragmentManager().findFragmentByTag("tag")).requireView();
        item(countries.findViewById(R.id.choices), 1).performClick();
        countries.findViewById(R.id.confirm_btn).performClick();
        fill(friend, "Amin", "501234567", "yousef@example.org", "yousef@example.org");
        friend.findViewById(R.id.agree_terms_btn).performClick();
        friend.findViewById(R.id.next).performClick();

        // The summary's edit button goes back to the gift list; gift 1 is picked again to reach
        // the friend screen.
        shown(main, GiftSummaryFragment.class).requireView().findViewById(R.id.package_edit_btn).performClick();
        View gifts = shown(main, GiftsFragment.class).requireView();
        RecyclerView list = gifts.findViewById(R.id.gifts_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        item(list, 1).findViewById(R.id.header_container).performClick();
        gifts.findViewById(R.id.next).performClick();
        // The code now shown is +971, the country picked before editing, not the default +974.
        assertEquals("+971", text(shown(main, FriendsInfoFragment.class).requireView(), R.id.country_code_tv));
    }

    @Test
    public void theFriendsDetailsAreCheckedBeforeTheSummary() throws Exception {
        FriendsInfoFragment screen = pickGift(1);
        View friend = screen.requireView();
        // The terms are accepted once, so each failure below comes from the field that was
        // changed.
        friend.findViewById(R.id.agree_terms_btn).performClick();

        fill(friend, "", "55501111", "mona@example.com", "mona@example.com");
        friend.findViewById(R.id.next).performClick();
        // An empty last name stops Next with this message; message closes it before the next
        // attempt.
        assertEquals("Please enter the recipient last name.", message());

        fill(friend, "Saleh", "55501111", "mona@example.com", "mona@example.net");
        friend.findViewById(R.id.next).performClick();
        // The confirmation email differs only in its domain, and that alone is refused.
        assertEquals("Emails do not match. Please enter the recipient email again.", message());

        // the app takes any number; the server checks it
        fill(friend, "Saleh", "123", "mona@example.com", "mona@example.com");
        friend.findViewById(R.id.next).performClick();
        // After the server refuses the number, the friend screen is still resumed, not replaced by
        // the summary.
        assertEquals("Please enter a valid mobile number for the recipient.", message());
        assertTrue(screen.isResumed());
    }

    @Test
    public void noGiftButtonWhileGiftsAreOff() throws Exception {
        // The flag is set before sign-in, because the gift button's visibility is decided while
        // the subscriptions load.
        StandIn.set("gift_enabled", "false");
        main = signIn("sara", "sara1234", null);
        View subscriptions = shown(main, SubscriptionsFragment.class).requireView();
        RecyclerView list = subscriptions.findViewById(R.id.recycler_view);
        // Waiting for the two rows means the button is checked only after the subscriptions have
        // loaded, so GONE is the final state and not a state before loading.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, subscriptions.findViewById(R.id.gift_btn).getVisibility());
    }
}
