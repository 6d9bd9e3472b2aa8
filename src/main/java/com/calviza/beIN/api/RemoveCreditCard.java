/*
 * Posts a card-removal request for the signed-in account and hands the reply's code and message to
 * an optional listener. The constructor stores the card id and starts the task. doInBackground
 * builds the form from LocalStorageManager values plus that id, and onPostExecute passes the
 * result on. The result is null when the connection fails or the status is not 200.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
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
 * Removes a saved card of the signed-in account by its card id. Only the code and message of the
 * reply are read.
 */
public class RemoveCreditCard extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    /**
     * Sent as card_id. It is assigned before execute() so the background step reads it.
     */
    private final String cardId;
    /**
     * Stays null unless set. With a null listener the finished result is dropped.
     */
    private ResponseListener<Void> onResponseListener;

    /**
     * Starts the request at construction. The listener must be set on the new instance before the
     * task finishes.
     */
    public RemoveCreditCard(String cardId) {
        this.cardId = cardId;
        execute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... params) {
        // Stays null on an IOException or a non-200 status, so the listener must handle a null
        // result.
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL("https://api.service.example/mobile_app/New_Services/v2/remove_credit_card");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both waits are 50,000 ms (50 seconds): one for connecting and one for each read.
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
            data.put("token", token);
            // The username goes only with a non-empty token. With a null or empty token the form
            // holds just customer_id, token and card_id.
            if (token != null && !token.isEmpty())
                data.put("username", localStorageManager.getUsername());
            data.put("card_id", this.cardId);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            // Getting the output stream has already opened the connection, so connect() here has
            // no further effect.
            conn.connect();

            // getResponseCode waits for the status line. Any other status, 4xx and 5xx included,
            // skips parsing and leaves the result null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null)
                        builder.append(line);
                } finally {
                    reader.close();
                }
                try {
                    // Created before parsing. Malformed JSON gives a non-null response with
                    // nothing set, and a missing message leaves only the code set.
                    baseResponse = new BaseResponse<>();
                    JSONObject json = new JSONObject(builder.toString());
                    baseResponse.setResponseCode(json.getString("response_code"));
                    baseResponse.setMessage(json.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when no IOException was thrown before it.
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Void> baseResponse) {
        super.onPostExecute(baseResponse);
        // A null result is passed through unchanged.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
