/*
 * Drives the installment payment screens through the app's own views, signed in with the StandIn
 * data. Each test opens a subscription row's pay action, then works through the months due, the
 * payment method and the payment page, or tries a promo code, the push action or the back button.
 * The helpers from Steps, PaymentPageSteps and AccountSteps wait for screens and tap views.
 * StandIn.paid(true) switches billing from declining to accepting, so the first payment in a test
 * is declined unless that call comes first.
 */
package com.calviza.beIN.ui.main.installment;

import static com.calviza.beIN.ui.main.PaymentPageSteps.DECLINED;
import static com.calviza.beIN.ui.main.PaymentPageSteps.loadPaymentPage;
import static com.calviza.beIN.ui.main.PaymentPageSteps.row;
import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static com.calviza.beIN.ui.main.account.AccountSteps.closeMessage;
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
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installments: a row's pay button, the months due, the payment method, the payment page; promo codes; the push action. */
@RunWith(RobolectricTestRunner.class)
public class InstallmentTest {
    /**
     * Set by each test's sign-in. Later steps read the signed-in activity's fragments through it.
     */
    private MainActivity main;

    /**
     * The counts asserted below, such as three months due, rest on the data StandIn.reset
     * restores. The paying test removes a month, so without the reset the tests would depend on
     * their order.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** The months due on the first card, once they show. */
    private RecyclerView months(View screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.payment_due_list);
        // Returns only once at least one month row is bound. A count read earlier could see the
        // list while it is still empty and loading.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void aMonthIsDeclinedThenPaidAndIsNoLongerDue() throws Exception {
        main = signIn("sara", "sara1234", null);
        // The pay button of the first subscription row opens the installment screen for that card.
        row(main, 0).findViewById(R.id.pay_btn).performClick();
        View screen = shown(main, InstallmentFragment.class).requireView();
        RecyclerView list = months(screen);
        assertEquals("Premium Sports, 12 monthly installments", text(screen, R.id.payment_plan_value));
        assertEquals(3, list.getAdapter().getItemCount());
        item(list, 1).performClick();
        screen.findViewById(R.id.next).performClick();

        View method = shown(main, PaymentMethodOptionsFragment.class).requireView();
        // The payment method screen names the month that was picked on the previous screen.
        assertEquals("March 2025", text(method, R.id.monthly_installment_txt));
        item(method.findViewById(R.id.payment_option_list), 0).performClick();
        method.findViewById(R.id.next).performClick();
        // locked until the reply, so a second tap sends no second payment
        assertFalse(method.findViewById(R.id.next).isEnabled());
        // Billing declines by default, because StandIn.paid(true) comes only after this attempt.
        assertTrue(loadPaymentPage(main, WebViewFragment.Screen.PaymentDue).contains("The payment of 25 was declined"));
        // Closing the declined message leaves the payment method screen showing, so the retry
        // below reuses it.
        closeMessage(DECLINED);

        StandIn.paid(true);
        // Taps next again without picking the option a second time. The earlier choice must still
        // hold for this to reach the payment page.
        shown(main, PaymentMethodOptionsFragment.class).requireView().findViewById(R.id.next).performClick();
        loadPaymentPage(main, WebViewFragment.Screen.PaymentDue);
        closeMessage("Your payment of 25 has been received. You can see it in your payments and orders.");
        // Reopening from the row reloads the months from StandIn. This shows that the paid month
        // is gone there as well, and not only on the screen.
        row(main, 0).findViewById(R.id.pay_btn).performClick();
        list = months(shown(main, InstallmentFragment.class).requireView());
        // Three months before, one paid, so two remain.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("February 2025", text(item(list, 0), R.id.pmnt_title));
        assertEquals("April 2025", text(item(list, 1), R.id.pmnt_title));
    }

    @Test
    public void aPackagePromoCodeIsNotOneForInstallments() throws Exception {
        main = signIn("sara", "sara1234", null);
        row(main, 0).findViewById(R.id.pay_btn).performClick();
        View screen = shown(main, InstallmentFragment.class).requireView();
        months(screen);
        type(screen, R.id.promo_editText, "WELCOME25");
        screen.findViewById(R.id.submit_btn).performClick();
        // WELCOME25 is a package code. It is refused on the installment screen, so no installment
        // discount applies.
        closeMessage("The promo code WELCOME25 is not valid.");
    }

    @Test
    public void thePushActionOpensTheInstallmentsOfTheCardTheListStored() throws Exception {
        main = signIn("sara", "sara1234", null);
        // Loads the subscription rows first. The test name relies on the push action opening the
        // installments of the card that the list stored.
        row(main, 0);
        // A second MainActivity, built from the push intent and taken through setup(), so its
        // fragments are created as on a real launch.
        MainActivity pushed = Robolectric.buildActivity(MainActivity.class,
                PushNotificationsActions.goToAction(RuntimeEnvironment.getApplication(), PushNotificationsActions.PayInstallments)).setup().get();
        // Returning null keeps waitFor polling until the tagged installment fragment exists and
        // has a view. waitFor then returns that view.
        View screen = waitFor(() -> {
            InstallmentFragment f = (InstallmentFragment) pushed.getSupportFragmentManager().findFragmentByTag("InstallmentFragment");
            return f == null || f.getView() == null ? null : f.getView();
        });
        // Three months due, the same count as opening from the first row.
        assertEquals(3, months(screen).getAdapter().getItemCount());
    }

    @Test
    public void backFromThePaymentMethodReturnsToTheSubscriptionsAlone() throws Exception {
        main = signIn("sara", "sara1234", null);
        row(main, 0).findViewById(R.id.pay_btn).performClick();
        View screen = shown(main, InstallmentFragment.class).requireView();
        item(months(screen), 0).performClick();
        screen.findViewById(R.id.next).performClick();
        shown(main, PaymentMethodOptionsFragment.class).requireView().findViewById(R.id.back_btn).performClick();
        // The wait ends once the container holds the subscriptions list again. The payment method
        // and installment screens are both gone.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.containerId) instanceof SubscriptionsFragment);
        // Exactly one added fragment in the container: going back removed the installment screen
        // as well, not only the payment method one.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == MainActivity.containerId && f.isAdded()).count());
    }
}
