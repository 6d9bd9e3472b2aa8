/*
 * Posts the signed-in customer's id, token and, if stored, the device fingerprint to the
 * add-payment-option endpoint and reads back a payment link. The constructor calls execute();
 * doInBackground runs the request on a background thread and onPostExecute passes the outcome to
 * the listener on the main thread. Any JSON error becomes a null result, so the listener gets
 * either null or a response whose code and message were both parsed.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.AddPaymentOptionResponse;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;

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
 * Starts adding a card to the signed-in account: the reply's payment_link is the payment page
 * where the card is entered. The result is null when the request fails or the status is not 200.
 */
public class AddPaymentOption extends BaseAsyncTask<Void, Void, BaseResponse<AddPaymentOptionResponse>> {

    /**
     * Read on the main thread in onPostExecute; if unset then, the outcome is discarded.
     */
    private ResponseListener<AddPaymentOptionResponse> onResponseListener;

    /**
     * Starts the request at construction. The listener must be set on the new instance before the
     * task finishes.
     */
    public AddPaymentOption() {
        // Each instance runs once, so adding another card needs a new AddPaymentOption.
        execute();
    }

    @Override
    protected BaseResponse<AddPaymentOptionResponse> doInBackground(Void... params) {
        BaseResponse<AddPaymentOptionResponse> baseResponse = null;
        try {
            URL url = new URL("https://api.service.example/mobile_app/New_Services/v2/add_payment_option");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String token = localStorageManager.getToken();
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            HashMap<String, String> data = new HashMap<>();
            data.put("customer_id", localStorageManager.getUserID());
            // The token key goes in even when null; only username depends on a non-empty token.
            data.put("token", token);
            if (token != null && !token.isEmpty())
                data.put("username", localStorageManager.getUsername());
            // The fingerprint key is left out when none is stored, rather than sent as null.
            String fingerPrint = localStorageManager.getFingerPrint();
            if (fingerPrint != null)
                data.put("finger_print", fingerPrint);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // A non-200 status returns null, the same as a network failure, so the listener cannot
            // tell the two apart.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    builder.append(line);
                reader.close();
                conn.disconnect();
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject json = new JSONObject(builder.toString());
                    baseResponse.setResponseCode(json.getString("response_code"));
                    baseResponse.setMessage(json.getString("message"));
                    // Code and message are set first, so a reply without a link still carries them.
                    JSONObject object = json.optJSONObject("data");
                    // optJSONObject returns null when data is missing or not an object; the
                    // response then has no data, so callers must check getData before opening the
                    // link.
                    if (object != null && object.has("payment_link")) {
                        AddPaymentOptionResponse response = new AddPaymentOptionResponse();
                        response.setPayment_link(object.getString("payment_link"));
                        baseResponse.setData(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Drops the partly filled response, so a body missing response_code or message
                    // gives null rather than half a response.
                    baseResponse = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null on any IOException, non-200 status or JSON error.
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<AddPaymentOptionResponse> baseResponse) {
        super.onPostExecute(baseResponse);
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<AddPaymentOptionResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<AddPaymentOptionResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
