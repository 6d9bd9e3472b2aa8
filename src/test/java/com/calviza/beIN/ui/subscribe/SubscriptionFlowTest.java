/*
 * Drives the purchase of a subscription through real activities under Robolectric, tapping views
 * the way a user would and reading back the texts the summary shows. Each test reaches
 * SubscriptionActivity in one of four ways: from the login screen at a simulated location, from a
 * direct-sale push, from a signed-in account's add button, or directly with a hand-built country
 * through subscriptionIn. The helpers chain together. shown waits for a step's fragment, tapItem
 * picks a row in its list, and the step's next button moves on. waitFor underlies them all,
 * advancing the main looper while requests on other threads finish. Started activities are read
 * from the application's queue of started intents, and each read removes the intent it returns.
 */
package com.calviza.beIN.ui.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.start.TableGeocoder;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.dialogs.ConfirmationDialog;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.login.SignInDialogFragment;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.promo.PromotionDetailsFragment;
import com.calviza.beIN.ui.subscribe.addons.AddOnsFragment;
import com.calviza.beIN.ui.subscribe.devices.DeviceFragment;
import com.calviza.beIN.ui.subscribe.packages.PackagesFragment;
import com.calviza.beIN.ui.subscribe.plan.PaymentPlanFragment;
import com.calviza.beIN.ui.subscribe.services.ServicesFragment;
import com.calviza.beIN.ui.subscribe.summary.SummaryFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Buying a subscription up to the summary: the location check, the steps, the summary's edit
 * button, promo codes, and the purchase of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TableGeocoder.class)
public class SubscriptionFlowTest {

