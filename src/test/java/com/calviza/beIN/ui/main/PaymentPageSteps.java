package com.calviza.beIN.ui.main;

import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A user's steps from a subscription row's buttons to the payment page, for the top-up, flexi and installment tests. */
public final class PaymentPageSteps {
    public static final String DECLINED = "Your payment was declined and nothing was charged. Please try again or use another card.";

    private PaymentPageSteps() {
    }

    /** Row n of the subscriptions list (sara's: 0 is 7512345678, 1 is 7598765432), once the list shows. */
    public static View row(MainActivity main, int n) throws InterruptedException {
        RecyclerView list = shown(main, SubscriptionsFragment.class).requireView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > n);
        return item(list, n);
    }

    /**
     * Plays the browser for the payment page that shows: loads its address from the stand-in and
     * hands the page's title to the page's script interface, as a loaded page does. Returns the page.
     */
    public static String loadPaymentPage(MainActivity main, WebViewFragment.Screen screen) throws Exception {
        WebViewFragment page = shown(main, WebViewFragment.class);
        if (page.getScreen() != screen)
            throw new AssertionError("payment page of " + page.getScreen() + ", not " + screen);
        String html;
        try (InputStream in = new URL(page.getUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        WebView web = page.requireView().findViewById(R.id.web_view);
        Object script = shadowOf(web).getJavascriptInterface("HTMLOUT");
        for (Method m : script.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                m.invoke(script, title.find() ? title.group(1) : "");
            }
        }
        return html;
    }
}
