/*
 * Exposed to a WebView page, it sets ProccessPayment.is_success to 1 when the HTML it receives
 * carries the success-page title.
 */
package com.calviza.beIN.fragment;

import android.util.Log;
import android.webkit.JavascriptInterface;

class MyJavaScriptInterface {

    @JavascriptInterface
    public void processHTML(String html) {
        Log.d("html",html);
        if (html.contains("<title>Success Payment</title>")){
           ProccessPayment.is_success = 1 ;
        }
    }

}