    /**
     * Runs before each test, so every test begins after StandIn.ensureRunning and then
     * StandIn.reset.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** Lets app time pass while the requests run on their threads, until the condition holds. */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        // Runs up to 200 rounds. Each round moves the main looper 100 ms of app time forward, so
        // 20 s of app time in all, then sleeps 20 ms of real time so other threads can post their
        // results.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            // A value counts as ready when it is non-null and not Boolean.FALSE. A Boolean
            // condition therefore waits for true, and an object condition waits for non-null. The
            // ready value is returned, so callers both wait and fetch in one call.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(20);
        }
        // Fails the test instead of returning null, so callers never go on with a missing view or
        // intent.
        throw new AssertionError("timed out");
    }

    /**
     * Returns the first fragment of that type in the activity's support fragment manager that is
     * resumed and has its view. Fragments held by child managers are not searched.
     */
    private static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isResumed() && f.getView() != null)
                    return type.cast(f);
            return null;
        });
    }

    /**
     * Waits for the next intent the application started. Reading it removes it from the queue, so
     * each started activity is seen once.
     */
    private static Intent nextStarted() throws InterruptedException {
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Taps the view with that id in item n of the list, once the list shows it. */
    private static void tapItem(Fragment screen, int listId, int n, int viewId) throws InterruptedException {
        // n is an adapter position counted from zero.
        RecyclerView list = screen.requireView().findViewById(listId);
        // The list fills from a request, so the row count is awaited first, or the scroll and
        // lookup would target a row that does not exist yet.
        waitFor(() -> list.getAdapter().getItemCount() > n);
        // Scrolling makes RecyclerView bind a holder for that row, and the next wait picks it up
        // once it is laid out.
        list.scrollToPosition(n);
        RecyclerView.ViewHolder holder = waitFor(() -> list.findViewHolderForAdapterPosition(n));
        holder.itemView.findViewById(viewId).performClick();
    }

    /**
     * Reads the text of a TextView in the fragment's view. The cast fails if that id belongs to
     * another kind of view.
     */
    private static String text(Fragment screen, int id) {
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }

    /** Location on and permitted, at that position (the device's LocationManager). */
    private static void locateAt(FragmentActivity activity, double latitude, double longitude) {
        // Grants coarse location and switches location on. The fix is stamped with both the
        // current wall time and elapsed-realtime nanos, so its age comes out as zero by either
        // clock.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager shadow = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        shadow.setLocationEnabled(true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadow.simulateLocation(location);
    }

    /** The login screen's subscribe button, at that position: the SubscriptionActivity it starts. */
    private static Intent subscribeFrom(double latitude, double longitude) throws InterruptedException {
        // setup takes the login screen through create, start, resume and visible before the
        // location is set and the button is clicked.
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        locateAt(login, latitude, longitude);
        login.findViewById(R.id.Subscribe_btn).performClick();
        // Other started intents are read and dropped until one targets SubscriptionActivity.
        return waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && SubscriptionActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
    }

    /**
     * Skips the location lookup. The country goes straight in as the ARG_Country extra, with
     * direct sale set to the string "true".
     */
    private static SubscriptionActivity subscriptionIn(String countryId, String iso2) {
        CountryLookupItem country = new CountryLookupItem();
        country.setId(countryId);
        country.setISO2(iso2);
        country.setIsDirectSaleAllowed("true");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class)
                .putExtra(SubscriptionActivity.ARG_Country, country);
        return Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
    }

    /** Packages → Sports Max (with add-ons) → Movies Extra → 4K receiver → installation → the plan at that row. */
    private static SummaryFragment buyToTheSummary(SubscriptionActivity activity, int planRow) throws InterruptedException {
        // Rows chosen, counted from zero: package 0, add-on 0, device 1 (by its select button),
        // service 0, then planRow. Each step is awaited with shown before its list is touched.
        PackagesFragment packages = shown(activity, PackagesFragment.class);
        tapItem(packages, R.id.packages_list, 0, R.id.header_container);
        packages.requireView().findViewById(R.id.next).performClick();
        AddOnsFragment addOns = shown(activity, AddOnsFragment.class);
        tapItem(addOns, R.id.add_ons_list, 0, R.id.header_container);
        addOns.requireView().findViewById(R.id.next).performClick();
        DeviceFragment devices = shown(activity, DeviceFragment.class);
        tapItem(devices, R.id.devices_list, 1, R.id.select_btn);
        devices.requireView().findViewById(R.id.next).performClick();
        ServicesFragment services = shown(activity, ServicesFragment.class);
        tapItem(services, R.id.services_list_recyclerView, 0, R.id.header_container);
        services.requireView().findViewById(R.id.next).performClick();
        return choosePlan(activity, planRow);
    }

    /**
     * Shared with the summary's edit path, which comes back to this step. It ends by waiting for a
     * resumed summary again.
     */
    private static SummaryFragment choosePlan(SubscriptionActivity activity, int planRow) throws InterruptedException {
        PaymentPlanFragment plans = shown(activity, PaymentPlanFragment.class);
        tapItem(plans, R.id.plans_list_recycler_view, planRow, R.id.header_container);
        plans.requireView().findViewById(R.id.next).performClick();
        return shown(activity, SummaryFragment.class);
    }

    @Test
    public void aLocationInQatarOpensTheSubscriptionForQatar() throws Exception {
        // These coordinates are expected to resolve to the country with ISO2 "QA".
        Intent subscription = subscribeFrom(25.29, 51.53);
        CountryLookupItem country = subscription.getParcelableExtra(SubscriptionActivity.ARG_Country);
        assertEquals("QA", country.getISO2());
        PackagesFragment packages = shown(Robolectric.buildActivity(SubscriptionActivity.class, subscription).setup().get(), PackagesFragment.class);
        RecyclerView list = packages.requireView().findViewById(R.id.packages_list);
        // The condition gives null until the count is exactly 2, so a list still loading keeps
        // waitFor trying instead of failing the assertion.
        assertEquals(2, (int) waitFor(() -> list.getAdapter().getItemCount() == 2 ? 2 : null));
    }

    @Test
    public void theDirectSalePushOpensTheSubscriptionForTheLocation() throws Exception {
        // The push intent starts the login screen. create runs alone first, so the location can be
        // simulated between onCreate and the remaining lifecycle steps.
        Intent push = PushNotificationsActions.goToPackagesDirectSale(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, push).create();
        // the lookup that onCreate started asks for the location once the screen runs
        locateAt(login.get(), 25.29, 51.53);
        login.start().resume().visible();
        // The same filter subscribeFrom uses: intents to other activities are dropped.
        Intent subscription = waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && SubscriptionActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertEquals("QA", ((CountryLookupItem) subscription.getParcelableExtra(SubscriptionActivity.ARG_Country)).getISO2());
    }

    @Test
    public void aLocationInACountryWithoutDirectSaleShowsTheMessage() throws Exception {
        // These coordinates give a country without direct sale. No country extra is passed, and
        // SubscriptionActivity shows a MessageDialog instead of the packages.
        Intent subscription = subscribeFrom(25.20, 55.27);
        assertNull(subscription.getParcelableExtra(SubscriptionActivity.ARG_Country));
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, subscription).setup().get();
        MessageDialog message = shown(activity, MessageDialog.class);
        assertTrue(text(message, R.id.message_text).startsWith("Subscriptions can't be bought in the app in your country."));
    }

    @Test
    public void theChoicesReachTheSummaryWithTheirTotal() throws Exception {
        // Country id "1" with ISO2 "QA", and plan row 2, which the summary names "12 months".
        SummaryFragment summary = buyToTheSummary(subscriptionIn("1", "QA"), 2);
        assertEquals("Sports Max", text(summary, R.id.package_title));
        assertEquals("Movies Extra", text(summary, R.id.add_ons_title));
        assertEquals("4K receiver", text(summary, R.id.device_title));
        assertEquals("Full installation", text(summary, R.id.services_title));
        // Worked total: the add-on, receiver and installation give 10 + 50 + 20 = 80. The plan
        // gives 40 × 12 = 480, less 15% (72), which is 408. So 80 + 408 = 488, compared as text.
        assertEquals("12 months", text(summary, R.id.payment_plan_title));
        // add-on 10 + receiver 50 + installation 20 + a year of 40 a month less 15%
        assertEquals("488", text(summary, R.id.total_price));
    }

    @Test
    public void theSummarysEditButtonChangesThePlan() throws Exception {
        SubscriptionActivity activity = subscriptionIn("1", "QA");
        SummaryFragment summary = buyToTheSummary(activity, 2);
        // The edit button sends the flow back to the plan step, and choosing row 1 there yields a
        // new summary.
        summary.requireView().findViewById(R.id.payment_plan_edit_btn).performClick();
        SummaryFragment changed = choosePlan(activity, 1);
        assertEquals("1 month", text(changed, R.id.payment_plan_title));
        // The same three items with one month at 40 and no discount: 80 + 40 = 120.
        assertEquals("120", text(changed, R.id.total_price));
    }

    @Test
    public void thePlanStepOpenedFromTheSummaryKeepsTheChosenPlan() throws Exception {
        SubscriptionActivity activity = subscriptionIn("1", "QA");
        // Returns to the plan step from a summary whose plan was row 2, without tapping any row
        // again.
        buyToTheSummary(activity, 2).requireView().findViewById(R.id.payment_plan_edit_btn).performClick();
        PaymentPlanFragment plans = shown(activity, PaymentPlanFragment.class);
        RecyclerView list = plans.requireView().findViewById(R.id.plans_list_recycler_view);
        // Waiting for rows first means the enabled check sees the step after its plans have
        // loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(plans.requireView().findViewById(R.id.next).isEnabled());
    }

    @Test
    public void aValidPromoCodeLeadsToItsOfferAndPlanInTheSummary() throws Exception {
        SubscriptionActivity activity = subscriptionIn("1", "QA");
        PackagesFragment packages = shown(activity, PackagesFragment.class);
        ((EditText) packages.requireView().findViewById(R.id.promo_editText)).setText("WELCOME25");
        // A valid code opens the offers screen in place of the package choice, and its first row
        // is taken.
        packages.requireView().findViewById(R.id.submit_btn).performClick();
        PromotionDetailsFragment offers = shown(activity, PromotionDetailsFragment.class);
        tapItem(offers, R.id.recyclerView, 0, R.id.header_container);
        offers.requireView().findViewById(R.id.next).performClick();
        // The add-on step is passed without selecting anything.
        shown(activity, AddOnsFragment.class).requireView().findViewById(R.id.next).performClick();
        DeviceFragment devices = shown(activity, DeviceFragment.class);
        // Device row 0 and service row 2 here, unlike the plain flow.
        tapItem(devices, R.id.devices_list, 0, R.id.select_btn);
        devices.requireView().findViewById(R.id.next).performClick();
        ServicesFragment services = shown(activity, ServicesFragment.class);
        tapItem(services, R.id.services_list_recyclerView, 2, R.id.header_container);
        services.requireView().findViewById(R.id.next).performClick();
        SummaryFragment summary = shown(activity, SummaryFragment.class);
        assertEquals("Sports Max welcome offer", text(summary, R.id.package_title));
        assertEquals("30", text(summary, R.id.package_price));
        // the offer's own plan: a year of 30 a month less 15%
        assertEquals("12 months", text(summary, R.id.payment_plan_title));
        // 30 × 12 = 360, less 15% (54), is 306. That is the whole total, so the device, service
        // and empty add-on choices add nothing to it.
        assertEquals("306", text(summary, R.id.total_price));
        // The plan comes with the offer, so the summary hides the button that would change it.
        assertEquals(View.GONE, summary.requireView().findViewById(R.id.payment_plan_edit_btn).getVisibility());
    }

    @Test
    public void anInvalidPromoCodeShowsTheServersMessage() throws Exception {
        SubscriptionActivity activity = subscriptionIn("1", "QA");
        PackagesFragment packages = shown(activity, PackagesFragment.class);
        ((EditText) packages.requireView().findViewById(R.id.promo_editText)).setText("BOGUS1");
        // The dialog shows the message containing the code.
        packages.requireView().findViewById(R.id.submit_btn).performClick();
        MessageDialog message = shown(activity, MessageDialog.class);
        assertEquals("The promo code BOGUS1 is not valid.", text(message, R.id.message_text));
        // The packages step stays resumed underneath, so the user can enter another code.
        assertTrue(packages.isResumed());
    }

    @Test
    public void aSignedInUsersAddButtonBuysForTheAccountsCountry() throws Exception {
        // Signs in through the login screen's dialog. The intent that sign-in starts is then built
        // into a real MainActivity.
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        View dialog = shown(login, SignInDialogFragment.class).requireView();
        ((EditText) dialog.findViewById(R.id.username_editText)).setText("omar");
        ((EditText) dialog.findViewById(R.id.password_editText)).setText("omar1234");
        dialog.findViewById(R.id.sign_in_btn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // The add button on the subscriptions screen first asks, in a ConfirmationDialog, which
        // way to go.
        shown(main, SubscriptionsFragment.class).requireView().findViewById(R.id.add_btn).performClick();
        // the choice between adding a smart card and buying
        shown(main, ConfirmationDialog.class).requireView().findViewById(R.id.confirmation_cancel_btn).performClick();

        // The cancel choice starts SubscriptionActivity with the account's country, expected as
        // "AE".
        Intent subscription = nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
        CountryLookupItem country = subscription.getParcelableExtra(SubscriptionActivity.ARG_Country);
        assertEquals("AE", country.getISO2());
        PackagesFragment packages = shown(Robolectric.buildActivity(SubscriptionActivity.class, subscription).setup().get(), PackagesFragment.class);
        // The events list is held so its visibility can be checked once the packages have loaded.
        RecyclerView events = packages.requireView().findViewById(R.id.events_list);
        RecyclerView list = packages.requireView().findViewById(R.id.packages_list);
        // Two packages are expected for this country, awaited before the events check so that
        // check sees the loaded screen.
        assertEquals(2, (int) waitFor(() -> list.getAdapter().getItemCount() == 2 ? 2 : null));
        // the event is sold in Qatar only
        assertFalse(events.isShown());
    }
}
