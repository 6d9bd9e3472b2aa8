/*
 * Exercises smartcard validation against StandIn along three paths: a guest creates an account for
 * an unlinked card and signs in; a guest meets the messages for an empty number, a linked card, a
 * wrong code and a mismatched mobile; and a signed-in user adds a card from the subscriptions
 * screen. Each path reaches the card screen by confirming the choice dialog, which starts
 * ValidateSmartCardActivity. validateCard then verifies the card with the code StandIn recorded
 * for its number and returns the mobile step's view. RegisterSteps does the waiting, typing and
 * message reading.
 */
package com.calviza.beIN.ui.register;

import static com.calviza.beIN.ui.register.RegisterSteps.codeSentTo;
import static com.calviza.beIN.ui.register.RegisterSteps.inDialog;
import static com.calviza.beIN.ui.register.RegisterSteps.message;
import static com.calviza.beIN.ui.register.RegisterSteps.nextStarted;
import static com.calviza.beIN.ui.register.RegisterSteps.pickCity;
import static com.calviza.beIN.ui.register.RegisterSteps.shown;
import static com.calviza.beIN.ui.register.RegisterSteps.signInAfterRegistration;
import static com.calviza.beIN.ui.register.RegisterSteps.type;
import static com.calviza.beIN.ui.register.RegisterSteps.typeCode;
import static com.calviza.beIN.ui.register.RegisterSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.login.SignInDialogFragment;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.register.samrtcard.AccountCreationFragment;
import com.calviza.beIN.ui.register.samrtcard.ValidateEmailFragment;
import com.calviza.beIN.ui.register.samrtcard.ValidateMobileFragment;
import com.calviza.beIN.ui.register.samrtcard.ValidateSmartCardFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Validate a smartcard against the server stand-in: a guest creates an account for one
 * of its unlinked cards (from the login screen's create-account button); a signed-in user adds
 * one to the account (from the subscriptions' add button).
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateSmartCardTest {

    /**
     * Every test gets StandIn through ensureRunning and then reset, so the cards and accounts used
     * below are in the state reset leaves.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** The smartcard screen that the choice's "with my smart card" opens. */
    private static ValidateSmartCardActivity withMySmartCard() throws InterruptedException {
        // The ok button of the confirmation dialog is the choice that leads to the card screen;
        // its intent is waited for and checked, and the activity is built from it with its extras.
        inDialog(R.id.confirmation_ok_btn).performClick();
        // Built from the started intent rather than a fresh one, so whatever the caller passed,
        // guest or signed in, reaches the card screen.
        return Robolectric.buildActivity(ValidateSmartCardActivity.class, nextStarted(ValidateSmartCardActivity.class)).setup().get();
    }

    /** Types the number, asks for the code and types the one its receiver shows: the mobile step. */
    private static View validateCard(ValidateSmartCardActivity screen, String number) throws InterruptedException {
        // shown waits until the fragment is added and has a view, so requireView cannot throw
        // here.
        View card = shown(screen, ValidateSmartCardFragment.class).requireView();
        // The card number goes into the field whose id is full_name_editText.
        type(card, R.id.full_name_editText, number);
        card.findViewById(R.id.verify_smart_card_btn).performClick();
        assertEquals(screen.getString(R.string.smart_card_code_was_sent), message());
        // The code is looked up by the card number itself, the receiver key under which StandIn
        // records card codes.
        typeCode(card, R.id.smart_card_opt_view, codeSentTo(number));
        card.findViewById(R.id.smart_card_verify_btn).performClick();
        assertEquals(screen.getString(R.string.smart_verified), message());
        // Waiting for the mobile fragment's view also proves that the card step passed.
        return shown(screen, ValidateMobileFragment.class).requireView();
    }

    @Test
    public void aGuestCreatesAnAccountForTheCardThenSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.create_account_btn).performClick();
        ValidateSmartCardActivity screen = withMySmartCard();

        // 7511223344 is a card that the verify call accepts for a new account, unlike 7512345678
        // in the next test.
        View mobile = validateCard(screen, "7511223344");
        // The number registered for the card comes masked, keeping only its first two and last two
        // digits.
        assertEquals("55****88", ((EditText) mobile.findViewById(R.id.phone_et)).getText().toString());
        // The full number that fits the mask 55****88; its SMS tap is followed by no confirmation
        // or message in this path.
        type(mobile, R.id.phone_et, "55507788");
        mobile.findViewById(R.id.code_by_sms_btn).performClick();

        // Waiting for the email fragment also proves that the mobile number was accepted.
        View email = shown(screen, ValidateEmailFragment.class).requireView();
        type(email, R.id.email_editText, "layla@example.com");
        email.findViewById(R.id.email_verify_btn).performClick();

        // Email verification gives no message here; the account form is simply waited for.
        View account = shown(screen, AccountCreationFragment.class).requireView();
        type(account, R.id.full_name_editText, "layla");
        type(account, R.id.password_editText, "Layla2024");
        type(account, R.id.confirm_passwordeditText, "Layla2024");
        // the city field opens its list once the card's cities have come
        waitFor(() -> {
            // The tap is repeated on every poll until the list dialog appears;
            // executePendingTransactions makes a dialog added by the tap findable under the tag d
            // at once.
            account.findViewById(R.id.city).performClick();
            screen.getSupportFragmentManager().executePendingTransactions();
            return screen.getSupportFragmentManager().findFragmentByTag("d");
        });
        // Position 0 is the first city in the list.
        pickCity(0);
        account.findViewById(R.id.agree_terms_btn).performClick();
        account.findViewById(R.id.create_account_btn).performClick();
        // Closes the dialog shown after creation; signInAfterRegistration then checks the login
        // screen it leads to.
        inDialog(R.id.message_btn).performClick();

        signInAfterRegistration("layla", "Layla2024");
    }

    @Test
    public void aWrongCodeAndAnotherMobileNumberShowTheirMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.create_account_btn).performClick();
        ValidateSmartCardActivity screen = withMySmartCard();
        View card = shown(screen, ValidateSmartCardFragment.class).requireView();

        // With the number left empty, verify must show the empty-card message.
        card.findViewById(R.id.verify_smart_card_btn).performClick();
        assertEquals(screen.getString(R.string.empty_your_smartcard), message());
        type(card, R.id.full_name_editText, "7512345678");
        card.findViewById(R.id.verify_smart_card_btn).performClick();
        // 7512345678 is already linked in StandIn's data, so verify is refused with this message.
        assertEquals("This smart card is already linked to an account. Sign in with it to manage the card.", message());

        type(card, R.id.full_name_editText, "7511223344");
        card.findViewById(R.id.verify_smart_card_btn).performClick();
        // The sent-code message is only closed here; its text is checked in the guest test.
        message();
        String code = codeSentTo("7511223344");
        // 111111 if the real code is 000000, else 000000, so the typed code never matches.
        typeCode(card, R.id.smart_card_opt_view, code.equals("000000") ? "111111" : "000000");
        card.findViewById(R.id.smart_card_verify_btn).performClick();
        assertEquals("The code is incorrect. Please check it and try again.", message());
        // The right code is typed over the wrong one in the same boxes.
        typeCode(card, R.id.smart_card_opt_view, code);
        card.findViewById(R.id.smart_card_verify_btn).performClick();
        message();

        View mobile = shown(screen, ValidateMobileFragment.class).requireView();
        // 55507700 does not end in 88, so it differs from the masked number shown for this card
        // and the SMS request is refused.
        type(mobile, R.id.phone_et, "55507700");
        mobile.findViewById(R.id.code_by_sms_btn).performClick();
        assertEquals("This mobile number is not the one registered for this smart card.", message());
    }

    @Test
    public void aSignedInUserAddsTheCardToTheSubscriptions() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // login_btn opens the sign-in dialog on the same login activity, so shown can find it
        // there.
        login.findViewById(R.id.login_btn).performClick();
        View signIn = shown(login, SignInDialogFragment.class).requireView();
        type(signIn, R.id.username_editText, "omar");
        type(signIn, R.id.password_editText, "omar1234");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        // The main screen is built from the intent that signing in started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        View subscriptions = shown(main, SubscriptionsFragment.class).requireView();
        // The add button in the subscriptions list becomes visible once they have loaded; the tap
        // below goes to add_btn.
        waitFor(() -> subscriptions.findViewById(R.id.add_sub_btn).getVisibility() == View.VISIBLE);

        subscriptions.findViewById(R.id.add_btn).performClick();
        ValidateSmartCardActivity screen = withMySmartCard();
        View mobile = validateCard(screen, "7566778899");
        type(mobile, R.id.phone_et, "555067890");
        mobile.findViewById(R.id.code_by_sms_btn).performClick();
        // For a signed-in user the mobile step ends with the manage-subscriptions message and not
        // with the email step.
        assertEquals(screen.getString(R.string.manage_subs_msg), message());

        // The next started activity must be MainActivity; a fresh one is built from that intent.
        MainActivity back = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        RecyclerView list = shown(back, SubscriptionsFragment.class).requireView().findViewById(R.id.recycler_view);
        // Its subscriptions list must come to hold exactly one item, the card just added.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
