/*
 * Tests buying add-ons for sara's smartcards, with every purchase ending on the declined payment
 * page. Each test signs in, then taps a subscription row's button through AddOnSteps, which waits
 * for the screen it opens to list its items. The shared buy helper runs the same steps each time:
 * it picks an add-on, taps Next, checks the payment screen's total, loads the payment page, closes
 * the declined message and checks that the payment screen is back. Tests move between purchases
 * with back presses, so the number of presses decides which screen the next step finds.
 */
package com.calviza.beIN.ui.main.addons;

import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.closeDeclined;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.confirmWithOption;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.enabled;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.listed;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.loadPage;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.openFromRow;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.pick;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.pushWhileSignedIn;
import static com.calviza.beIN.ui.main.addons.AddOnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.account.AccountSteps;
import com.calviza.beIN.ui.main.box_office.BoxOfficeFragment;
import com.calviza.beIN.ui.main.daily.DailyPassFragment;
import com.calviza.beIN.ui.promo.PromotionDetailsFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Add-ons for a smartcard: a row's Add-ons button, an add-on, its payment screen and the
 * payment page (declined, as billing answers); its promo code; nothing selected; the push action.
 */
@RunWith(RobolectricTestRunner.class)
public class AddOnsTest {
    /**
     * Each test assigns this from signIn before calling buy, which uses it to find the screens it
     * drives.
     */
    private MainActivity main;

    /**
     * Runs before every test, calling ensureRunning and then reset on StandIn.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** Picks add-on n, goes on to its payment screen, and checks the total shown and the page's amount. */
    private void buy(AddOns2Fragment addons, int n, String total, int option) throws Exception {
        // Tapping a header toggles that add-on, so this selects item n only if it is not already
        // selected.
        pick(addons, R.id.add_ons_list, n);
        addons.requireView().findViewById(R.id.next).performClick();
        assertEquals(total, text(shown(main, AddonsPaymentMethodFragment.class), R.id.total_amount_price));
        assertTrue(loadPage(confirmWithOption(main, option)).contains("The payment of " + total + " was declined"));
        // After the message closes, shown waits until the payment screen is the one showing again.
        closeDeclined();
        shown(main, AddonsPaymentMethodFragment.class);
    }

    @Test
    public void twoAddOnsForOneCardAndOneForTheOtherReachTheDeclinedPage() throws Exception {
        main = signIn("sara", "sara1234", null);
        AddOns2Fragment addons = openFromRow(main, 0, R.id.add_ons_btn, AddOns2Fragment.class, R.id.add_ons_list);
        buy(addons, 0, "5", 0); // Kids Extra, by the saved card
        // One back press leaves the payment screen for the add-ons list, which is then looked up
        // again with listed instead of reusing addons.
        main.onBackPressed();
        buy(listed(main, AddOns2Fragment.class, R.id.add_ons_list), 1, "7", 2); // Documentaries, other payment options
        // Two presses, from the payment screen and then from the add-ons list, return to the
        // subscription rows so that row 1 can be tapped.
        main.onBackPressed();
        main.onBackPressed();
        addons = openFromRow(main, 1, R.id.add_ons_btn, AddOns2Fragment.class, R.id.add_ons_list);
        // Row 1's list starts with Movies Extra at 10, where row 0's starts with Kids Extra at 5.
        assertEquals("Movies Extra", text(addons, R.id.title)); // the second card doesn't have it yet
        buy(addons, 0, "10", 0);
    }

    @Test
    public void aPromoCodeBuysItsAddOnAtItsPrice() throws Exception {
        main = signIn("sara", "sara1234", null);
        AddOns2Fragment addons = openFromRow(main, 0, R.id.add_ons_btn, AddOns2Fragment.class, R.id.add_ons_list);
        ((EditText) addons.requireView().findViewById(R.id.promo_editText)).setText("KIDS50");
        addons.requireView().findViewById(R.id.submit_btn).performClick();
        // Submitting the code opens the promotion screen, which lists its packages in
        // packages_recyclerView rather than add_ons_list.
        PromotionDetailsFragment offers = listed(main, PromotionDetailsFragment.class, R.id.packages_recyclerView);
        pick(offers, R.id.packages_recyclerView, 0);
        offers.requireView().findViewById(R.id.next).performClick();
        // The screen shows two decimals here ("2.50") while the page sentence on the next line has
        // "2.5", which is why buy is not used.
        assertEquals("2.50", text(shown(main, AddonsPaymentMethodFragment.class), R.id.total_amount_price));
        assertTrue(loadPage(confirmWithOption(main, 0)).contains("The payment of 2.5 was declined"));
    }

    @Test
    public void anInvalidPromoCodeShowsTheServersMessage() throws Exception {
        main = signIn("sara", "sara1234", null);
        AddOns2Fragment addons = openFromRow(main, 0, R.id.add_ons_btn, AddOns2Fragment.class, R.id.add_ons_list);
        ((EditText) addons.requireView().findViewById(R.id.promo_editText)).setText("NOPE10");
        addons.requireView().findViewById(R.id.submit_btn).performClick();
        // closeMessage waits for the dialog with exactly this text and fails with the text that
        // was shown instead; the add-ons screen must still be showing afterwards.
        AccountSteps.closeMessage("The promo code NOPE10 is not valid.");
        shown(main, AddOns2Fragment.class);
    }

    @Test
    public void withNothingSelectedNoScreenGoesOn() throws Exception {
        main = signIn("sara", "sara1234", null);
        AddOns2Fragment addons = openFromRow(main, 0, R.id.add_ons_btn, AddOns2Fragment.class, R.id.add_ons_list);
        // Next follows the selection: disabled with nothing picked, enabled after item 2 is
        // picked, and disabled again once the same tap deselects it.
        assertFalse(enabled(addons, R.id.next));
        pick(addons, R.id.add_ons_list, 2);
        assertTrue(enabled(addons, R.id.next));
        pick(addons, R.id.add_ons_list, 2); // deselected again
        assertFalse(enabled(addons, R.id.next));

        // A third tap selects item 2 again; it is the daily pass add-on, so Next opens the pass
        // list instead of the payment screen.
        pick(addons, R.id.add_ons_list, 2); // the daily pass add-on: its passes, none selected yet
        addons.requireView().findViewById(R.id.next).performClick();
        // The pass list reuses the id add_ons_list, and its Next starts disabled because no pass
        // is picked.
        assertFalse(enabled(listed(main, DailyPassFragment.class, R.id.add_ons_list), R.id.next));

        // Two presses leave the pass list and the add-ons list; the box office screen's events are
        // in devices_list.
        main.onBackPressed();
        main.onBackPressed();
        BoxOfficeFragment boxOffice = openFromRow(main, 0, R.id.box_office_btn, BoxOfficeFragment.class, R.id.devices_list);
        assertFalse(enabled(boxOffice, R.id.next));
    }

    @Test
    public void theAddonsPushOpensTheFirstCardsAddOns() throws Exception {
        // pushWhileSignedIn signs in, waits for the subscription rows, then builds a second
        // MainActivity from the push intent.
        main = pushWhileSignedIn(PushNotificationsActions.addons);
        AddOns2Fragment addons = listed(main, AddOns2Fragment.class, R.id.add_ons_list);
        // The first card's list starts with Kids Extra, the add-on that buy picks as item 0 in the
        // first test.
        assertEquals("Kids Extra", text(addons, R.id.title)); // the first card's add-ons
    }
}
