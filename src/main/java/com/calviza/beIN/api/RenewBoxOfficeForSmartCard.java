/*
 * Posts a box office purchase for one smartcard and returns the reply's code, message and, when
 * present, a payment link. The constructor stores the smartcard id and product list and starts the
 * task. doInBackground sends them with the account values and fingerprint from
 * LocalStorageManager, and onPostExecute hands the result to the listener. Unlike the sibling
 * tasks, a non-200 status yields an empty response rather than null. The opened connection is
 * closed in a finally block.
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
 * Buys box office events for a smartcard: the event product ids as a bracketed list ("[4,7]").
 * Answers the payment page.
 */
public class RenewBoxOfficeForSmartCard extends BaseAsyncTask<Void, Void, BaseResponse<SubmitPaymentResponse>> {
    /**
     * Sent as smartcard_id.
     */
    private final String smartcard_id;
    /**
     * Sent unchanged as product_ids, e.g. "[4,7]". The string is not checked or rebuilt here.
     */
    private final String product_ids;
    private ResponseListener<SubmitPaymentResponse> onResponseListener;

    /**
     * execute() is called from the constructor. Attach the listener straight after construction,
     * before onPostExecute runs.
     */
    public RenewBoxOfficeForSmartCard(String smartcard_id, String product_ids) {
        this.smartcard_id = smartcard_id;
        this.product_ids = product_ids;
        execute();
    }

    @Override
    protected BaseResponse<SubmitPaymentResponse> doInBackground(Void... voids) {
        BaseResponse<SubmitPaymentResponse> baseResponse = null;
        // Declared outside the try so the finally block can still disconnect it after an
        // exception.
        HttpURLConnection conn = null;
        try {
            // The endpoint string comes from UrlConstants.
            URL url = new URL(UrlConstants.Renew_box_office_for_smartcard);
            conn = (HttpURLConnection) url.openConnection();
            // Both waits are 50,000 ms (50 seconds).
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
            // The username goes only with a non-empty token. The token entry itself is always put,
            // null or not.
            if (token != null && !token.isEmpty())
                params.put("username", storageManager.getUsername());
            params.put("smartcard_id", smartcard_id);
            params.put("product_ids", product_ids);
            // The stored fingerprint goes with every purchase request.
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
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                // Logs the whole raw body under the tag "response".
                Log.d("response", "response =>" + result);
                JSONObject jsonObject = new JSONObject(result.toString());
                // getString throws if response_code or message is missing. The catch then leaves
                // the response holding only what was set before the throw.
                baseResponse.setResponseCode(jsonObject.getString("response_code"));
                baseResponse.setMessage(jsonObject.getString("message"));
                // optJSONObject gives null when data is absent or not an object. A reply without a
                // link therefore keeps data unset instead of failing.
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null && data.has("payment_link")) {
                    SubmitPaymentResponse response = new SubmitPaymentResponse();
                    response.setPayment_link(data.getString("payment_link"));
                    baseResponse.setData(response);
                }
            }
        } catch (IOException | JSONException exception) {
            // Both failures are only logged. The caller sees null only for an IOException before
            // the response was created; a later failure gives a response lacking a code, message
            // or link.
            exception.printStackTrace();
        } finally {
            // conn is null only when building the URL or opening the connection threw.
            if (conn != null)
                conn.disconnect();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<SubmitPaymentResponse> response) {
        super.onPostExecute(response);
        // With no listener set, the result is dropped.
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
