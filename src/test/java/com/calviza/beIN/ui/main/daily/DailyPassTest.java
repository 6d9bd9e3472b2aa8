/*
 * Tests buying a daily pass: item 2 of the first card's add-ons opens the pass list, one pass is
 * picked, and the add-on payment screen names the add-on and shows the discounted total before the
 * declined page.
 */
package com.calviza.beIN.ui.main.daily;

import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.closeDeclined;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.confirmWithOption;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.listed;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.loadPage;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.openFromRow;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.pick;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.addons.AddOns2Fragment;
import com.calviza.beIN.ui.main.addons.AddonsPaymentMethodFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A daily pass: the daily pass add-on, its passes, the payment screen and the payment page. */
@RunWith(RobolectricTestRunner.class)
public class DailyPassTest {

    /**
     * Before each test, ensureRunning is called on StandIn and then reset.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    @Test
    public void aThreeDayPassReachesTheDeclinedPage() throws Exception {
        MainActivity main = signIn("sara", "sara1234", null);
        AddOns2Fragment addons = openFromRow(main, 0, R.id.add_ons_btn, AddOns2Fragment.class, R.id.add_ons_list);
        // Picking this add-on makes Next open DailyPassFragment instead of the payment screen.
        pick(addons, R.id.add_ons_list, 2); // Sports Daily Pass
        addons.requireView().findViewById(R.id.next).performClick();
        DailyPassFragment passes = listed(main, DailyPassFragment.class, R.id.add_ons_list);
        // Item 1 is 3 days at 3 a day, so 9, and 10% off gives 8.10.
        pick(passes, R.id.add_ons_list, 1); // 3 days at 3 a day, 10% off
        passes.requireView().findViewById(R.id.next).performClick();
        AddonsPaymentMethodFragment payment = shown(main, AddonsPaymentMethodFragment.class);
        // The payment screen shows the add-on's name, not the name of the chosen pass.
        assertEquals("Sports Daily Pass", text(payment, R.id.package_txt_2));
        assertEquals("8.10", text(payment, R.id.total_amount_price));
        // Option 1 is the wallet; the page's sentence writes the total without the trailing zero,
        // as "8.1".
        assertTrue(loadPage(confirmWithOption(main, 1)).contains("The payment of 8.1 was declined")); // the wallet option
        closeDeclined();
        // Closing the declined message returns to the add-on payment screen.
        shown(main, AddonsPaymentMethodFragment.class);
    }
}
