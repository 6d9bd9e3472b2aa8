/*
 * Shows the page at utils.payment_url in a WebView and watches each link the page follows for the
 * payment result. Every link loads inside the WebView. A URL containing "Status=True" opens a
 * success dialog whose button starts scheduleAppointment and closes this screen. After each page
 * finishes loading, injected JavaScript hands the page's HTML to the object registered as HTMLOUT.
 */
package com.calviza.beIN.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calviza.Utils.utils;
import com.calviza.beIN.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProccessPayment extends Activity {


    WebView browser;
    AlertDialog dialog;
    ImageView imgback;
    ProgressBar load;

    public static int is_success = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_browser);
        browser = (WebView) findViewById(R.id.webView);
        load = (ProgressBar) findViewById(R.id.progressBar);
        imgback = (ImageView) findViewById(R.id.imageView51);

        WebSettings webSettings = browser.getSettings();
        webSettings.setBuiltInZoomControls(true);
        browser.getSettings().setJavaScriptEnabled(true);
        // Registering under "HTMLOUT" is what lets the script in onPageFinished call
        // window.HTMLOUT.processHTML.
        browser.addJavascriptInterface(new ProccessPayment.MyJavaScriptInterface(), "HTMLOUT");


        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProccessPayment.this.finish();
            }
        });

        // force all links to be opened in WebView, not in Browser
        browser.setWebViewClient(new WebViewClient() {

            // Loading the link here and returning true keeps every link inside the WebView. The
            // success check is a case-sensitive substring test on the link, so a dialog appears
            // for each matching link followed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Handle the specifed url
                view.loadUrl(url);

                Log.d("url", url);
                if (url.contains("Status=True")) {
                    is_success = 0;

                    final Dialog dialog = new Dialog(ProccessPayment.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customdialge);
                    TextView msg = (TextView) dialog.findViewById(R.id.text);
                    TextView title = (TextView) dialog.findViewById(R.id.textt);
                    msg.setText("Your transaction has been completed and a receipt of your purchase has been mailed to you. you may log into your account to view details of this transaction.");
                    title.setText(getString(R.string.success));
                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Finishing after starting scheduleAppointment keeps Back from
                            // returning to the payment page.
                            Intent schedule = new Intent(ProccessPayment.this, scheduleAppointment.class);
                            startActivity(schedule);
                            ProccessPayment.this.finish();
                        }
                    });

                    dialog.show();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner hides on the first finished page; the script wraps the html
                // element's inner HTML in head tags before passing it on.
                load.setVisibility(View.GONE);
                browser.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });

        // Loading starts only after the client and interface are set, so the first page load is
        // already handled.
        browser.loadUrl(utils.payment_url);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    static class MyJavaScriptInterface {

        public void processHTML(String html) {


        }
    }
}
