/*
 * Loads the terms URL from ConstantsValue into a WebView with JavaScript enabled, and hides the
 * progress view when a page finishes loading. onStart then stretches the dialog window to the full
 * screen in both directions.
 */
package com.calviza.beIN.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calviza.beIN.R;
import com.calviza.beIN.util.ConstantsValue;

/**
 * Shows the terms and conditions page in a full-screen dialog; links open inside it and the close
 * button (or back) dismisses it.
 */
public class WebViewDialog extends DialogFragment {

    public static WebViewDialog newInstance() {
        return new WebViewDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_web_view, container, false);
        ((TextView) view.findViewById(R.id.web_view_title)).setText(R.string.dialog_terms_title);
        view.findViewById(R.id.web_view_close_btn).setOnClickListener(v -> dismissAllowingStateLoss());
        View progress = view.findViewById(R.id.web_view_progress);
        WebView webView = view.findViewById(R.id.web_view_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // A set WebViewClient keeps link navigation inside this WebView instead of passing it to a
        // browser app. onPageFinished runs for every page loaded, and nothing shows the progress
        // view again once it is hidden.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(ConstantsValue.termsAndConditionsUrl);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Both dimensions are MATCH_PARENT, unlike the other dialogs here, which wrap their
            // height.
            if (window != null)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
