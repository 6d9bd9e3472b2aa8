/*
 * Signs in and checks the second subscription row's button: its label and the message with the
 * card's connect pass code.
 */
package com.calviza.beIN.ui.main.subscriptions;

import static com.calviza.beIN.ui.main.PaymentPageSteps.row;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.account.AccountSteps.closeMessage;
import static com.calviza.beIN.ui.main.account.AccountSteps.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connect pass: a card with a connect pass code offers the button, which shows the code. */
@RunWith(RobolectricTestRunner.class)
public class ConnectPassTest {
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    @Test
    public void theConnectPassButtonShowsTheCardsCode() throws Exception {
        MainActivity main = signIn("sara", "sara1234", null);
        // Only the second row is checked here. The message below shows CP5002 for that card.
        View button = row(main, 1).findViewById(R.id.btn);
        assertEquals("Get connect pass", text(button, R.id.btn));
        button.performClick();
        // closeMessage needs exactly this text, with the code inside it.
        closeMessage("Your connect pass code is CP5002. Use it to activate your connect pass.");
    }
}
