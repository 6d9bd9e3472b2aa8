/*
 * Robolectric tests drive a wallet transfer from the account screen. transferForm signs in and
 * fills in the recipient, its confirmation and the message; the amount comes from the list or from
 * TransferAmountDialog, and the verify button leads to TransferVerificationFragment. On that
 * screen the mobile, email and smart card checks each send a code that StandIn records, and the
 * test reads it back with lastCodeSentTo and types it in. After the last check, a confirmation
 * dialog performs the transfer, and the account screens of both sender and recipient are checked
 * for balance and history. StandIn is reset before each test so that balances and codes start the
 * same.
 */
package com.calviza.beIN.ui.main.wallet;

import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static com.calviza.beIN.ui.main.account.AccountSteps.closeMessage;
import static com.calviza.beIN.ui.main.account.AccountSteps.loaded;
import static com.calviza.beIN.ui.main.account.AccountSteps.openAccount;
import static com.calviza.beIN.ui.main.account.AccountSteps.showing;
import static com.calviza.beIN.ui.main.account.AccountSteps.text;
import static com.calviza.beIN.ui.main.account.AccountSteps.type;
import static com.calviza.beIN.ui.main.account.AccountSteps.typeCode;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.util.LocalStorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Wallet transfer from the account screen: the form, the verification by mobile, email
 * and smartcard codes, the confirmation, the transfer and the history of both accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTransferTest {
    private MainActivity main;

    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /** Signs sara in, opens the transfer form from the account screen and fills it in. */
    private View transferForm(String to, String message) throws InterruptedException {
        main = signIn("sara", "sara1234", null);
        // the verification offers the smartcards that the subscriptions tab stored
        waitFor(() -> LocalStorageManager.getInstance().getUserSubscriptions(main).size() == 2);
        View form = openForm();
        type(form, R.id.username, to);
        // The same username goes into both fields so that the confirmation matches.
        type(form, R.id.confirm_username, to);
        type(form, R.id.message_200_, message);
        return form;
    }

    private View openForm() throws InterruptedException {
        openAccount(main).requireView().findViewById(R.id.wallet_transfer_btn).performClick();
        return showing(main, WalletTransferFragment.class).requireView();
    }

    /** The other amount: typed into the amount dialog. */
    private void otherAmount(View form, String amount) throws InterruptedException {
        // Position 3 of the amount list opens the dialog for a typed amount, and that row then
        // shows the typed value.
        item(form.findViewById(R.id.amount_list), 3).performClick();
        View dialog = showing(main, TransferAmountDialog.class).requireView();
        type(dialog, R.id.amount_editText, amount);
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    private View sendPhoneCode(View form) throws InterruptedException {
        form.findViewById(R.id.verify_btn).performClick();
        View verification = showing(main, TransferVerificationFragment.class).requireView();
        // The send button is pressed only after the signed-in user's number has filled in.
        waitFor(() -> text(verification, R.id.etPhoneNo).equals("97455501234"));
        verification.findViewById(R.id.bnSendPhoneCode).performClick();
        closeMessage("A verification code has been sent to your mobile number.");
        return verification;
    }

    @Test
    public void aTransferMovesTheAmountToOmarWithHistoryOnBoth() throws Exception {
        View form = transferForm("omar", "Happy birthday");
        item(form.findViewById(R.id.amount_list), 0).performClick(); // 50
        View verification = sendPhoneCode(form);
        // The checks run in this order: mobile, then email, then smart card. Each one is confirmed
        // by its message before the next starts, and the confirmation dialog appears only after
        // the last.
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
        showing(main, WalletConfirmationDialog.class).requireView().findViewById(R.id.confirmation_ok_btn).performClick();
        closeMessage("The amount has been transferred.");

        View account = loaded(main).requireView();
        // The sender's balance and history are read after the transfer, and the single history
        // entry holds the 50 sent together with its message.
        assertEquals("$100.00", text(account, R.id.wallet_txt));
        RecyclerView history = account.findViewById(R.id.transfer_history_recycler_view);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
        assertEquals("Omar Haddad", text(item(history, 0), R.id.name_value));
        assertEquals("$50.00", text(item(history, 0), R.id.amount_value));
        assertEquals("Happy birthday", text(item(history, 0), R.id.vh_message_value));

        // Signing the recipient in on a new activity checks the receiving side: its balance, plus
        // one history entry that names the sender and the sender's username.
        View omars = openAccount(signIn("omar", "omar1234", null)).requireView();
        assertEquals("$70.00", text(omars, R.id.wallet_txt));
        RecyclerView received = omars.findViewById(R.id.transfer_history_recycler_view);
        waitFor(() -> received.getAdapter() != null && received.getAdapter().getItemCount() == 1);
        assertEquals("Sara Khalil", text(item(received, 0), R.id.name_value));
        assertEquals("sara", text(item(received, 0), R.id.username_value));
    }

    @Test
    public void anAmountAboveTheBalanceShowsItsMessage() throws Exception {
        View form = transferForm("omar", "Rent");
        otherAmount(form, "500");
        // The typed 500 shows in row 3, but verify answers with the balance message because 500 is
        // more than the wallet holds.
        assertEquals("500", text(item(form.findViewById(R.id.amount_list), 3), R.id.top_up_value));
        form.findViewById(R.id.verify_btn).performClick();
        closeMessage("The amount is more than your wallet balance.");
    }

    @Test
    public void aWrongCodeShowsItsMessage() throws Exception {
        View form = transferForm("omar", "Rent");
        otherAmount(form, "120");
        View verification = sendPhoneCode(form);
        String code = StandIn.lastCodeSentTo("97455501234");
        // The wrong code is chosen to differ from the one sent: 000000, or 111111 when the real
        // code is 000000.
        typeCode(verification.findViewById(R.id.phone_number_opt_view), code.equals("000000") ? "111111" : "000000");
        closeMessage("The code is incorrect. Please check it and try again.");
        // After a wrong code, the verified mark stays hidden.
        assertEquals(View.GONE, verification.findViewById(R.id.number_verified_image).getVisibility());
    }

    @Test
    public void aCustomerWithoutSmartcardsReachesTheVerification() throws Exception {
        // This user has no smartcards, so the subscriptions are not awaited, and the verification
        // is expected to open with the phone number filled in and the smart card field empty.
        main = signIn("omar", "omar1234", null);
        View form = openForm();
        type(form, R.id.username, "sara");
        type(form, R.id.confirm_username, "sara");
        type(form, R.id.message_200_, "Thanks");
        otherAmount(form, "10");
        form.findViewById(R.id.verify_btn).performClick();
        View verification = showing(main, TransferVerificationFragment.class).requireView();
        waitFor(() -> text(verification, R.id.etPhoneNo).equals("971555012345"));
        assertEquals("", text(verification, R.id.etSmartCardNo));
    }
}
