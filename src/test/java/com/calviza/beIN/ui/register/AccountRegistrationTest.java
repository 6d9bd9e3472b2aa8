/*
 * Drives native account registration end to end under Robolectric, against the StandIn server that
 * each test first starts and resets. Location is granted and set before the login screen is built,
 * so the registration screen can read it when it starts. Each step types into views found by id,
 * taps buttons, and reads message dialogs through RegisterSteps, whose waitFor advances the main
 * looper while requests run on other threads. Codes are read back from StandIn by receiver. A
 * second test checks the mobile step across activity recreation and the resend wait.
 */
package com.calviza.beIN.ui.register;

import static com.calviza.beIN.ui.register.RegisterSteps.codeSentTo;
import static com.calviza.beIN.ui.register.RegisterSteps.inDialog;
import static com.calviza.beIN.ui.register.RegisterSteps.message;
import static com.calviza.beIN.ui.register.RegisterSteps.nextStarted;
import static com.calviza.beIN.ui.register.RegisterSteps.pickCity;
import static com.calviza.beIN.ui.register.RegisterSteps.signInAfterRegistration;
import static com.calviza.beIN.ui.register.RegisterSteps.type;
import static com.calviza.beIN.ui.register.RegisterSteps.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.register.account.AddMobileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Native registration, on a landscape tablet as the code allows it: the login screen's
 * create-account button, the location's country, then mobile, email, personal data and login on
 * one screen, against the server stand-in; the new account signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
public class AccountRegistrationTest {

    /**
     * Runs before each test method, so both tests begin with StandIn after ensureRunning and then
     * reset, in that order.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** Location allowed and on, at Doha. */
    private static void locationInQatar() {
        // Both coarse and fine permissions are granted on the application shadow, so any
        // permission check the app makes passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The location comes from the network provider, which is enabled below before
        // simulateLocation delivers it.
        Location doha = new Location(LocationManager.NETWORK_PROVIDER);
        doha.setLatitude(25.29);
        doha.setLongitude(51.53);
        // Both the wall-clock and elapsed-realtime stamps are set to now, so the location carries
        // a current time instead of the default of zero.
        doha.setTime(System.currentTimeMillis());
        doha.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The provider is enabled first, then the location is simulated, and all of this happens
        // before any activity is built.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(doha);
    }

