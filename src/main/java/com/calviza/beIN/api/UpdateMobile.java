/*
 * Submits a new mobile number to the update_mobile endpoint on a background thread, together with
 * its verification code, dialling prefix and a device identifier, and reports the parsed reply to
 * a listener. The constructor stores its four arguments and starts the task immediately.
 * doInBackground adds the language, customer id, token and username from LocalStorageManager,
 * writes the POST body, and leaves the parsed result in the baseResponse field. onPostExecute
 * delivers that field, so the listener must be attached before that callback runs.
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

public class UpdateMobile extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Written by each successful parse pass inside the read loop; it is null if no pass got as far
     * as response_code.
     */
    private String response_code;
    private ResponseListener<Void> onResponseListener;
    private BaseResponse<Void> baseResponse;
    private String _code,_mobile,_phoneCode;
    /**
     * Final and assigned once in the constructor; it is sent as the mobile_identifier parameter.
     */
    private final String mobile_identifier;

    public UpdateMobile(String code,String mobile,String phoneCode,String mobile_identifier) {
        _code = code;
        _mobile = mobile;
        _phoneCode = phoneCode;
        this.mobile_identifier=mobile_identifier;
        // The task starts as soon as the object is built, before any listener can be set through
        // the setter.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String ACTION_URL = "https://www.service.example/app/New_Services/v2/update_mobile";
            URL url;
            url = new URL(ACTION_URL);
            HttpURLConnection httpURLConnection = null;
            httpURLConnection = (HttpURLConnection) url.openConnection();

            // 50000 ms, that is 50 seconds, for both the connect and the read timeout.
            httpURLConnection.setReadTimeout(50000);
            httpURLConnection.setConnectTimeout(50000);
            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("os", BaseAsyncTask.device);
            HashMap<String, String> parameters = new HashMap();
            String language = LocalStorageManager.getInstance().getCurrentLanguage();
            String customer_id = LocalStorageManager.getInstance().getUserID();
            String token = LocalStorageManager.getInstance().getToken();
            httpURLConnection.setRequestProperty("language", language);


            parameters.put("token", token);
            // The username travels only with a non-empty token, so the body holds six entries, or
            // seven when the username is added.
            if (token != null && !token.isEmpty()) {
                parameters.put("username", LocalStorageManager.getInstance().getUsername());
            }
            parameters.put("customer_id", customer_id);
            parameters.put("code", _code);
            parameters.put("phone_code", _phoneCode);
            parameters.put("mobile", _mobile);
            parameters.put("mobile_identifier", mobile_identifier);


            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(parameters));

            writer.flush();
            writer.close();
            os.close();
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Non-200 replies are not read, which leaves baseResponse null for the listener.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String response = "";
                while ((line = br.readLine()) != null) {
                    response += line;

                // parsed again after every line read
                try {
                    // Each pass builds a new BaseResponse and parses all the text read so far. A
                    // JSON body on a single line parses on the first pass. For a body spread over
                    // several lines, the listener sees the result of the last pass, made over the
                    // whole joined text. An empty body never enters the loop, so baseResponse
                    // stays null.
                    baseResponse = new BaseResponse<Void>();
                    JSONObject object = new JSONObject(response);
                    // Because this is a field, a value stored by an earlier pass remains if a
                    // later pass throws before reaching this line.
                    response_code = object.getString("response_code");
                    String message = object.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
                }
                br.close();
            }
            // Reached for every status code once reading ends, but an IOException thrown earlier
            // jumps straight to the catch below.
            httpURLConnection.disconnect();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The argument is null when no HTTP 200 body was read, so listeners must accept null.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }

        try {
            if (response_code.equals("1")) {

            }
        } catch (Exception e) {
        }
    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
