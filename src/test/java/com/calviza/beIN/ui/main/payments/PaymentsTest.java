/*
 * Checks the payments history tab against the StandIn data. openPayments signs in, taps the
 * Payments tab and keeps the fragment and its list for the helpers and assertions. The tests cover
 * the order of rows, each filter group, the bounds of an amount range, the empty and no-match
 * messages, the push action, and what going back does. Some tests first change StandIn values with
 * StandIn.set, before signing in, so that the list loads with them.
 */
package com.calviza.beIN.ui.main.payments;

import static com.calviza.beIN.ui.main.Steps.assertRows;
import static com.calviza.beIN.ui.main.Steps.filter;
import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static com.calviza.beIN.ui.main.account.AccountSteps.openAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.wallet.WalletTransferFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Payments history: the Payments tab, its filter and its push action, against the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private MainActivity main;
    private PaymentsFragment payments;
    private RecyclerView list;

    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    private void openPayments(String username, String password) throws InterruptedException {
        // The null action argument means a plain sign-in with no push screen.
        main = signIn(username, password, null);
        main.findViewById(R.id.payment_btn).performClick();
        // The fragment is kept so filter() and message() can reach its view.
        payments = shown(main, PaymentsFragment.class);
        list = payments.requireView().findViewById(R.id.recycler_view);
    }

    /**
     * Reads a text view inside a row that has already been fetched.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The status line of the payments screen, used for both the empty-account message and the
     * no-match message.
     */
    private String message() {
        return ((TextView) payments.requireView().findViewById(R.id.msg_txt)).getText().toString();
    }

    @Test
    public void thePaymentsTabListsSarasPaymentsNewestFirst() throws Exception {
        openPayments("sara", "sara1234");
        // Eight payments in all for this account. The filters below cut this total down.
        assertRows(8, list);
        View first = item(list, 0);
        // The expected date is computed at run time as five days before today, in the dd-MM-yyyy
        // form the row uses. The check therefore holds on any day, and the newest payment must be
        // dated relative to the present day.
        assertEquals(LocalDate.now().minusDays(5).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                text(first, R.id.ordr_product_date));
        assertEquals("Premium Sports - 1 month", text(first, R.id.ordr_product_txt));
        assertEquals("$25.00", text(first, R.id.amount_txt));
    }

    @Test
    public void theDateFilterKeepsTheLastThreeMonths() throws Exception {
        openPayments("sara", "sara1234");
        assertRows(8, list);
        // Four of the eight payments fall in the last three months.
        filter(main, payments, 0, 1); // Date: 3 Months
        assertRows(4, list);
    }

    @Test
    public void theSmartcardFilterKeepsThatCardsPayments() throws Exception {
        openPayments("sara", "sara1234");
        assertRows(8, list);
        filter(main, payments, 3, 1); // Smartcard Number: the second card seen, 7598765432
        assertRows(3, list);
        for (int i = 0; i < 3; i++)
            assertEquals("7598765432", text(item(list, i), R.id.subscription_no_txt));
    }

    @Test
    public void anAmountRangeTakesItsLowerBoundAndLeavesOutItsUpperOne() throws Exception {
        // Overrides the amounts of the first two payments before sign-in, so the list loads with
        // $100 and $500 at the range's two bounds.
        StandIn.set("accounts.sara.payments.0.Amount", "$100.00");
        StandIn.set("accounts.sara.payments.1.Amount", "$500.00");
        openPayments("sara", "sara1234");
        assertRows(8, list);
        // Three rows kept: 100, 120 and 240. The $500 payment sits on the upper bound and is left
        // out, so the upper bound is exclusive and the lower one inclusive.
        filter(main, payments, 4, 1); // Amount: $100 – $500: 100, 120 and 240; not 500
        assertRows(3, list);
        // The $100 payment is payment 0 and is still the first row after filtering.
        assertEquals("$100.00", text(item(list, 0), R.id.amount_txt));
    }

    @Test
    public void aFilterThatMatchesNothingSaysSoAndResetBringsAllBack() throws Exception {
        openPayments("sara", "sara1234");
        assertRows(8, list);
        filter(main, payments, 4, 3); // Amount: > $1000
        assertRows(0, list);
        // This no-match text differs from the empty-account text in the test below.
        assertEquals("No payments match this filter.", message());

        // Reopens the filter dialog so its reset button can clear the applied amount filter.
        payments.requireView().findViewById(R.id.filer_btn).performClick();
        shown(main, com.calviza.beIN.ui.dialogs.filter.FilterDialog.class).requireView()
                .findViewById(R.id.reset_btn).performClick();
        // Reset restores all eight rows.
        assertRows(8, list);
    }

    @Test
    public void anAccountWithoutPaymentsSaysSo() throws Exception {
        // This account has no payments in the StandIn data.
        openPayments("omar", "omar1234");
        // Polls until the message is no longer empty, because the text arrives only after the
        // load.
        assertEquals("You have no payments yet.", waitFor(() -> message().isEmpty() ? null : message()));
        // No rows are shown next to the empty-account message.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void thePaymentsPushOpensThePaymentsAfterSignIn() throws Exception {
        // The payments push action opens the tab directly after sign-in.
        main = signIn("sara", "sara1234", PushNotificationsActions.payments);
        payments = shown(main, PaymentsFragment.class);
        assertRows(8, payments.requireView().findViewById(R.id.recycler_view));
    }

    @Test
    public void backFromTheTabOpenedOverAnActionLeavesNoScreenUnderIt() throws Exception {
        main = signIn("sara", "sara1234", null);
        // The wallet transfer screen, opened from the account screen, is the action the Payments
        // tab is then opened over.
        openAccount(main).requireView().findViewById(R.id.wallet_transfer_btn).performClick();
        shown(main, WalletTransferFragment.class);
        // Opening the tab on top of the wallet transfer screen must replace it rather than stack
        // above it.
        main.findViewById(R.id.payment_btn).performClick();
        shown(main, PaymentsFragment.class);
        main.onBackPressed();
        waitFor(() -> true);
        // A single back press finishes the activity, so no wallet transfer screen was left under
        // the tab.
        assertTrue(main.isFinishing());
    }
}
