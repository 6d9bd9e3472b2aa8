/*
 * Exercises the auto renewal mark and the signal button on the subscription rows, signed in during
 * setup. Turning renewal on is a tap on the row's mark. Turning it off opens the renewal
 * verification screen, where a code is sent to each of three targets and typed back in that order
 * before the update message shows. The codes typed come from StandIn.lastCodeSentTo, so the tests
 * never hard-code them. The signal test compares the list before and after reloading it from the
 * Subscriptions tab.
 */
package com.calviza.beIN.ui.main.subscriptions;

import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static com.calviza.beIN.ui.main.account.AccountSteps.closeMessage;
import static com.calviza.beIN.ui.main.account.AccountSteps.showing;
import static com.calviza.beIN.ui.main.account.AccountSteps.text;
import static com.calviza.beIN.ui.main.account.AccountSteps.typeCode;
import static com.calviza.beIN.ui.main.subscriptions.ActionSteps.inRow;
import static com.calviza.beIN.ui.main.subscriptions.ActionSteps.loadedRows;
import static com.calviza.beIN.ui.main.subscriptions.ActionSteps.rowView;
import static com.calviza.beIN.ui.main.subscriptions.ActionSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.verification_renewal.VerificationRenewalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The subscription rows' auto renewal (on from the list, off after the codes of the renewal
 * verification) and signal activation, signed in as sara: smart card 7512345678
 * renews automatically and has its signal off, 7598765432 does not renew automatically.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRenewAndSignalTest {
    private MainActivity main;

    @Before
    public void standIn() throws InterruptedException {
        StandIn.ensureRunning();
        StandIn.reset();
        // Every test starts signed in, with the subscription rows loading in main.
        main = signIn("sara", "sara1234", null);
    }

    /** Whether the row of smart card n shows auto renewal on; null while it does not show. */
    private Boolean autoRenewShown(int n) {
        // rowView returns null until the list holds its two rows and the row is bound. The null
        // passes through, so waitFor keeps polling.
        ImageView mark = (ImageView) rowView(main, n, R.id.img);
        // The mark counts as on when its drawable was created from checked_ic. Any other drawable
        // counts as off.
        return mark == null ? null : shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.checked_ic;
    }

    /** The row's auto renewal mark, then the renewal verification it opens. */
    private View verification(int n) throws InterruptedException {
        inRow(main, n, R.id.img).performClick();
        View verification = showing(main, VerificationRenewalFragment.class).requireView();
        // Waits until the phone field holds the account's mobile number, a sign that the
        // verification screen has loaded the account's data.
        waitFor(() -> text(verification, R.id.etPhoneNo).equals("97455501234"));
        return verification;
    }

    @Test
    public void autoRenewalTurnsOnFromTheList() throws Exception {
        // First waits for the row to show, then asserts its mark is off. The && only reads the
        // mark after waitFor has returned true.
        assertFalse(waitFor(() -> autoRenewShown(1) != null) && autoRenewShown(1));
        inRow(main, 1, R.id.img).performClick();
        closeMessage("Auto renewal has been updated.");
        // Waits until the reloaded mark reads on. Null or false keeps the wait going.
        waitFor(() -> autoRenewShown(1));
    }

    @Test
    public void autoRenewalTurnsOffWithTheCodesSentToTheMobileEmailAndSmartCard() throws Exception {
        // The first card's mark must start on before it can be turned off.
        assertTrue(waitFor(() -> autoRenewShown(0) != null) && autoRenewShown(0));
        View verification = verification(0);
        assertEquals("7512345678", text(verification, R.id.etSmartCardNo));
        verification.findViewById(R.id.bnSendPhoneCode).performClick();
        closeMessage("A verification code has been sent to your mobile number.");
        // The code typed is the last one StandIn recorded for that number, so the test never
        // depends on the code's value.
        typeCode(verification.findViewById(R.id.phone_number_opt_view), StandIn.lastCodeSentTo("97455501234"));
        closeMessage("Your mobile number has been verified.");
        verification.findViewById(R.id.bnSendEmailCode).performClick();
        closeMessage("A verification code has been sent to your email.");
        typeCode(verification.findViewById(R.id.email_opt_view), StandIn.lastCodeSentTo("sara@example.com"));
        closeMessage("Your email address has been verified.");
        verification.findViewById(R.id.verify_smart_card_btn).performClick();
        closeMessage("A verification code has been sent to your receiver screen.");
        typeCode(verification.findViewById(R.id.smart_card_opt_view), StandIn.lastCodeSentTo("7512345678"));
        closeMessage("Your smart card has been verified.");
        // The update message follows straight after the smart card message. The change happens
        // only once all three verifications are done.
        closeMessage("Auto renewal has been updated.");

        // The ternary turns false into null, and the only value that ends the wait is an explicit
        // FALSE. A row not yet shown also gives null and keeps the wait going.
        waitFor(() -> Boolean.FALSE.equals(autoRenewShown(0)) ? true : null);
    }

    @Test
    public void aWrongCodeShowsItsMessage() throws Exception {
        View verification = verification(0);
        verification.findViewById(R.id.bnSendPhoneCode).performClick();
        closeMessage("A verification code has been sent to your mobile number.");
        String code = StandIn.lastCodeSentTo("97455501234");
        // Sends any code other than the real one: 111111 if the real code is 000000, otherwise
        // 000000.
        typeCode(verification.findViewById(R.id.phone_number_opt_view), code.equals("000000") ? "111111" : "000000");
        closeMessage("The code is incorrect. Please check it and try again.");
        // After a wrong code the verified tick next to the number stays hidden.
        assertEquals(View.GONE, verification.findViewById(R.id.number_verified_image).getVisibility());
    }

    @Test
    public void theSignalIsActivatedAndItsButtonGoes() throws Exception {
        // The list's current instance is kept so the reload below can be told apart from it.
        RecyclerView before = rows(main);
        RecyclerView subItems = (RecyclerView) inRow(main, 0, R.id.sub_items_list);
        // Fourteen sub items before the activation.
        assertEquals(14, subItems.getAdapter().getItemCount());
        View button = inRow(main, 0, R.id.btn);
        assertEquals("Activate signal", text(button, R.id.btn));
        button.performClick();
        closeMessage("The activation signal has been sent to your receiver.");

        // the list again, from the Subscriptions tab: the row has no signal button now
        main.findViewById(R.id.subscribe_btn).performClick();
        // Waits for a different RecyclerView instance with two rows, proving the tab really
        // reloaded the list.
        waitFor(() -> loadedRows(main) != null && loadedRows(main) != before);
        RecyclerView reloaded = (RecyclerView) inRow(main, 0, R.id.sub_items_list);
        // One sub item fewer once the signal is active.
        assertEquals(13, reloaded.getAdapter().getItemCount());
        // The first row no longer has a btn view at all, which is why the result is null rather
        // than hidden.
        assertNull(item(rows(main), 0).findViewById(R.id.btn));
    }
}
