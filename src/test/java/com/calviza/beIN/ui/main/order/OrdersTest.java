/*
 * Checks the orders history screen against the StandIn data for the signed-in account. Each test
 * signs in during setup, opens the screen from the top bar menu or through a push action, and
 * asserts row counts and row text. The filter tests apply one option through Steps.filter and
 * count the rows left. One case checks the empty message when nothing matches.
 */
package com.calviza.beIN.ui.main.order;

import static com.calviza.beIN.ui.main.Steps.assertRows;
import static com.calviza.beIN.ui.main.Steps.filter;
import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.menu.MenuFragment;
import com.calviza.beIN.ui.topbar.TopBarFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orders history: the menu's Orders item, the filter and the push action, against the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private MainActivity main;
    private OrdersFragment orders;
    private RecyclerView list;

    @Before
    public void standIn() throws Exception {
        StandIn.ensureRunning();
        StandIn.reset();
        // Signing in here gives every test a ready activity. The push test signs in again with its
        // action and replaces it.
        main = signIn("sara", "sara1234", null);
    }

    private void openOrdersFromTheMenu() throws InterruptedException {
        // The menu is reached only through the top bar's toolbar icon, so that icon is tapped
        // first.
        shown(main, TopBarFragment.class).requireView().findViewById(R.id.toolbar_ic).performClick();
        shown(main, MenuFragment.class).requireView().findViewById(R.id.orders_btn).performClick();
        orders = shown(main, OrdersFragment.class);
        list = orders.requireView().findViewById(R.id.recycler_view);
        // Six orders in all. The filter tests below count against this total.
        assertRows(6, list);
    }

    private String text(int row, int id) throws InterruptedException {
        // Reads through item(list, row), so a row beyond the bound views is still reached by
        // index.
        return ((TextView) item(list, row).findViewById(id)).getText().toString();
    }

    @Test
    public void theMenuOpensSarasOrdersNewestFirst() throws Exception {
        openOrdersFromTheMenu();
        // Row 0 is the newest order and row 5 the oldest of the six.
        assertEquals("Renewal", text(0, R.id.order_title_txt));
        assertEquals("Championship Final", text(5, R.id.ordr_product_txt));
    }

    @Test
    public void theDateFilterKeepsTheLast30Days() throws Exception {
        openOrdersFromTheMenu();
        filter(main, orders, 0, 0); // Date: 30 Days
        assertRows(2, list);
    }

    @Test
    public void theSmartcardFilterKeepsThatCardsOrders() throws Exception {
        openOrdersFromTheMenu();
        // Three of the six orders are on this card, and each kept row shows its number.
        filter(main, orders, 3, 0); // Smartcard Number: 7512345678
        assertRows(3, list);
        for (int i = 0; i < 3; i++)
            assertEquals("7512345678", text(i, R.id.subscription_no_txt));
    }

    @Test
    public void aFilterThatMatchesNothingSaysSo() throws Exception {
        openOrdersFromTheMenu();
        filter(main, orders, 4, 3); // Amount: > $1000
        assertRows(0, list);
        // With no rows, the screen shows this text in its message view instead of an empty list.
        assertEquals("No orders to show.",
                ((TextView) orders.requireView().findViewById(R.id.msg_txt)).getText().toString());
    }

    @Test
    public void theOrdersPushOpensTheOrdersAfterSignIn() throws Exception {
        // A second sign-in, this time with the orders push action, which lands straight on the
        // orders screen with all six rows.
        main = signIn("sara", "sara1234", PushNotificationsActions.orders);
        assertRows(6, shown(main, OrdersFragment.class).requireView().findViewById(R.id.recycler_view));
    }
}
