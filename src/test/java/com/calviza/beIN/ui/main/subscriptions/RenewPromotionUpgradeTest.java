/*
 * Walks the renew, promotions and upgrade flows of the subscription rows through the app's
 * screens, signed in during setup. Each flow picks an item, then a plan (planThenSummary), then
 * checks the summary's total. payBy then confirms and picks one of the three payment options, and
 * declined or payOnPage drives the payment page. The page result follows StandIn.paid, which is
 * off unless a test sets it before tapping next. Wallet cases tick pay_with_my_wallet on the
 * summary, so the method screen splits the total between the wallet and the card.
 */
package com.calviza.beIN.ui.main.subscriptions;

import static com.calviza.beIN.ui.main.PaymentPageSteps.DECLINED;
import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static com.calviza.beIN.ui.main.account.AccountSteps.closeMessage;
import static com.calviza.beIN.ui.main.account.AccountSteps.openAccount;
import static com.calviza.beIN.ui.main.account.AccountSteps.showing;
import static com.calviza.beIN.ui.main.account.AccountSteps.text;
import static com.calviza.beIN.ui.main.account.AccountSteps.type;
import static com.calviza.beIN.ui.main.subscriptions.ActionSteps.inRow;
import static com.calviza.beIN.ui.main.subscriptions.ActionSteps.payOnPage;
import static com.calviza.beIN.ui.main.subscriptions.ActionSteps.rows;
import static com.calviza.beIN.ui.main.subscriptions.ActionSteps.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.plan.PaymentPlanWithCardFragment;
import com.calviza.beIN.ui.main.promotions.PromotionsFragment;
import com.calviza.beIN.ui.main.renew.RenewProductsFragment;
import com.calviza.beIN.ui.main.summary.PaymentMethodWithCardFragment;
import com.calviza.beIN.ui.main.summary.SummaryWithCardFragment;
import com.calviza.beIN.ui.main.upgrades.UpgradesFragment;
import com.calviza.beIN.ui.promo.PromotionDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Renew, promotions and upgrade from the subscription rows, signed in as sara
 * (smart card 7512345678 has Sports Max, 7598765432 Entertainment; her wallet holds 150): the
 * list, a plan, the summary and the payment method up to the payment page, which billing declines
 * unless a test switched it to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class RenewPromotionUpgradeTest {
    private MainActivity main;

    @Before
    public void standIn() throws InterruptedException {
        StandIn.ensureRunning();
        StandIn.reset();
        // Each test starts signed in, with the rows loading.
        main = signIn("sara", "sara1234", null);
    }

    /** The plan in that row, then the summary it leads to. */
    private View planThenSummary(int planRow) throws InterruptedException {
        PaymentPlanWithCardFragment plans = showing(main, PaymentPlanWithCardFragment.class);
        // Taps the header of the plan at planRow once the list has that many items. The plan must
        // be picked before next is tapped.
        tapItem(plans, R.id.plans_list_recycler_view, planRow, R.id.header_container);
        plans.requireView().findViewById(R.id.next).performClick();
        return showing(main, SummaryWithCardFragment.class).requireView();
    }

    /** The summary's confirm button, then the payment method's option in that row (of its three), which shows that text. */
    private View payBy(View summary, int option, int id, String shown) throws InterruptedException {
        summary.findViewById(R.id.confirm_btn).performClick();
        View method = showing(main, PaymentMethodWithCardFragment.class).requireView();
        RecyclerView options = method.findViewById(R.id.payment_option_list);
        // Waits for all three payment options, so an index and the text assertion below never hit
        // a list that is still loading.
        waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 3);
        // Checks that the option at that index is the one expected before tapping it, so a
        // reordered list fails here rather than paying by another method.
        assertEquals(shown, text(item(options, option), id));
        // The tap goes to the option's root view, which selects it.
        item(options, option).findViewById(R.id.root).performClick();
        return method;
    }

    /** The saved card on the payment method. */
    private View payBySavedCard(View summary) throws InterruptedException {
        // Option 0 is the saved card, identified by its masked number.
        return payBy(summary, 0, R.id.card_title, "**** 4242");
    }

    /** The payment page that the confirm button opens declines; its message leads back. */
    private void declined(View method) throws Exception {
        method.findViewById(R.id.next).performClick();
        // payOnPage reads the page's title and passes it to the page script. Payment Declined is
        // the title while StandIn.paid is off.
        assertEquals("Payment Declined", payOnPage(main));
        closeMessage(DECLINED);
        // After the declined message the payment method screen is the one showing again.
        showing(main, PaymentMethodWithCardFragment.class);
    }

    @Test
    public void smartCard7512345678IsRenewedForAMonthUpToTheDeclinedPage() throws Exception {
        inRow(main, 0, R.id.renew_btn).performClick();
        Fragment renew = showing(main, RenewProductsFragment.class);
        assertEquals("Smart card number: 7512345678", text(renew.requireView(), R.id.smart_card_txt));
        // Next stays disabled until a product is picked.
        assertFalse(renew.requireView().findViewById(R.id.next).isEnabled());
        tapItem(renew, R.id.renew_list, 0, R.id.header_container);
        // Row 0 of the first card's renewal list is Sports Max.
        assertEquals("Sports Max", text(item(renew.requireView().findViewById(R.id.renew_list), 0), R.id.title));
        renew.requireView().findViewById(R.id.next).performClick();

        // Plan row 1 is the one-month plan, and it costs 40.
        View summary = planThenSummary(1);
        assertEquals("1 month", text(summary, R.id.payment_plan_title));
        assertEquals("40", text(summary, R.id.total_price));
        View method = payBySavedCard(summary);
        // Without the wallet the card pays the full 40.
        assertEquals("40", text(method, R.id.total_amount_price));
        declined(method);
    }

    /** Entertainment for 12 months (255): the wallet pays 150 of it, the card the rest. */
    private View renew7598765432WithTheWallet() throws InterruptedException {
        inRow(main, 1, R.id.renew_btn).performClick();
        Fragment renew = showing(main, RenewProductsFragment.class);
        RecyclerView list = renew.requireView().findViewById(R.id.renew_list);
        // This card's renewal list has two items. The second is the spring offer, and the first is
        // the one picked.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Entertainment spring offer", text(item(list, 1), R.id.title));
        tapItem(renew, R.id.renew_list, 0, R.id.header_container);
        renew.requireView().findViewById(R.id.next).performClick();

        // Plan row 2 is the 12-month plan, 255 for this package.
        View summary = planThenSummary(2);
        assertEquals("255", text(summary, R.id.total_price));
        // Ticking pay with my wallet on the summary makes the method screen take the wallet's part
        // off the total.
        summary.findViewById(R.id.pay_with_my_wallet).performClick();
        View method = payBySavedCard(summary);
        assertEquals("150", text(method, R.id.wallet_amount));
        // 255 minus the wallet's 150 leaves 105 for the card.
        assertEquals("105", text(method, R.id.total_amount_price));
        return method;
    }

    @Test
    public void smartCard7598765432IsRenewedPayingPartFromTheWalletUpToTheDeclinedPage() throws Exception {
        declined(renew7598765432WithTheWallet());
        // declined: the wallet keeps its balance
        assertEquals("$150.00", text(openAccount(main).requireView(), R.id.wallet_txt));
    }

    @Test
    public void paidTheWalletGivesItsPartAndTheSubscriptionsShowAgain() throws Exception {
        View method = renew7598765432WithTheWallet();
        // Set after the method screen is built but before next, so this attempt is the one billing
        // accepts.
        StandIn.paid(true);
        method.findViewById(R.id.next).performClick();
        assertEquals("Success Payment", payOnPage(main));
        // The amount received is the card's 105, not the whole 255.
        closeMessage("Your payment of 105 has been received. You can see it in your payments and orders.");
        // The subscription rows show again once the message closes.
        rows(main);
        // The wallet's 150 was spent, so the balance reads zero.
        assertEquals("$0.00", text(openAccount(main).requireView(), R.id.wallet_txt));
    }

    /** Sports Max for 12 months (408) by the wallet option: the wallet's 150 is too little. */
    @Test
    public void aRenewalTheWalletCantPayShowsTheServersMessage() throws Exception {
        inRow(main, 0, R.id.renew_btn).performClick();
        Fragment renew = showing(main, RenewProductsFragment.class);
        tapItem(renew, R.id.renew_list, 0, R.id.header_container);
        renew.requireView().findViewById(R.id.next).performClick();
        // Plan row 2 for this card costs 408, more than the wallet's 150.
        View summary = planThenSummary(2);
        summary.findViewById(R.id.pay_with_my_wallet).performClick();
        // Option 1 is the wallet balance. Choosing it routes the whole payment to the wallet.
        payBy(summary, 1, R.id.pmnt_title, "Wallet balance").findViewById(R.id.next).performClick();
        // The refusal comes as a message without a payment page.
        closeMessage("Your wallet balance is not enough for this payment.");
        // The user is left on the payment method screen to choose again.
        showing(main, PaymentMethodWithCardFragment.class);
    }

    @Test
    public void aPromotionIsPickedForSmartCard7512345678() throws Exception {
        inRow(main, 0, R.id.promotions_btn).performClick();
        Fragment promotions = showing(main, PromotionsFragment.class);
        tapItem(promotions, R.id.promotions_list, 0, R.id.header_container);
        assertEquals("Entertainment spring offer", text(item(promotions.requireView().findViewById(R.id.promotions_list), 0), R.id.title));
        promotions.requireView().findViewById(R.id.next).performClick();

        View summary = planThenSummary(1);
        assertEquals("Entertainment spring offer", text(summary, R.id.package_title));
        // The promotion's one-month plan costs 20.
        assertEquals("20", text(summary, R.id.total_price));
        declined(payBySavedCard(summary));
    }

    /** The upgrade screen of smart card 7598765432, with its promo code field. */
    private UpgradesFragment upgrades() throws InterruptedException {
        inRow(main, 1, R.id.upgrade_btn).performClick();
        UpgradesFragment upgrades = showing(main, UpgradesFragment.class);
        RecyclerView packages = upgrades.requireView().findViewById(R.id.add_ons_list);
        // This card has one upgrade package, and the screen shows its current package as
        // Entertainment.
        waitFor(() -> packages.getAdapter().getItemCount() == 1);
        assertEquals("Entertainment", text(upgrades.requireView(), R.id.curnt_cub));
        assertEquals("Sports Max", text(item(packages, 0), R.id.title));
        assertEquals("Boxing Night", text(item(upgrades.requireView().findViewById(R.id.event_list), 0), R.id.title));
        return upgrades;
    }

    @Test
    public void anUpgradeWithAValidPromoCodeGoesToTheDeclinedPage() throws Exception {
        View upgrades = upgrades().requireView();
        type(upgrades, R.id.promo_editText, "UPGRADE15");
        upgrades.findViewById(R.id.submit_btn).performClick();
        // A valid code opens the promotion details screen, whose offers are picked like the plans.
        PromotionDetailsFragment offers = showing(main, PromotionDetailsFragment.class);
        tapItem(offers, R.id.recyclerView, 0, R.id.header_container);
        offers.requireView().findViewById(R.id.next).performClick();

        View summary = planThenSummary(1);
        assertEquals("Sports Max upgrade offer", text(summary, R.id.package_title));
        // The upgrade offer's one-month plan costs 34.
        assertEquals("34", text(summary, R.id.total_price));
        declined(payBySavedCard(summary));
    }

    @Test
    public void anInvalidPromoCodeShowsItsMessage() throws Exception {
        View upgrades = upgrades().requireView();
        type(upgrades, R.id.promo_editText, "NOPE");
        upgrades.findViewById(R.id.submit_btn).performClick();
        // An invalid code shows a message and leaves the upgrade screen open.
        closeMessage("The promo code NOPE is not valid.");
        showing(main, UpgradesFragment.class);
    }

    @Test
    public void theRenewPushOpensTheRenewalOfTheStoredSmartCard() throws Exception {
        // Loads the rows in the first activity first, so a card is stored before the push.
        rows(main);
        // The second sign-in carries the renew_package action, which opens the renewal screen
        // directly.
        MainActivity pushed = signIn("sara", "sara1234", "renew_package");
        Fragment renew = showing(pushed, RenewProductsFragment.class);
        RecyclerView list = renew.requireView().findViewById(R.id.renew_list);
        // One item, Sports Max, matches the first card's renewal. The second card's renewal lists
        // two items.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Sports Max", text(item(list, 0), R.id.title));
    }
}
