/*
 * Places an add-on order for a smartcard as a form POST and maps the reply's payment_link onto a
 * SubmitPaymentResponse. The constructor stores all six inputs in final fields and starts the
 * task. doInBackground adds the user, token, language and fingerprint from LocalStorageManager,
 * sends the form to the address in UrlConstants and parses a 200 reply. onPostExecute hands the
 * result to the listener if one is set. Parse and network errors share one catch, so what comes
 * back depends on how far the request got.
 */
package com.calviza.beIN.api;

import android.util.Log;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.SubmitPaymentResponse;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.UrlConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys add-ons for a smartcard: the add-on ids (as a list), how to pay (option type and saved
 * card token), an optional promo code and whether the wallet pays. Answers the payment page.
 */
public class PurchaseAddonsForSmartcard extends BaseAsyncTask<Void, Void, BaseResponse<SubmitPaymentResponse>> {
    private final String smartcard_id;
    private final String addon_ids;
    private final String option_type;
    private final String token_id;
    private final String promo_code;
    private final boolean use_wallet;
    /**
     * Not set by the constructor; set it right after construction, since onPostExecute reads it
     * only once the task ends.
     */
    private ResponseListener<SubmitPaymentResponse> onResponseListener;

    public PurchaseAddonsForSmartcard(String smartcard_id, String addon_ids, String option_type, String token_id, String promo_code, boolean use_wallet) {
        this.smartcard_id = smartcard_id;
        this.addon_ids = addon_ids;
        this.option_type = option_type;
        this.token_id = token_id;
        this.promo_code = promo_code;
        this.use_wallet = use_wallet;
        // All fields are final and assigned first, so the request reads fixed values.
        execute();
    }

    @Override
    protected BaseResponse<SubmitPaymentResponse> doInBackground(Void... voids) {
        BaseResponse<SubmitPaymentResponse> baseResponse = null;
        try {
            URL url = new URL(UrlConstants.purchase_addons_for_smartcard);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<String, String>();
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String token = storageManager.getToken();
            conn.setRequestProperty("language", storageManager.getCurrentLanguage());
            params.put("customer_id", storageManager.getUserID());
            params.put("token", token);
            if (token != null && !token.isEmpty())
                params.put("username", storageManager.getUsername());
            params.put("smartcard_id", smartcard_id);
            // The ids travel as the one string given, unchanged; splitting or joining them is left
            // to the caller.
            params.put("addons", addon_ids);
            params.put("payment_option", option_type);
            // option_type and token_id are sent under payment_option and payment_option_id.
            params.put("payment_option_id", token_id);
            // A null or empty code leaves the promo_code key out of the form.
            if (promo_code != null && !promo_code.isEmpty())
                params.put("promo_code", promo_code);
            // The flag becomes "1" for true and "0" for false.
            params.put("use_wallet", use_wallet ? "1" : "0");
            params.put("finger_print", storageManager.getFingerPrint());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // A non-200 reply gives an empty response; an IOException before this line leaves
            // it null.
            baseResponse = new BaseResponse<>();
            // Only a 200 reply is read, and only on this path is the connection disconnected.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                conn.disconnect();
                Log.d("response", "response =>" + result);
                // A JSONException here or below leaves the already created response non-null,
                // holding only the code and message set before the failure.
                JSONObject jsonObject = new JSONObject(result.toString());
                baseResponse.setResponseCode(jsonObject.getString("response_code"));
                baseResponse.setMessage(jsonObject.getString("message"));
                JSONObject data = jsonObject.optJSONObject("data");
                // The link is read only when data is an object with payment_link; otherwise the
                // response has a code and message but setData is never called.
                if (data != null && data.has("payment_link")) {
                    SubmitPaymentResponse response = new SubmitPaymentResponse();
                    response.setPayment_link(data.getString("payment_link"));
                    baseResponse.setData(response);
                }
            }
        } catch (IOException | JSONException exception) {
            exception.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<SubmitPaymentResponse> response) {
        super.onPostExecute(response);
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(response);
    }

    public ResponseListener<SubmitPaymentResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SubmitPaymentResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
