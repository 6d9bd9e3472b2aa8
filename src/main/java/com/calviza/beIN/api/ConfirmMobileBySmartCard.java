/*
 * Confirms a mobile number against a smart card number by POSTing both to the server, with a phone
 * code and the enkm value, and hands the parsed reply to a listener. The constructor stores its
 * arguments and starts the task. doInBackground adds language, token, username and user id from
 * LocalStorageManager, sends the request and, on HTTP 200, fills baseResponse from the JSON body.
 * onPostExecute then passes baseResponse to the listener if one is set. The listener gets null
 * when an IOException comes before the status code is read, and an empty response on a non-200
 * reply.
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

public class ConfirmMobileBySmartCard extends BaseAsyncTask<Void, Void, Void> {


    private String message;
    private String response_code;

    private BaseResponse<ConfirmMobileResponse> baseResponse;
    private String _smartcard_number, _mobile, _phone_code;

    /**
     * Passed through unchanged as the enkm request parameter.
     */
    private final String enkm;

    /**
     * execute() is the last statement, so every field is assigned before the task starts; a caller
     * can only attach the listener after this returns.
     */
    public ConfirmMobileBySmartCard(String smartcardNumber, String mobile, String phoneCode, String enkm) {
        this._smartcard_number = smartcardNumber;
        this._mobile = mobile;
        this._phone_code = phoneCode;
        this.enkm = enkm;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL("https://mobile.example/app/New_Services/v2/confirm_mobile_by_smartcard_number");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // device comes from BaseAsyncTask. This header and the language header must be set
            // before getOutputStream, because HttpURLConnection rejects request properties once
            // the connection is open.
            conn.setRequestProperty("os", device);


            HashMap<String, String> requestParams = new HashMap<>();

            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String preferredLanguage = storageManager.getCurrentLanguage();
            String token = storageManager.getToken();

            conn.setRequestProperty("language", preferredLanguage);

            // token is always put, even when null. username is added only when the token is
            // non-empty, so with no token the body has no username key.
            requestParams.put("token", token);
            if (token != null && !token.isEmpty()) {
                requestParams.put("username", LocalStorageManager.getInstance().getUsername());
            }
            requestParams.put("smartcard_number", _smartcard_number);
            requestParams.put("mobile", _mobile);
            requestParams.put("phone_code", _phone_code);
            requestParams.put("enkm", enkm);
            requestParams.put("customer_id", storageManager.getUserID());

            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // The body is written and both streams are closed before getResponseCode, which sends
            // the request and waits for the status line.
            writer.write(StaticMethods.getPostDataString(requestParams));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();

            // Created only after a status code arrives, so any reply, even a non-200 one, reaches
            // the listener as a non-null object; only an IOException before this point leaves it
            // null.
            baseResponse = new BaseResponse<>();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = null;

                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String data = "";

                String input;

                try {
                    while ((input = br.readLine()) != null) {
                        data += input;
                    }
                } finally {
                    // The finally block disconnects and closes the reader even when readLine
                    // throws; the IOException still reaches the outer catch.
                    conn.disconnect();
                    br.close();
                }

                try {
                    // All three values are read before any setter runs. A body such as
                    // {"response_code":"1","message":"ok"} with no data object throws at the
                    // is_matched read and leaves baseResponse with no code, message or data,
                    // rather than a partial result.
                    JSONObject root = new JSONObject(data);

                    response_code = root.getString("response_code");
                    message = root.getString("message");
                    String isMatched = root.getJSONObject("data").getString("is_matched");

                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    ConfirmMobileResponse mobileResponse = new ConfirmMobileResponse();
                    mobileResponse.setIsMatched(isMatched);
                    baseResponse.setData(mobileResponse);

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

        // The listener is the only place the outcome goes; with no listener set, the result is
        // dropped.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
        try {
            response_code.equals("1");
        } catch (Exception e) {
        }
    }

    private ResponseListener<ConfirmMobileResponse> onResponseListener;

    public ResponseListener<ConfirmMobileResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ConfirmMobileResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
