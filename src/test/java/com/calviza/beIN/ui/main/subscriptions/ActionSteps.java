package com.calviza.beIN.ui.main.subscriptions;

import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static com.calviza.beIN.ui.main.account.AccountSteps.showing;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A user's steps on the subscription rows and the screens of their actions, for their tests. */
final class ActionSteps {
    private ActionSteps() {
    }

    /** The subscriptions list that shows, once it holds sara's two smart cards; null before. */
    static RecyclerView loadedRows(MainActivity main) {
        Fragment list = main.getSupportFragmentManager().findFragmentById(MainActivity.containerId);
        if (!(list instanceof SubscriptionsFragment) || list.getView() == null)
            return null;
        RecyclerView rows = list.requireView().findViewById(R.id.recycler_view);
        return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 ? rows : null;
    }

    static RecyclerView rows(MainActivity main) throws InterruptedException {
        return waitFor(() -> loadedRows(main));
    }

    /** The view with that id in the row of smart card n (0 or 1) that shows; null before. */
    static View rowView(MainActivity main, int n, int id) {
        RecyclerView rows = loadedRows(main);
        if (rows == null)
            return null;
        rows.scrollToPosition(n);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(n);
        return row == null ? null : row.itemView.findViewById(id);
    }

    static View inRow(MainActivity main, int n, int id) throws InterruptedException {
        return waitFor(() -> rowView(main, n, id));
    }

    /** Taps the view with that id in item n of the list with that id on the screen, once it shows. */
    static void tapItem(Fragment screen, int listId, int n, int viewId) throws InterruptedException {
        RecyclerView list = screen.requireView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > n);
        item(list, n).findViewById(viewId).performClick();
    }

    /** The payment page that shows, played as the browser plays it: its title to the page's script. */
    static String payOnPage(MainActivity main) throws Exception {
        WebViewFragment page = showing(main, WebViewFragment.class);
        String html;
        try (InputStream in = new URL(page.getUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher found = Pattern.compile("<title>(.*?)</title>").matcher(html);
        String title = found.find() ? found.group(1) : "";
        WebView web = page.requireView().findViewById(R.id.web_view);
        Object script = shadowOf(web).getJavascriptInterface("HTMLOUT");
        for (Method m : script.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                m.invoke(script, title);
            }
        }
        return title;
    }
}
