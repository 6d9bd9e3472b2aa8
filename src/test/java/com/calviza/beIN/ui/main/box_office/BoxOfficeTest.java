/*
 * Tests box office orders: picking events from a row's box office screen, checking their count and
 * total on the payment screen, and reaching the declined payment page, plus the push that opens
 * the events. Helpers come from AddOnSteps, so the steps match the add-on tests except that the
 * box office payment screen has no option to choose.
 */
package com.calviza.beIN.ui.main.box_office;

import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.closeDeclined;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.listed;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.loadPage;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.openFromRow;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.pick;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.pushWhileSignedIn;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Box office: several events, their confirmation with the total, the payment page; the push action. */
@RunWith(RobolectricTestRunner.class)
public class BoxOfficeTest {

    /**
     * Before each test, ensureRunning is called on StandIn and then reset.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    @Test
    public void twoEventsReachTheDeclinedPage() throws Exception {
        MainActivity main = signIn("sara", "sara1234", null);
        BoxOfficeFragment events = openFromRow(main, 0, R.id.box_office_btn, BoxOfficeFragment.class, R.id.devices_list);
        // Items 0 and 2 are picked and item 1 is skipped, so the total is 20 + 12.5 = 32.5.
        pick(events, R.id.devices_list, 0); // Championship Final, 20
        pick(events, R.id.devices_list, 2); // Concert: Live in Doha, 12.5
        events.requireView().findViewById(R.id.next).performClick();
        BoxOffiecePaymentMethodFragment payment = shown(main, BoxOffiecePaymentMethodFragment.class);
        RecyclerView items = payment.requireView().findViewById(R.id.box_office_items_RecyclerView);
        // The payment screen lists one row for each picked event, here 2.
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("32.50", text(payment, R.id.total_amount_price));
        // Next goes straight to the payment page, with no payment option picked first.
        payment.requireView().findViewById(R.id.next).performClick();
        // loadPage fetches the page from its URL and passes its title to the page's HTMLOUT script
        // interface before the declined text is checked.
        assertTrue(loadPage(shown(main, WebViewFragment.class)).contains("The payment of 32.5 was declined"));
        closeDeclined();
        // Closing the declined message returns to the box office payment screen, which shown waits
        // for.
        shown(main, BoxOffiecePaymentMethodFragment.class);
    }

    @Test
    public void theBoxOfficePushOpensTheFirstCardsEvents() throws Exception {
        MainActivity main = pushWhileSignedIn(PushNotificationsActions.order_box_office);
        BoxOfficeFragment events = listed(main, BoxOfficeFragment.class, R.id.devices_list);
        // The push opens the first card's events, and the first of those is Championship Final.
        assertEquals("Championship Final", text(events, R.id.title));
    }
}
