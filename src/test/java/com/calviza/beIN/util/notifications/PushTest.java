/*
 * Checks where tapping a push notification leads, depending on whether a user is signed in.
 * tapPush delivers a push through the push library and takes the posted notification from the
 * shadow NotificationManager. It starts the SplashActivity named by the notification's content
 * intent, then returns the first activity the splash screen goes on to. Sign-in and waiting come
 * from the Steps helpers.
 */
package com.calviza.beIN.util.notifications;

import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.batch.android.Batch;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs StandIn.ensureRunning and then StandIn.reset before each test, the same as the
     * subscription tests.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** A push with this action is delivered and its notification tapped: the screen it opens next. */
    private static Intent tapPush(String action) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        // The action travels under the "action_name" key of the push data.
        data.putString("action_name", action);
        // deliver's result is the id under which the notification was posted, used here to fetch
        // it.
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Batch.Push.deliver(app, data));
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        // Every push opens the splash screen first, whatever its action.
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, open).setup();
        // Intents back to the splash screen are skipped, and the first other one is where the push
        // leads.
        return waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && !SplashActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
    }

    @Test
    public void aSignedInUsersPushOpensItsScreen() throws Exception {
        // Signed in, the renew action opens the main screen on its subscription screen and passes
        // the action on as the sub-screen.
        signIn("sara", "sara1234", null);
        Intent next = tapPush(PushNotificationsActions.renew_package);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.TAG_Subscription, next.getStringExtra(MainActivity.TAG_Screen));
        assertEquals(PushNotificationsActions.renew_package, next.getStringExtra(MainActivity.TAG_Sub_Screen));
    }

    @Test
    public void signedOutThePushAsksForTheSignInFirst() throws Exception {
        // Signed out, the login screen opens with its dialog requested and carries the action in
        // its Action extra.
        Intent next = tapPush(PushNotificationsActions.payments);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity.TAG_Open_Login_Dialog, false));
        assertEquals(PushNotificationsActions.payments, next.getStringExtra(PushNotificationsActions.Action));
    }
}
