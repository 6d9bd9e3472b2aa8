package com.calviza.beIN.ui.main.addons;

import static com.calviza.beIN.ui.main.PaymentPageSteps.DECLINED;
import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.account.AccountSteps;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A user's steps for the add-on, daily pass and box office tests: a row's button, list picks, the payment page. */
public final class AddOnSteps {

    private AddOnSteps() {
    }

    /**
     * A push with that action while sara is signed in and the app shows (its main screen, opened
     * as the push's notification opens it): the row buttons' cards come from her subscriptions
     * list, which the main screen loaded.
     */
    public static MainActivity pushWhileSignedIn(String action) throws InterruptedException {
        MainActivity first = signIn("sara", "sara1234", null);
        RecyclerView rows = shown(first, SubscriptionsFragment.class).requireView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        Intent push = PushNotificationsActions.goToAction(RuntimeEnvironment.getApplication(), action);
        return Robolectric.buildActivity(MainActivity.class, push).setup().get();
    }

    /** Taps the button of subscription row n, and waits for the screen it opens to list its items. */
    public static <F extends Fragment> F openFromRow(MainActivity main, int row, int button, Class<F> screen, int list)
            throws InterruptedException {
        RecyclerView rows = shown(main, SubscriptionsFragment.class).requireView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row);
        item(rows, row).findViewById(button).performClick();
        return listed(main, screen, list);
    }

    /** The screen of that type once its list (by id) has items. */
    public static <F extends Fragment> F listed(MainActivity main, Class<F> screen, int list) throws InterruptedException {
        F fragment = shown(main, screen);
        RecyclerView items = fragment.requireView().findViewById(list);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        return fragment;
    }

    /** Taps the header of item n of the screen's list, as a user selects (or deselects) it. */
    public static void pick(Fragment screen, int list, int n) throws InterruptedException {
        item(screen.requireView().findViewById(list), n).findViewById(R.id.header_container).performClick();
    }

    public static String text(Fragment screen, int id) {
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }

    public static boolean enabled(Fragment screen, int id) {
        return screen.requireView().findViewById(id).isEnabled();
    }

    /** On the add-on payment screen: picks payment option n, confirms, and waits for the payment page. */
    public static WebViewFragment confirmWithOption(MainActivity main, int option) throws InterruptedException {
        AddonsPaymentMethodFragment payment = shown(main, AddonsPaymentMethodFragment.class);
        item(payment.requireView().findViewById(R.id.payment_option_list), option).findViewById(R.id.root).performClick();
        payment.requireView().findViewById(R.id.next).performClick();
        return shown(main, WebViewFragment.class);
    }

    /**
     * Plays the browser for the payment page: fetches it from the stand-in and hands its title to
     * the page's script interface, as a loaded page does. Returns the page's text.
     */
    public static String loadPage(WebViewFragment page) throws Exception {
        String html;
        try (InputStream in = new URL(page.getUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        WebView web = page.requireView().findViewById(R.id.web_view);
        Object js = shadowOf(web).getJavascriptInterface("HTMLOUT");
        for (Method m : js.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                m.invoke(js, title.find() ? title.group(1) : "");
            }
        }
        return html;
    }

    /** The declined message closes, back to the screen that opened the page. */
    public static void closeDeclined() throws InterruptedException {
        AccountSteps.closeMessage(DECLINED);
    }
}
