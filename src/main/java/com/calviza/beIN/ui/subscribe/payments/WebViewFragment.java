package com.calviza.beIN.ui.subscribe.payments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;

import java.text.DecimalFormat;

/**
 * Opens a page in a WebView: a web page (contact, FAQ, terms, privacy, registration) or the payment
 * page of a purchase, for the flow that screen names. A payment page reports its result in its
 * title ("Success Payment" or "Payment Declined"), which each loaded page hands to the JavaScript
 * interface HTMLOUT. Paid: a message, then a purchase goes to the subscriptions (a new subscription
 * ends its SubscriptionActivity) and a card added on the account screen back to it; declined: a
 * message, then back to the screen that opened the page.
 */
public class WebViewFragment extends BaseFragment {

    public enum Screen {
        TermsAndConditions, ContactUs, CreateAccount, PaymentMethod, Gift, AddOns, AddOns2, TopUp,
        BoxOffice, PaymentDue, Promotions, RenewProducts, Upgrades
    }

    private static final String ARG_Screen = "screen", ARG_Url = "url", ARG_Amount = "amount";
    private static final String TITLE_Success = "Success Payment", TITLE_Declined = "Payment Declined";

    private Screen screen;
    private String url;
    private double amount;
    private WebView webView;

    public static WebViewFragment newInstance(Screen screen, String url) {
        return newInstance(screen, url, 0);
    }

    public static WebViewFragment newInstance(Screen screen, String url, double amount) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Screen, screen);
        args.putString(ARG_Url, url);
        args.putDouble(ARG_Amount, amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = (Screen) getArguments().getSerializable(ARG_Screen);
        url = getArguments().getString(ARG_Url);
        amount = getArguments().getDouble(ARG_Amount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new PageResult(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("HTMLOUT.processTitle(document.title);", null);
            }
        });
        webView.loadUrl(url);
        return view;
    }

    /** Called by each loaded page's script (on the WebView's own thread) with the page's title. */
    private class PageResult {
        @JavascriptInterface
        public void processTitle(String title) {
            new Handler(Looper.getMainLooper()).post(() -> onPageTitle(title));
        }
    }

    private void onPageTitle(String title) {
        boolean page = screen == Screen.TermsAndConditions || screen == Screen.ContactUs || screen == Screen.CreateAccount;
        if (page || !isAdded() || getActivity() == null) return;
        if (TITLE_Success.equals(title)) {
            String msg = amount > 0 ? getString(R.string.payment_success_amount_msg, new DecimalFormat("0.##").format(amount))
                    : getString(R.string.payment_success_msg);
            showMessage(getString(R.string.success), msg, this::afterPayment);
        } else if (TITLE_Declined.equals(title)) {
            showMessage(getString(R.string.payment_declined_title), getString(R.string.payment_declined_msg),
                    () -> popUpContent(null, 0));
        }
    }

    private void afterPayment() {
        if (getActivity() instanceof SubscriptionActivity) {
            getActivity().finish();
        } else if (getActivity() instanceof MainActivity && screen == Screen.PaymentMethod) {
            popUpContent(null, 0);
        } else if (getActivity() instanceof MainActivity) {
            popUpContent(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((MainActivity) getActivity()).goToSubscription();
        }
    }

    public Screen getScreen() {
        return screen;
    }

    public String getUrl() {
        return url;
    }
}
