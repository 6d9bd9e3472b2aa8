/*
 * Checks the account screen's edits against the server: each test signs in through Steps.signIn,
 * opens the account view through AccountSteps, makes one change in a dialog and reads the result
 * back. The fields main and account hold the current main screen and account view. reopen leaves
 * for the subscribe tab and opens the account again, so the view shows what the server now
 * returns. saved waits out the loading dialog a save puts up, messages are checked and dismissed
 * with closeMessage, and codes come from StandIn.lastCodeSentTo.
 */
package com.calviza.beIN.ui.main.account;

import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static com.calviza.beIN.ui.main.account.AccountSteps.closeMessage;
import static com.calviza.beIN.ui.main.account.AccountSteps.loaded;
import static com.calviza.beIN.ui.main.account.AccountSteps.openAccount;
import static com.calviza.beIN.ui.main.account.AccountSteps.showing;
import static com.calviza.beIN.ui.main.account.AccountSteps.text;
import static com.calviza.beIN.ui.main.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.dialogs.ConfirmationDialog;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.choices.ChoicesDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.menu.MenuFragment;
import com.calviza.beIN.ui.register.samrtcard.ValidateConfirmationDialog;
import com.calviza.beIN.ui.subscribe.country.city.SelectCityDialog;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The account screen: details, language and city, email, mobile, password and
 * username, saved cards; opened from the tab, the menu and the push action; against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {
    /**
     * The main screen of the current test, set by that test's sign-in.
     */
    private MainActivity main;
    /**
     * Root view of the account screen, replaced by openAsSara and reopen, so its fields must be
     * read only after the latest of those calls.
     */
    private View account;

    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /**
     * Signs in as sara and opens the account through the tab. The menu and push-action tests open
     * it in other ways.
     */
    private void openAsSara() throws InterruptedException {
        main = signIn("sara", "sara1234", null);
        account = openAccount(main).requireView();
    }

    /** Waits for the screen's save to answer: leaving the screen earlier cancels it. */
    private void saved() throws InterruptedException {
        // A save shows a LoadingDialog until its request answers. Waiting until none remains keeps
        // the next tap or reopen from leaving the screen and cancelling the save.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoadingDialog));
    }

    private void reopen() throws InterruptedException {
        // Switching to the subscribe tab first makes openAccount open the account afresh, so the
        // view shows what was saved rather than what was typed.
        main.findViewById(R.id.subscribe_btn).performClick();
        account = openAccount(main).requireView();
    }

    @Test
    public void theMenusAccountItemOpensTheDetailsAndANewCityAndLanguageAreKept() throws Exception {
        main = signIn("sara", "sara1234", null);
        main.findViewById(R.id.toolbar_ic).performClick();
        showing(main, MenuFragment.class).requireView().findViewById(R.id.account_btn).performClick();
        // loaded is used here instead of openAccount, because the menu has already opened the
        // account screen.
        account = loaded(main).requireView();
        // sara's starting values, which the city and language changes below replace.
        assertEquals("Doha", text(account, R.id.city_txt));
        assertEquals("English", text(account, R.id.select_lang_txt));
        assertEquals("$150.00", text(account, R.id.wallet_txt));

        account.findViewById(R.id.select_city_btn).performClick();
        View cities = showing(main, SelectCityDialog.class).requireView();
        // Picks choice 1 of the city list, which the assertions after reopen expect to be Al
        // Wakrah.
        item(cities.findViewById(R.id.choices), 1).performClick();
        cities.findViewById(R.id.confirm_btn).performClick();
        // The city save must finish before the language dialog is opened, or leaving could cancel
        // it.
        saved();
        account.findViewById(R.id.select_lang_btn).performClick();
        View languages = showing(main, ChoicesDialog.class).requireView();
        // Choice 1 of the language list is expected to show as Arabic after reopen.
        item(languages.findViewById(R.id.choices), 1).performClick();
        languages.findViewById(R.id.confirm_btn).performClick();
        saved();

        reopen();
        assertEquals("Al Wakrah", text(account, R.id.city_txt));
        assertEquals("Arabic", text(account, R.id.select_lang_txt));
    }

    @Test
    public void thePushActionOpensTheAccount() throws Exception {
        // With a push action, the login screen opens its sign-in dialog by itself and the main
        // screen goes straight to the account, so loaded reads it without a tap.
        main = signIn("omar", "omar1234", "account");
        account = loaded(main).requireView();
        assertEquals("omar", text(account, R.id.bein_username_txt));
        assertEquals("$20.00", text(account, R.id.wallet_txt));
    }

    private View emailDialogWithCodeSentTo(String email) throws InterruptedException {
        account.findViewById(R.id.email_edit_btn).performClick();
        View dialog = showing(main, EditEmailDialog.class).requireView();
        type(dialog, R.id.amount_editText, email);
        dialog.findViewById(R.id.send_code_btn).performClick();
        // The code field appears only after the server has sent a code to the new address.
        waitFor(() -> dialog.findViewById(R.id.code_container).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void aNewEmailTakesTheCodeSentToIt() throws Exception {
        openAsSara();
        View dialog = emailDialogWithCodeSentTo("sara.k@example.net");
        // Uses the code recorded for the new address, not one sent to sara's current email.
        type(dialog, R.id.code_editText, StandIn.lastCodeSentTo("sara.k@example.net"));
        dialog.findViewById(R.id.confirm_btn).performClick();
        closeMessage("Your email address has been updated.");
        reopen();
        // Reading after reopen shows the address the server now holds.
        assertEquals("sara.k@example.net", text(account, R.id.email_edittext));
    }

    @Test
    public void aWrongEmailCodeShowsItsMessage() throws Exception {
        openAsSara();
        View dialog = emailDialogWithCodeSentTo("sara.k@example.net");
        String code = StandIn.lastCodeSentTo("sara.k@example.net");
        // Picks a code that cannot match the sent one: "111111" if "000000" was sent, otherwise
        // "000000".
        type(dialog, R.id.code_editText, code.equals("000000") ? "111111" : "000000");
        dialog.findViewById(R.id.confirm_btn).performClick();
        closeMessage("The code is incorrect. Please check it and try again.");
        reopen();
        // The rejected code must leave sara's original email in place.
        assertEquals("sara@example.com", text(account, R.id.email_edittext));
    }

    @Test
    public void aNewMobileTakesTheCodeSentToIt() throws Exception {
        openAsSara();
        account.findViewById(R.id.change_mobile_btn).performClick();
        View dialog = showing(main, EditMobileDialog.class).requireView();
        // The dialog starts with sara's country code, +974.
        assertEquals("+974", text(dialog, R.id.country_code_tv));
        type(dialog, R.id.phone_et, "55507777");
        dialog.findViewById(R.id.send_code_btn).performClick();
        // Sending a code first asks for confirmation in a ValidateConfirmationDialog.
        showing(main, ValidateConfirmationDialog.class).requireView().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> dialog.findViewById(R.id.code_container).getVisibility() == View.VISIBLE);
        // The code goes to the country code's digits followed by the typed number: 974 and
        // 55507777 give 97455507777.
        type(dialog, R.id.code_editText, StandIn.lastCodeSentTo("97455507777"));
        dialog.findViewById(R.id.confirm_btn).performClick();
        closeMessage("Your mobile number has been updated.");
        reopen();
        assertEquals("97455507777", text(account, R.id.phone_et));
    }

    private void changePassword(String current, String next) throws InterruptedException {
        account.findViewById(R.id.password_edit_btn).performClick();
        View dialog = showing(main, EditPasswordDialog.class).requireView();
        type(dialog, R.id.old_pass_editText, current);
        type(dialog, R.id.new_pass_editText, next);
        // The same new password goes into both the new and confirm fields, so the change is not
        // stopped by a mismatch.
        type(dialog, R.id.confirm_pass_editText, next);
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void aNewPasswordSignsIn() throws Exception {
        openAsSara();
        changePassword("sara1234", "Sara2024x");
        closeMessage("Your changes have been saved.");
        // signIn builds a new login and main screen; its own assertion that MainActivity starts is
        // what proves the new password works.
        MainActivity again = signIn("sara", "Sara2024x", null);
        assertEquals("sara", text(openAccount(again).requireView(), R.id.bein_username_txt));
    }

    @Test
    public void aWrongCurrentPasswordShowsItsMessage() throws Exception {
        openAsSara();
        changePassword("sara9999", "Sara2024x");
        // Nothing is saved on this path, so no reopen follows.
        closeMessage("Your current password is incorrect.");
    }

    @Test
    public void aNewUsernameShowsAndSignsIn() throws Exception {
        openAsSara();
        account.findViewById(R.id.edit_user_name_btn).performClick();
        View dialog = showing(main, EditUsernameDialog.class).requireView();
        type(dialog, R.id.username_editText, "sara.khalil");
        dialog.findViewById(R.id.confirm_btn).performClick();
        closeMessage("Your username has been changed.");
        // The account view updates in place without a reopen, and waitFor polls until the new name
        // shows.
        waitFor(() -> text(account, R.id.bein_username_txt).equals("sara.khalil"));
        // The assertion inside signIn that MainActivity starts is the check that the new username
        // works.
        signIn("sara.khalil", "sara1234", null);
    }

    private void confirm(RecyclerView cards, int card, int button) throws InterruptedException {
        // Each change to a saved card asks for confirmation, so this taps the row's button and
        // then the dialog's OK.
        item(cards, card).findViewById(button).performClick();
        showing(main, ConfirmationDialog.class).requireView().findViewById(R.id.confirmation_ok_btn).performClick();
    }

    @Test
    public void aCardBecomesTheDefaultAndAnotherIsRemoved() throws Exception {
        openAsSara();
        RecyclerView cards = account.findViewById(R.id.payment_methods_recycler_view);
        // sara starts with three saved cards.
        assertEquals(3, cards.getAdapter().getItemCount());
        // Tapping the status of card 2 makes it the default.
        confirm(cards, 2, R.id.status_value);
        closeMessage("Your saved cards have been updated.");
        // The list reloads after the update, so its rows are read only once the progress bar is
        // gone.
        waitFor(() -> account.findViewById(R.id.payment_methods_progress_bar).getVisibility() != View.VISIBLE);
        assertEquals("Active", text(item(cards, 2), R.id.status_value));
        // Card 0 is no longer the default and now offers the action to become it.
        assertEquals("Set as default", text(item(cards, 0), R.id.status_value));

        // Removing card 1 leaves the other two cards, read after a reopen: the former card 0 and
        // the new default.
        confirm(cards, 1, R.id.remove_btn);
        closeMessage("Your saved cards have been updated.");
        reopen();
        cards = account.findViewById(R.id.payment_methods_recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("**** 4242", text(item(cards, 0), R.id.acount_value));
        assertEquals("**** 1881", text(item(cards, 1), R.id.acount_value));
        assertEquals("Active", text(item(cards, 1), R.id.status_value));
    }

    private static String get(String url) throws Exception {
        // Fetches the page directly over HTTP and returns its whole body decoded as UTF-8, without
        // involving the WebView.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aCardIsAddedOnThePaymentPageOnlyOnceBillingAnswersPaid() throws Exception {
        openAsSara();
        account.findViewById(R.id.add_payment_method_btn).performClick();
        WebViewFragment page = showing(main, WebViewFragment.class);
        assertEquals(WebViewFragment.Screen.PaymentMethod, page.getScreen());
        // The query carries the card number and expiry, with the "/" in 12/28 percent-encoded as
        // %2F.
        String card = page.getUrl() + "?card_number=4111111111111111&expiry=12%2F28";
        // Before StandIn.paid(true) is called, the same card request must be answered as declined.
        assertTrue(get(card).contains("<title>Payment Declined</title>"));

        StandIn.paid(true);
        assertTrue(get(card).contains("<title>Success Payment</title>"));
        // Back press leaves the payment page, and the account is read again once it has loaded.
        main.onBackPressed();
        account = loaded(main).requireView();
        RecyclerView cards = account.findViewById(R.id.payment_methods_recycler_view);
        // The new card is listed after the three sara started with, so the list must reach four.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 4);
        // The row shows the last four digits of the card number that was sent.
        assertEquals("**** 1111", text(item(cards, 3), R.id.acount_value));
    }
}
