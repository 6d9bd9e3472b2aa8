/*
 * Robolectric tests drive the Flexi part of top-up: from a smart card row through the Flexi tab
 * and the product list to the product details, which show paid and due totals and an editable
 * amount. firstProduct and amountDialog are shared steps, and firstProduct is called again after a
 * payment to read the updated totals. StandIn is started and reset before each test, so the first
 * product always starts at 100 paid and 200 due. The last test covers a card with no Flexi
 * products and checks that backing out of the tabs leaves one fragment in the main container.
 */
package com.calviza.beIN.ui.main.topup.flexi;

import static com.calviza.beIN.ui.main.PaymentPageSteps.loadPaymentPage;
import static com.calviza.beIN.ui.main.PaymentPageSteps.row;
import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static com.calviza.beIN.ui.main.account.AccountSteps.closeMessage;
import static com.calviza.beIN.ui.main.account.AccountSteps.showing;
import static com.calviza.beIN.ui.main.account.AccountSteps.text;
import static com.calviza.beIN.ui.main.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.main.topup.TopUpsFragment;
import com.calviza.beIN.ui.main.topup.flexi.details.FlexiAmountEditDialog;
import com.calviza.beIN.ui.main.topup.flexi.details.FlexiProductDetailsFragment;
import com.calviza.beIN.ui.main.topup.flexi.details.PaymentMethodWithFlexiFragment;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flexi: the top-up's Flexi tab, a product's paid and due amounts, an amount to pay, the payment page. */
@RunWith(RobolectricTestRunner.class)
public class FlexiTest {
    private MainActivity main;

    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** The first card's first flexi product (300, 100 paid, at least 20 a payment), once its amounts show. */
    private View firstProduct() throws InterruptedException {
        row(main, 0).findViewById(R.id.top_up_btn).performClick();
        // Flexi_btn switches the top-up screen to its Flexi tab, which shows
        // FlexiProductsFragment.
        shown(main, TopUpsFragment.class).requireView().findViewById(R.id.Flexi_btn).performClick();
        View products = shown(main, FlexiProductsFragment.class).requireView();
        item(products.findViewById(R.id.porduct_list), 0).performClick();
        products.findViewById(R.id.next).performClick();
        View details = shown(main, FlexiProductDetailsFragment.class).requireView();
        // The amount field fills in only after the product data loads, so reading the totals
        // before it is non-empty could return blank text.
        waitFor(() -> !text(details, R.id.amount_).isEmpty());
        return details;
    }

    private View amountDialog(View details, String amount) throws InterruptedException {
        // The dialog is returned so that a caller can read its error when the amount is refused.
        details.findViewById(R.id.amount_edit_btn).performClick();
        View dialog = showing(main, FlexiAmountEditDialog.class).requireView();
        type(dialog, R.id.amount_editText, amount);
        dialog.findViewById(R.id.confirm_btn).performClick();
        return dialog;
    }

    @Test
    public void partOfAProductIsPaidOnThePaymentPage() throws Exception {
        main = signIn("sara", "sara1234", null);
        View details = firstProduct();
        assertEquals("HD receiver", text(details, R.id.selected_product));
        assertEquals("100", text(details, R.id.total_amount_paid_price));
        assertEquals("200", text(details, R.id.total_amount_due_price));
        // The starting amount is the product's minimum payment of $20, and the edited amount
        // replaces it.
        assertEquals("$20", text(details, R.id.amount_));
        amountDialog(details, "60");
        assertEquals("$60", text(details, R.id.amount_));
        details.findViewById(R.id.next).performClick();

        View method = shown(main, PaymentMethodWithFlexiFragment.class).requireView();
        // The payment method screen carries the edited amount, shown without a currency sign.
        assertEquals("60", text(method, R.id.total_amount_price));
        item(method.findViewById(R.id.payment_option_list), 0).performClick();
        method.findViewById(R.id.next).performClick();
        // paid(true) is set before the page loads so that the payment of 60 is reported as
        // received.
        StandIn.paid(true);
        assertTrue(loadPaymentPage(main, WebViewFragment.Screen.TopUp).contains("Your payment of 60 for Flexi payment"));
        closeMessage("Your payment of 60 has been received. You can see it in your payments and orders.");

        details = firstProduct();
        // Paid rises from 100 to 160, and due falls from 200 to 140, which is the total of 300
        // minus the new paid amount.
        assertEquals("160", text(details, R.id.total_amount_paid_price));
        assertEquals("140", text(details, R.id.total_amount_due_price));
    }

    @Test
    public void anAmountUnderTheMinimumShowsTheMinimum() throws Exception {
        main = signIn("sara", "sara1234", null);
        View details = firstProduct();
        // 10 is below the minimum of 20, so the dialog shows the minimum in its error and the
        // details keep $20.
        View dialog = amountDialog(details, "10");
        assertEquals("Please provide an amount of minimum  $20", text(dialog, R.id.err_msg));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.err_msg).getVisibility());
        assertEquals("$20", text(details, R.id.amount_));
    }

    @Test
    public void theSecondCardHasNoFlexiProductsAndBackLeavesTheTabs() throws Exception {
        main = signIn("sara", "sara1234", null);
        row(main, 1).findViewById(R.id.top_up_btn).performClick();
        shown(main, TopUpsFragment.class).requireView().findViewById(R.id.Flexi_btn).performClick();
        View products = shown(main, FlexiProductsFragment.class).requireView();
        // This card has no Flexi products, so the list's empty message becomes visible instead of
        // any items.
        waitFor(() -> products.findViewById(R.id.porduct_empy_msg).getVisibility() == View.VISIBLE);
        // tp_up_btn returns to the top-up tab, and back from there is expected to reach the
        // subscriptions tab.
        products.findViewById(R.id.tp_up_btn).performClick();
        shown(main, TopUpsFragment.class).requireView().findViewById(R.id.back_btn).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.containerId) instanceof SubscriptionsFragment);
        // Counting the added fragments that have the container id checks that only one fragment
        // stays attached to the main container after going back.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == MainActivity.containerId && f.isAdded()).count());
    }
}
