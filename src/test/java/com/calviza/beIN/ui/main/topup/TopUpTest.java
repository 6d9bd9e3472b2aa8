/*
 * Robolectric tests drive the top-up flow through MainActivity against StandIn, which each test
 * starts if needed and resets first. A test signs in, taps a smart card row's top-up button, and
 * picks either a preset amount or a typed one from TopUpDialog. payWithOption then passes the
 * payment-method screen and returns the text of the loaded payment page. Each outcome is checked
 * by the closing message and the screen that follows. The last test builds a second activity from
 * a push intent and waits for its top-up fragment.
 */
package com.calviza.beIN.ui.main.topup;

import static com.calviza.beIN.ui.main.PaymentPageSteps.DECLINED;
import static com.calviza.beIN.ui.main.PaymentPageSteps.loadPaymentPage;
import static com.calviza.beIN.ui.main.PaymentPageSteps.row;
import static com.calviza.beIN.ui.main.Steps.assertRows;
import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static com.calviza.beIN.ui.main.account.AccountSteps.closeMessage;
import static com.calviza.beIN.ui.main.account.AccountSteps.showing;
import static com.calviza.beIN.ui.main.account.AccountSteps.text;
import static com.calviza.beIN.ui.main.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.payments.PaymentsFragment;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Top-up: a row's top-up button, a fixed or typed amount, the payment method, the payment page; the push action. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    private MainActivity main;

    @Before
    public void standIn() {
        // StandIn.reset runs before every test so that state changed by one test, such as a
        // recorded payment, does not reach the next.
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** From the amounts to the payment page, paid with payment option n (0 the saved card, 1 another). */
    private String payWithOption(View amounts, int option) throws Exception {
        // Next is clicked on the assumption that an amount is already selected, because the second
        // test shows next stays disabled while no valid amount is set.
        amounts.findViewById(R.id.next).performClick();
        View method = shown(main, TopUpPaymentMethodFragment.class).requireView();
        item(method.findViewById(R.id.payment_option_list), option).performClick();
        method.findViewById(R.id.next).performClick();
        // loadPaymentPage waits for the TopUp payment page and returns its content, which the
        // callers search for the payment result.
        return loadPaymentPage(main, WebViewFragment.Screen.TopUp);
    }

    @Test
    public void aFixedAmountForTheFirstCardEndsOnTheDeclinedPaymentPage() throws Exception {
        main = signIn("sara", "sara1234", null);
        // Row 0 is the first smart card in the subscriptions list, and its top-up screen shows
        // that card's number, checked below.
        row(main, 0).findViewById(R.id.top_up_btn).performClick();
        View amounts = shown(main, TopUpsFragment.class).requireView();
        assertEquals("7512345678", text(amounts, R.id.smart_card_number));
        item(amounts.findViewById(R.id.top_up_list), 0).performClick();

        // StandIn.paid(true) is not called here, so the preset 50 is declined, and closing the
        // declined message goes back to the payment method screen.
        String page = payWithOption(amounts, 0);
        assertTrue(page.contains("The payment of 50 was declined"));
        closeMessage(DECLINED);
        shown(main, TopUpPaymentMethodFragment.class);
    }

    @Test
    public void aTypedAmountForTheSecondCardIsPaidOnceBillingAnswersPaid() throws Exception {
        main = signIn("sara", "sara1234", null);
        row(main, 1).findViewById(R.id.top_up_btn).performClick();
        View amounts = shown(main, TopUpsFragment.class).requireView();
        assertEquals("7598765432", text(amounts, R.id.smart_card_number));
        RecyclerView list = amounts.findViewById(R.id.top_up_list);
        // Position 3 of the amount list opens TopUpDialog for a typed amount instead of selecting
        // a preset.
        item(list, 3).performClick();
        View dialog = showing(main, TopUpDialog.class).requireView();
        // An amount of 0 is refused: the dialog shows its error and next on the amounts view stays
        // disabled.
        type(dialog, R.id.amount_editText, "0");
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.err_msg).getVisibility());
        assertFalse(amounts.findViewById(R.id.next).isEnabled());
        type(dialog, R.id.amount_editText, "75");
        dialog.findViewById(R.id.confirm_btn).performClick();
        // Once a valid 75 is confirmed, row 3 shows the typed value, so the payment that follows
        // uses 75.
        assertEquals("75", text(item(list, 3), R.id.top_up_value));

        // paid(true) is set before the payment page loads so that billing answers that the payment
        // went through.
        StandIn.paid(true);
        payWithOption(amounts, 1);
        closeMessage("Your payment of 75 has been received. You can see it in your payments and orders.");
        shown(main, SubscriptionsFragment.class);
        main.findViewById(R.id.payment_btn).performClick();
        RecyclerView payments = shown(main, PaymentsFragment.class).requireView().findViewById(R.id.recycler_view);
        // Nine rows are expected, including the new top-up, which appears as row 0.
        assertRows(9, payments);
        assertEquals("Smartcard top-up", text(item(payments, 0), R.id.ordr_product_txt));
    }

    @Test
    public void thePushActionOpensTheTopUpOfTheCardTheListStored() throws Exception {
        main = signIn("sara", "sara1234", null);
        // Showing row 0 first lets the subscriptions list store its cards, and the pushed activity
        // then opens the top-up of the first stored card.
        row(main, 0);
        MainActivity pushed = Robolectric.buildActivity(MainActivity.class,
                PushNotificationsActions.goToAction(RuntimeEnvironment.getApplication(), PushNotificationsActions.top_up)).setup().get();
        // waitFor retries the lambda until it yields a view, because the fragment and its view
        // appear only after the push intent is handled.
        View amounts = waitFor(() -> {
            TopUpsFragment f = (TopUpsFragment) pushed.getSupportFragmentManager().findFragmentByTag("TopUpsFragment");
            return f == null || f.getView() == null ? null : f.getView();
        });
        assertEquals("7512345678", text(amounts, R.id.smart_card_number));
    }
}
