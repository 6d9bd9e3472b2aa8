/*
 * Sends a smartcard number and an email address with the stored session values to the server, and
 * returns whether they match to a listener as a ConfirmMobileResponse. The constructor stores both
 * values and starts the task. doInBackground posts the form and, on HTTP 200, reads the body and
 * fills baseResponse. onPostExecute passes baseResponse to the listener if one is set. The
 * response object is created as soon as the status is known, so a non-200 reply gives the listener
 * an empty object; only an I/O failure before that point leaves it null.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.ConfirmMobileResponse;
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

public class ConfirmEmailBySmartCard extends BaseAsyncTask<Void, Void, Void> {

    
    private BaseResponse<ConfirmMobileResponse> baseResponse;
    private String _smartcard_number;
    /**
     * response_code and message are fields so that onPostExecute can read the parsed values after
     * the background step.
     */
    private String response_code;
    private String message;
    private ResponseListener<ConfirmMobileResponse> onResponseListener;
    private String _email;


    public ConfirmEmailBySmartCard(String smartcardNumber, String email) {

        _smartcard_number = smartcardNumber;
        _email = email;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        HttpURLConnection conn;
        URL url;
        String urlString = "https://www.mobile-service.example/mobile_app/New_Services/v2/confirm_email_by_smartcard_number"; // URL to call
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000/* milliseconds */);
            conn.setConnectTimeout(50000/* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("os", device);
            HashMap<String, String> map = new HashMap<String, String>();

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String language = localStorageManager.getCurrentLanguage();
            String token = localStorageManager.getToken();

            conn.setRequestProperty("language", language);
            // The token entry is always put in the map, and username only for a non-empty token.
            map.put("token", token);
            if (!(token == null || token.isEmpty())) {
                map.put("username", LocalStorageManager.getInstance().getUsername());
            }
            map.put("smartcard_number", _smartcard_number);
            map.put("email", _email);           
            // customer_id is read straight from storage and may be null when no user is stored.
            map.put("customer_id", localStorageManager.getUserID());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(map));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Created before the status check, so even a non-200 status reaches the listener as an
            // empty, non-null response.
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = in.readLine()) != null) {
                        sb = sb.append(line);
                    }
                } finally {
                    // The reader is closed and the connection disconnected right after reading,
                    // before parsing; this happens only on the 200 path.
                    in.close();
                    conn.disconnect();
                }
                try {

                    JSONObject jsonObject = new JSONObject(sb.toString());
                    response_code = jsonObject.getString("response_code");
                    message = jsonObject.getString("message");

                    // A missing or non-object "data", or a missing "is_matched", throws before any
                    // set call runs. The listener then gets an empty response, even though the
                    // response_code field may already hold the parsed code.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String isMatched = dataObject.getString("is_matched");


                    // Code, message and data are set only after all parsing succeeds, so the
                    // response is either fully filled or left empty.
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    ConfirmMobileResponse confirmMobileResponse = new ConfirmMobileResponse();
                    confirmMobileResponse.setIsMatched(isMatched);

                    baseResponse.setData(confirmMobileResponse);

                } catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
     }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The listener receives null only when an IOException happened before the status was read.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
        try {
            response_code.equals("1");
        } catch (Exception e) {
        }
    }

    public ResponseListener<ConfirmMobileResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ConfirmMobileResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
