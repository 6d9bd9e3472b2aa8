package com.calviza.beIN.ui.subscribe.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseFragment;

/**
 * Opens a page in a WebView: a web page (contact, FAQ, terms, privacy, registration) or the payment
 * page of a purchase, for the flow that screen names.
 */
public class WebViewFragment extends BaseFragment {

    public enum Screen {
        TermsAndConditions, ContactUs, CreateAccount, PaymentMethod, Gift, AddOns, AddOns2, TopUp,
        BoxOffice, PaymentDue, Promotions, RenewProducts, Upgrades
    }

    private static final String ARG_Screen = "screen", ARG_Url = "url", ARG_Amount = "amount";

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
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return view;
    }

    public Screen getScreen() {
        return screen;
    }

    public String getUrl() {
        return url;
    }
}
