/*
 * Checks where SplashActivity sends the app at start-up against StandIn: to the login screen with
 * its slider, still there after a screen turn, or to ForceUpdateOrMaintenanceActivity when
 * StandIn's app constants set a maintenance time or a minimum version. launchSplash builds the
 * splash and waits for the next started intent. Each test then builds the target screen from that
 * intent and waits for a fragment. The local waitFor polls by idling the main looper in 100 ms
 * steps, so delayed work and results from other threads are seen.
 */
package com.calviza.beIN.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.dialogs.MaintenanceDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.login.slider.PlaceholderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** Lets app time pass while the requests run on their threads, until the condition holds. */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        // Up to 200 rounds, each passing 100 ms of looper time and sleeping 20 ms for real: 20 s
        // of app time and at least 4 s real before the timeout.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            // A null or Boolean.FALSE result means not yet; any other value, true included, ends
            // the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            // The real sleep gives request threads time to run, since idling only moves the main
            // looper.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private Intent launchSplash() throws InterruptedException {
        // setup runs create, start and resume; the splash's delayed work then runs inside waitFor.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Only requires the fragment to be added, not to have a view; callers that need the view use
     * requireView.
     */
    private static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isAdded())
                    return type.cast(f);
            return null;
        });
    }

    @Test
    public void startUpLandsOnLoginWithTheSlider() throws Exception {
        Intent next = launchSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        PlaceholderFragment slide = shown(login, PlaceholderFragment.class);
        ImageView image = slide.requireView().findViewById(R.id.slider_image);
        // The slider image is set after the fragment shows, so its drawable is polled until it is
        // not null.
        assertNotNull(waitFor(image::getDrawable));
    }

    @Test
    public void turningTheScreenWhileTheConstantsLoadStillLeavesTheSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the constants request starts after a second; the turn, which the manifest lets the
        // activity handle itself, comes while it runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A copy of the current configuration with only the orientation changed, passed straight
        // to onConfigurationChanged as the system does when the activity handles the change
        // itself.
        Configuration turned = new Configuration(splash.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        splash.onConfigurationChanged(turned);
        // The splash must still start LoginActivity after the change.
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void maintenanceTimeShowsTheMaintenanceScreen() throws Exception {
        // With a maintenance window in the constants, the splash must start the maintenance
        // screen.
        StandIn.set("app_constants.maintenance_time", "02:00-04:00");
        Intent next = launchSplash();
        assertEquals(ForceUpdateOrMaintenanceActivity.class.getName(), next.getComponent().getClassName());

        ForceUpdateOrMaintenanceActivity screen = Robolectric.buildActivity(ForceUpdateOrMaintenanceActivity.class, next).setup().get();
        assertTrue(shown(screen, MaintenanceDialog.class).isAdded());
    }

    @Test
    public void versionBelowTheMinimumForcesAnUpdate() throws Exception {
        // Google Play services answer "unavailable" here, so the app reads the Huawei versions
        StandIn.set("app_constants.huawei_min_version", "9.0.0");
        Intent next = launchSplash();
        assertEquals(ForceUpdateOrMaintenanceActivity.class.getName(), next.getComponent().getClassName());

        ForceUpdateOrMaintenanceActivity screen = Robolectric.buildActivity(ForceUpdateOrMaintenanceActivity.class, next).setup().get();
        MessageDialog dialog = shown(screen, MessageDialog.class);
        // The force-update message cannot be cancelled, so it cannot be dismissed to carry on.
        assertTrue(!dialog.isCancelable());
    }
}