    @Test
    public void registerWithCodesFromTheOutboxThenSignIn() throws Exception {
        // Must come before the login activity is built, so the location is already in place when
        // registration starts.
        locationInQatar();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click only records a start request; nextStarted waits for that intent and checks its
        // class, and the activity is then built from it, so any extras the login screen added
        // reach it.
        login.findViewById(R.id.create_account_btn).performClick();
        AccountRegistrationActivity registration = Robolectric.buildActivity(AccountRegistrationActivity.class,
                nextStarted(AccountRegistrationActivity.class)).setup().get();

        // the mobile: a code by SMS after the captcha; a wrong code first
        View mobile = registration.findViewById(R.id.fragment_add_mobile);
        // Only the local number is typed; the code sent for it is later looked up under 974
        // followed by that number, 97455509999.
        type(mobile, R.id.phone_et, "55509999");
        mobile.findViewById(R.id.code_by_sms_btn).performClick();
        // The confirm button in the confirmation dialog is what asks for the SMS; message() then
        // waits for the result dialog, reads it and closes it.
        inDialog(R.id.confirm_btn).performClick();
        assertEquals(registration.getString(R.string.send_sms_with_the_code), message());
        // Types a code that cannot match: if the sent code is 000000 it types 111111, otherwise
        // 000000, so the server must reject it.
        typeCode(mobile, R.id.mobile_opt_view, "000000".equals(codeSentTo("97455509999")) ? "111111" : "000000");
        mobile.findViewById(R.id.mobile_verify_btn).performClick();
        assertEquals("The code is incorrect. Please check it and try again.", message());
        // The code StandIn recorded for the same receiver is now typed over the wrong one, one
        // digit per box.
        typeCode(mobile, R.id.mobile_opt_view, codeSentTo("97455509999"));
        mobile.findViewById(R.id.mobile_verify_btn).performClick();
        assertEquals(registration.getString(R.string.verify_code_success_msg), message());

        // the email
        View email = registration.findViewById(R.id.fragment_add_email);
        // The email follows the same pattern: confirm in the dialog, read the sent-code message,
        // then type the code recorded for the address.
        type(email, R.id.email_editText, "noor@example.com");
        email.findViewById(R.id.email_verify_btn).performClick();
        inDialog(R.id.confirmation_ok_btn).performClick();
        assertEquals(registration.getString(R.string.code_sent_to_email), message());
        typeCode(email, R.id.email_opt_view, codeSentTo("noor@example.com"));
        email.findViewById(R.id.email_verify_code_btn).performClick();
        assertEquals(registration.getString(R.string.your_email_ver_succ), message());

        // the personal data: names, address, a city of Qatar, the birth date the picker offers
        View person = registration.findViewById(R.id.fragment_personal_info);
        type(person, R.id.full_name_editText, "Noor");
        type(person, R.id.last_name_editText, "Hassan");
        type(person, R.id.address_editText, "Villa 3, Street 20");
        // The city field opens a choices dialog; pickCity(1) waits for adapter position 1 to be
        // bound, taps it and confirms.
        person.findViewById(R.id.city).performClick();
        pickCity(1);
        // The date field opens a DatePickerDialog; waitFor polls until the latest dialog is one,
        // and its positive button accepts whatever date the picker shows.
        person.findViewById(R.id.date_of_birth_editText).performClick();
        ((DatePickerDialog) RegisterSteps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                ? ShadowDialog.getLatestDialog() : null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set callback and any work it posts finish before next is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        person.findViewById(R.id.next).performClick();

        // the login of the account
        View account = registration.findViewById(R.id.fragment_finish_account);
        // The finish-account form is used only after the finish_account_disabled view has turned
        // GONE; waitFor keeps idling until it has.
        RegisterSteps.waitFor(() -> registration.findViewById(R.id.finish_account_disabled).getVisibility() == View.GONE);
        type(account, R.id.full_name_editText, "noor");
        type(account, R.id.password_editText, "Noor2024x");
        type(account, R.id.confirm_passwordeditText, "Noor2024x");
        // Terms are agreed first, then create account is tapped.
        account.findViewById(R.id.agree_terms_btn).performClick();
        account.findViewById(R.id.create_account_btn).performClick();
        // The dialog shown after creation is closed with its button; the login screen this leads
        // to is checked by signInAfterRegistration.
        inDialog(R.id.message_btn).performClick();

        signInAfterRegistration("noor", "Noor2024x");
    }

    /**
     * The mobile step: a confirmation that shows while the screen is recreated has lost its
     * listener and closes, so the next tap asks again; once the resend wait is over after the
     * SMS, a code by call may be asked for.
     */
    @Test
    public void mobileStepAfterRecreationAndCodeByCallAfterTheWait() throws Exception {
        locationInQatar();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.create_account_btn).performClick();
        // The controller is kept, not just the activity, so the same activity can be recreated
        // below.
        ActivityController<AccountRegistrationActivity> controller = Robolectric.buildActivity(
                AccountRegistrationActivity.class, nextStarted(AccountRegistrationActivity.class)).setup();
        type(controller.get().findViewById(R.id.fragment_add_mobile), R.id.phone_et, "55509999");
        // This view lookup goes through the activity and finds the mobile fragment's button before
        // recreation.
        controller.get().findViewById(R.id.code_by_sms_btn).performClick();
        // Only waits until the confirmation shows; it is not tapped, so it is still open when
        // recreate runs.
        inDialog(R.id.confirm_btn);
        // recreate destroys the activity and builds a new one with the saved state, as a
        // configuration change would.
        controller.recreate();
        // Idling lets the restored fragments finish attaching before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AccountRegistrationActivity registration = controller.get();
        AddMobileFragment addMobile = (AddMobileFragment) registration.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_add_mobile);
        // A null lookup under the tag ds in the new fragment's child manager shows that the
        // confirmation did not come back after recreation.
        assertNull(addMobile.getChildFragmentManager().findFragmentByTag("ds"));

        // The recreated fragment has new views, so the number is typed again into them; views
        // found before recreate belong to the old activity.
        View mobile = addMobile.requireView();
        type(mobile, R.id.phone_et, "55509999");
        mobile.findViewById(R.id.code_by_sms_btn).performClick();
        inDialog(R.id.confirm_btn).performClick();
        assertEquals(registration.getString(R.string.send_sms_with_the_code), message());
        // Advances the main looper's clock by 31 seconds at once, without real waiting, so delayed
        // work posted after the SMS runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Asserted before the tap, so a failure points at the still-disabled button rather than at
        // a later message timeout.
        assertTrue(mobile.findViewById(R.id.code_by_call_btn).isEnabled());
        mobile.findViewById(R.id.code_by_call_btn).performClick();
        assertEquals(registration.getString(R.string.mobile__call_success_1), message());
    }
}
