/*
 * Drives SubscriptionActivity from the package choice to the payment result, for a guest and for
 * signed-in users, against StandIn. confirmTheSummary fixes one path through packages, add-ons,
 * devices, services and plan. After it a guest verifies a mobile and fills personal data, a
 * signed-in user gives delivery or ID documents, and confirmPayment opens the payment page in a
 * WebViewFragment. loadPage acts as the browser: it fetches the page URL and hands the title to
 * the page's script interface, which leads the app to show the result. shown, waitFor, item and
 * signIn come from the main package's Steps, and the TemporaryFolder rule holds the ID pictures.
 */
package com.calviza.beIN.ui.subscribe;

import static com.calviza.beIN.ui.main.PaymentPageSteps.DECLINED;
import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.dialogs.DatePickerFragment;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.dialogs.choices.ChoicesDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.documents.UpdatePersonalInfoFragment;
import com.calviza.beIN.ui.main.payments.PaymentsFragment;
import com.calviza.beIN.ui.register.samrtcard.ValidateConfirmationDialog;
import com.calviza.beIN.ui.subscribe.addons.AddOnsFragment;
import com.calviza.beIN.ui.subscribe.country.city.SelectCityDialog;
import com.calviza.beIN.ui.subscribe.delivery.DeliveryDetailsFragment;
import com.calviza.beIN.ui.subscribe.devices.DeviceFragment;
import com.calviza.beIN.ui.subscribe.documents.DocumentVerificationFragment;
import com.calviza.beIN.ui.subscribe.documents.ReviewedDocumentDialog;
import com.calviza.beIN.ui.subscribe.packages.PackagesFragment;
import com.calviza.beIN.ui.subscribe.payments.PaymentMethodFragment;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.ui.subscribe.plan.PaymentPlanFragment;
import com.calviza.beIN.ui.subscribe.prosonal.PersonalInformationFragment;
import com.calviza.beIN.ui.subscribe.services.ServicesFragment;
import com.calviza.beIN.ui.subscribe.summary.SummaryFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Buying a subscription after the summary: personal information with a mobile code, delivery,
 * ID documents, payment method and the payment page that the stand-in's billing answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * JUnit creates a new folder for each test and deletes it afterwards; it holds the picture
     * files given to the app.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every test starts from StandIn after ensureRunning and reset.
     */
    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    /**
     * requireView throws if the fragment has no view, so callers first wait with shown.
     */
    private static View view(Fragment screen, int id) {
        return screen.requireView().findViewById(id);
    }

    private static void type(Fragment screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    /**
     * Waits until the list has an adapter with more than n items, so row n exists; item returns
     * that row's view and its child viewId is clicked. For n = 1 the list needs at least two
     * items.
     */
    private static void tapItem(Fragment screen, int listId, int n, int viewId) throws InterruptedException {
        RecyclerView list = (RecyclerView) view(screen, listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > n);
        item(list, n).findViewById(viewId).performClick();
    }

    /** The message shown (its text), closed with its button. */
    private static String closeMessage(FragmentActivity activity) throws InterruptedException {
        // shown waits for the MessageDialog fragment; its text is read before its button closes
        // it.
        MessageDialog dialog = shown(activity, MessageDialog.class);
        String text = ((TextView) view(dialog, R.id.message_text)).getText().toString();
        view(dialog, R.id.message_btn).performClick();
        // Waiting until the dialog is removed keeps the next closeMessage from finding this old
        // one.
        waitFor(() -> !dialog.isAdded());
        return text;
    }

    private static SubscriptionActivity guestInQatar() {
        // A guest's country is built by hand and passed in the intent under ARG_Country; its phone
        // code matches the 974 prefix that codeTyped uses to look up sent codes.
        CountryLookupItem qatar = new CountryLookupItem();
        qatar.setId("1");
        qatar.setName("Qatar");
        qatar.setPhoneCode("+974");
        qatar.setISO2("QA");
        qatar.setIsDirectSaleAllowed("true");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class)
                .putExtra(SubscriptionActivity.ARG_Country, qatar);
        return Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
    }

    /** Signed in, the subscriptions' way to buy (for the account's country). */
    private static SubscriptionActivity signedIn(String username, String password) throws InterruptedException {
        // The third argument of signIn is null here; goToBuySubscription builds from the main
        // activity the intent that opens the purchase.
        MainActivity main = signIn(username, password, null);
        return Robolectric.buildActivity(SubscriptionActivity.class, PushNotificationsActions.goToBuySubscription(main)).setup().get();
    }

    /** Sports Max, Movies Extra, the 4K receiver, the service at that row and a month paid now; then the summary's confirm. */
    private static void confirmTheSummary(SubscriptionActivity activity, int serviceRow) throws InterruptedException {
        PackagesFragment packages = shown(activity, PackagesFragment.class);
        // Row 0 of each list is tapped on its header, the first package here.
        tapItem(packages, R.id.packages_list, 0, R.id.header_container);
        view(packages, R.id.next).performClick();
        AddOnsFragment addOns = shown(activity, AddOnsFragment.class);
        tapItem(addOns, R.id.add_ons_list, 0, R.id.header_container);
        view(addOns, R.id.next).performClick();
        DeviceFragment devices = shown(activity, DeviceFragment.class);
        // Devices are chosen with their select button; row 1 is the second device.
        tapItem(devices, R.id.devices_list, 1, R.id.select_btn);
        view(devices, R.id.next).performClick();
        ServicesFragment services = shown(activity, ServicesFragment.class);
        // serviceRow is the only varying part: 0 for guests and the paid purchase, 1 where
        // delivery or documents follow the summary.
        tapItem(services, R.id.services_list_recyclerView, serviceRow, R.id.header_container);
        view(services, R.id.next).performClick();
        PaymentPlanFragment plans = shown(activity, PaymentPlanFragment.class);
        // Plan row 1 is the second plan.
        tapItem(plans, R.id.plans_list_recycler_view, 1, R.id.header_container);
        view(plans, R.id.next).performClick();
        // Confirming the summary leads to whichever step comes next for this user.
        view(shown(activity, SummaryFragment.class), R.id.confirm_btn).performClick();
    }

    /** A guest's mobile: a code by SMS (after the number's confirmation) or by call, then that code typed. */
    private static PersonalInformationFragment codeTyped(SubscriptionActivity activity, String mobile, boolean sms, String code)
            throws InterruptedException {
        PersonalInformationFragment info = shown(activity, PersonalInformationFragment.class);
        type(info, R.id.phone_et, mobile);
        // The SMS path goes through a ValidateConfirmationDialog first; the call path has no
        // confirmation step here.
        if (sms) {
            view(info, R.id.code_by_sms_btn).performClick();
            view(shown(activity, ValidateConfirmationDialog.class), R.id.confirm_btn).performClick();
        } else {
            view(info, R.id.code_by_call_btn).performClick();
        }
        // Both paths end in a message, which is closed before the code is typed.
        closeMessage(activity);
        // Without a given code, the one StandIn recorded for 974 plus the local number is used, so
        // 55501111 is looked up as 97455501111; a given code such as 000000 is typed as is.
        String sent = code != null ? code : StandIn.lastCodeSentTo("974" + mobile);
        ViewGroup boxes = (ViewGroup) view(info, R.id.opt_view);
        // Box i gets character i of the code, one digit per box.
        for (int i = 0; i < boxes.getChildCount(); i++) ((EditText) boxes.getChildAt(i)).setText(sent.substring(i, i + 1));
        view(info, R.id.verify_btn).performClick();
        return info;
    }

    private static void pickCity(FragmentActivity activity, Fragment screen, int n) throws InterruptedException {
        // The city field opens a SelectCityDialog, which shown waits for.
        view(screen, R.id.city_editText).performClick();
        SelectCityDialog cities = shown(activity, SelectCityDialog.class);
        // Rows are tapped on their root view, with n counted from 0.
        tapItem(cities, R.id.choices, n, R.id.root);
        view(cities, R.id.confirm_btn).performClick();
    }

    /** The browser's part: the page's title, as the loaded page hands it to its script interface. */
    private static void loadPage(WebViewFragment page) throws Exception {
        String html;
        // The page is fetched directly from the URL the fragment holds, outside the WebView.
        try (InputStream in = new URL(page.getUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The match is non-greedy, so it captures only the first title's text; the assert fails
        // the test if there is none.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        assertTrue(title.find());
        // The object the fragment registered under the name HTMLOUT; getDeclaredMethod finds
        // processTitle whatever its access, and setAccessible lets it be called from here.
        Object script = shadowOf((WebView) view(page, R.id.web_view)).getJavascriptInterface("HTMLOUT");
        Method processTitle = script.getClass().getDeclaredMethod("processTitle", String.class);
        processTitle.setAccessible(true);
        // The title is passed in as a loaded page would pass it, and the app shows its result from
        // it.
        processTitle.invoke(script, title.group(1));
    }

    private static WebViewFragment confirmPayment(SubscriptionActivity activity) throws InterruptedException {
        // next on the payment method screen opens the payment page.
        view(shown(activity, PaymentMethodFragment.class), R.id.next).performClick();
        WebViewFragment page = shown(activity, WebViewFragment.class);
        // The page must be in PaymentMethod mode before it is loaded.
        assertEquals(WebViewFragment.Screen.PaymentMethod, page.getScreen());
        return page;
    }

    @Test
    public void aGuestBuysWithTheCodeFromTheOutboxAndThePageDeclines() throws Exception {
        SubscriptionActivity activity = guestInQatar();
        confirmTheSummary(activity, 0);
        // SMS path, with the code read from StandIn.
        PersonalInformationFragment info = codeTyped(activity, "55501111", true, null);
        assertEquals("The code has been verified.", closeMessage(activity));
        type(info, R.id.f_name_editText, "Mona");
        type(info, R.id.l_name_editText, "Saleh");
        type(info, R.id.address_editText, "Villa 5");
        pickCity(activity, info, 0);
        view(info, R.id.agree_terms_btn).performClick();
        view(info, R.id.next).performClick();

        // The page answers with the DECLINED text, after which the payment method step must show
        // again.
        loadPage(confirmPayment(activity));
        assertEquals(DECLINED, closeMessage(activity));
        shown(activity, PaymentMethodFragment.class);
    }

    @Test
    public void aWrongCodeShowsItsMessage() throws Exception {
        SubscriptionActivity activity = guestInQatar();
        confirmTheSummary(activity, 0);
        // Call path, with 000000 typed without looking up the sent code.
        PersonalInformationFragment info = codeTyped(activity, "55503333", false, "000000");
        assertEquals("The code is incorrect. Please check it and try again.", closeMessage(activity));
        // After a failed code check the user info part stays hidden.
        assertEquals(View.GONE, view(info, R.id.user_info_container).getVisibility());
    }

    @Test
    public void anEmptyRequiredFieldShowsItsMessage() throws Exception {
        SubscriptionActivity activity = guestInQatar();
        confirmTheSummary(activity, 0);
        PersonalInformationFragment info = codeTyped(activity, "55504444", false, null);
        // The success message is closed unread; the last name is then left empty.
        closeMessage(activity);
        type(info, R.id.f_name_editText, "Mona");
        type(info, R.id.address_editText, "Villa 5");
        view(info, R.id.next).performClick();
        assertEquals("Please enter your last name.", closeMessage(activity));
        // The fragment is still resumed, so the message kept the user on this step.
        assertTrue(info.isResumed());
    }

    @Test
    public void aSignedInUserWithVerifiedDocumentsGivesTheDeliveryAndIsDeclined() throws Exception {
        SubscriptionActivity activity = signedIn("sara", "sara1234");
        confirmTheSummary(activity, 1);
        DeliveryDetailsFragment delivery = shown(activity, DeliveryDetailsFragment.class);
        // A signed-in user goes from the summary straight to delivery, with no mobile step, and
        // picks the second city.
        pickCity(activity, delivery, 1);
        type(delivery, R.id.address, "Building 12, Street 340");
        view(delivery, R.id.next).performClick();
        loadPage(confirmPayment(activity));
        assertEquals(DECLINED, closeMessage(activity));
        shown(activity, PaymentMethodFragment.class);
    }

    @Test
    public void oncePaidThePaymentIsInTheAccountsPayments() throws Exception {
        // StandIn is set to report the payment as paid.
        StandIn.paid(true);
        MainActivity main = signIn("sara", "sara1234", null);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class,
                PushNotificationsActions.goToBuySubscription(main)).setup().get();
        confirmTheSummary(activity, 0);
        loadPage(confirmPayment(activity));
        // add-on 10 + receiver 50 + installation 20 + a month of 40
        assertEquals("Your payment of 120 has been received. You can see it in your payments and orders.", closeMessage(activity));
        // After the paid message the purchase activity is finishing.
        assertTrue(activity.isFinishing());

        // The payments screen is opened from the same main activity that started the purchase.
        main.findViewById(R.id.payment_btn).performClick();
        RecyclerView list = (RecyclerView) view(shown(main, PaymentsFragment.class), R.id.recycler_view);
        // The list must reach exactly nine payments; the new one is at position 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9);
        View first = item(list, 0);
        assertEquals("Sports Max, 1 month", ((TextView) first.findViewById(R.id.ordr_product_txt)).getText().toString());
        // The total of 120 is shown with a dollar sign and two decimals.
        assertEquals("$120.00", ((TextView) first.findViewById(R.id.amount_txt)).getText().toString());
    }

    /** A picture file of that size, as a phone's gallery holds. */
    private File picture(String name, int width, int height, int color) throws Exception {
        // newFile creates the file in the rule's folder and fails if the name is already used.
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filled with one colour, so pictures of the same size differ only by colour.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the upload button; the system's chooser answers with that file. */
    private static void upload(FragmentActivity activity, Fragment screen, int button, File file) {
        // The button must start an activity for result; the chooser intent is taken from the
        // shadow and must be ACTION_GET_CONTENT.
        view(screen, button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // The result is delivered as RESULT_OK with the file's file Uri as data, the shape a
        // gallery pick returns.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void choose(FragmentActivity activity, Fragment screen, int button, int n) throws InterruptedException {
        view(screen, button).performClick();
        // The button opens a ChoicesDialog; row n is tapped and then confirmed.
        ChoicesDialog choices = shown(activity, ChoicesDialog.class);
        tapItem(choices, R.id.choices, n, R.id.root);
        view(choices, R.id.confirm_btn).performClick();
    }

    private static void pickDate(FragmentActivity activity, Fragment screen, int field) throws InterruptedException {
        view(screen, field).performClick();
        // The DatePickerFragment is found in the activity's manager under the tag d, and its
        // dialog must be showing before the positive button is tapped.
        DialogFragment date = waitFor(() -> (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("d"));
        waitFor(() -> date.getDialog() != null && date.getDialog().isShowing());
        ((DatePickerDialog) date.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for removal keeps the next pickDate from finding this picker.
        waitFor(() -> !date.isAdded());
    }

    /** The personal data and the same picture twice as the ID: the review rejects the back. */
    private DocumentVerificationFragment theBackRejected(SubscriptionActivity activity) throws Exception {
        // Created before the summary; the same file is uploaded below as both the front and the
        // back.
        File front = picture("front.png", 640, 400, Color.BLUE);
        confirmTheSummary(activity, 1);
        UpdatePersonalInfoFragment info = shown(activity, UpdatePersonalInfoFragment.class);
        view(info, R.id.next).performClick();
        // next with no date of birth shows this message first.
        assertEquals("Please select your date of birth.", closeMessage(activity));
        pickDate(activity, info, R.id.date_of_birth_editText);
        // Gender row 0 and, next, language row 1 in their choices dialogs.
        choose(activity, info, R.id.select_gender_txt, 0);
        choose(activity, info, R.id.select_lang_btn, 1);
        type(info, R.id.id_number_edittext, "784198512345");
        pickDate(activity, info, R.id.id_expiry_txt);
        upload(activity, info, R.id.upload_front_btn, front);
        // The front file again as the back, which leads the document check to reject the back.
        upload(activity, info, R.id.upload_back_btn, front);
        view(info, R.id.next).performClick();

        // the same picture twice: the back is rejected
        DocumentVerificationFragment review = shown(activity, DocumentVerificationFragment.class);
        TextView headline = (TextView) view(review, R.id.review_success_msg);
        // isShown is true only once the headline and all its parents are visible.
        waitFor(() -> headline.isShown());
        assertEquals("Your documents were rejected.", headline.getText().toString());
        assertEquals("The back image of your ID was rejected.", ((TextView) view(review, R.id.review_success_msg_2)).getText().toString());
        return review;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoIdImagesAreReviewedAndTheDeliveryFollows() throws Exception {
        // A green picture, unlike the blue front, to replace the rejected back.
        File back = picture("back.png", 640, 400, Color.GREEN);
        SubscriptionActivity activity = signedIn("omar", "omar1234");
        DocumentVerificationFragment review = theBackRejected(activity);
        TextView headline = (TextView) view(review, R.id.review_success_msg);
        view(review, R.id.review_proceed_btn).performClick();
        // The reupload dialog sits in the DocumentVerificationFragment's child manager under the
        // tag red.
        ReviewedDocumentDialog again = waitFor(() -> (ReviewedDocumentDialog) review.getChildFragmentManager().findFragmentByTag("red"));
        // The upload uses the dialog's own button; the result is still delivered through the
        // activity.
        upload(activity, again, R.id.upload_back_btn, back);
        view(again, R.id.confirm_btn).performClick();
        // The same headline view changes in place once the new back is accepted.
        waitFor(() -> "Your documents have been approved.".equals(headline.getText().toString()));

        view(review, R.id.review_proceed_btn).performClick();
        // Proceeding after approval leads to the delivery step.
        shown(activity, DeliveryDetailsFragment.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReuploadDialogClosesWhenTheScreenIsRecreatedAndTheReviewRunsAgain() throws Exception {
        // The controller is kept so the activity can be recreated while the reupload dialog is
        // open.
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class,
                PushNotificationsActions.goToBuySubscription(signIn("omar", "omar1234", null))).setup();
        DocumentVerificationFragment review = theBackRejected(controller.get());
        view(review, R.id.review_proceed_btn).performClick();
        // Waits until the reupload dialog is in the child manager before recreating.
        waitFor(() -> review.getChildFragmentManager().findFragmentByTag("red"));

        // recreate rebuilds the activity and its fragments from saved state.
        controller.recreate();
        DocumentVerificationFragment again = shown(controller.get(), DocumentVerificationFragment.class);
        // In the new DocumentVerificationFragment the reupload dialog was not restored.
        assertNull(again.getChildFragmentManager().findFragmentByTag("red"));
        TextView headline = (TextView) view(again, R.id.review_success_msg);
        // The new fragment shows the rejected headline again once its document check has run.
        waitFor(() -> "Your documents were rejected.".equals(headline.getText().toString()));
    }
}
