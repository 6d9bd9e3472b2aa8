/*
 * Sends the user's old and new password, together with the stored session values, to a
 * password-change service and hands the parsed response code and message to a listener. The
 * constructor stores both passwords and starts the task at once. doInBackground builds a form map
 * from LocalStorageManager values, posts it, and fills the baseResponse field only on an HTTP 200
 * reply. onPostExecute then passes that field to the listener if one is set, so the listener only
 * has to be set before that step runs.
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

public class ChangePassword extends BaseAsyncTask<Void, Void, Void> {

 
    /**
     * Written only by doInBackground and read by onPostExecute. It stays null unless the status is
     * 200.
     */
    private BaseResponse<Void> baseResponse;
    private String _old_password;
    private String _new_password;
    /**
     * Kept as a field rather than a local so that onPostExecute can still read the parsed code
     * after the background step has finished.
     */
    private String response_code;
    private ResponseListener<Void> onResponseListener;

    /**
     * execute() is the last statement, so both passwords are stored before the background step can
     * read them; creating the object is enough to send the request.
     */
    public ChangePassword(String oldPassword, String newPassword) {
        _old_password = oldPassword;
        _new_password = newPassword;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection conn = null;
        URL url;
        String urlString = "https://www.mobile-service.example/mobile_app/New_Services/v2/change_password"; // URL to call

        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 50000 ms, so a stalled server can hold the task for up to 50
            // seconds per phase before an IOException ends it.
            conn.setReadTimeout(50000/* milliseconds */);
            conn.setConnectTimeout(50000/* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // device is an inherited value, sent as the "os" header; the language header below
            // comes from stored settings rather than the form body.
            conn.setRequestProperty("os", device);
            HashMap<String, String> map = new HashMap<String, String>();

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String language = localStorageManager.getCurrentLanguage();
            String userID = localStorageManager.getUserID();
            String token = localStorageManager.getToken();

            conn.setRequestProperty("language", language);
            // The token entry goes into the map in every case, even when it is null or empty,
            // while username is added only for a non-empty token. For example, an empty token
            // sends token, customer_id, old_password and new_password but no username.
            map.put("token", token);
            if (!(token == null || token.isEmpty())) {
                map.put("username", LocalStorageManager.getInstance().getUsername());
            }
            map.put("customer_id", userID);


            map.put("old_password", _old_password);
            map.put("new_password", _new_password);


            // The body is written and both streams are closed in a finally block before the status
            // is requested, so a write failure still releases the streams before the IOException
            // reaches the outer catch.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            try {
                writer.write(StaticMethods.getPostDataString(map));
                writer.flush();
            } finally {
                writer.close();
                os.close();
            }
            conn.connect();

            // Only status 200 is read. Any other status skips parsing, leaves baseResponse null,
            // and the listener then receives null.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = in.readLine()) != null) {
                        // readLine strips line breaks, so a multi-line body is joined into one
                        // string. This is harmless for JSON, where line breaks outside strings are
                        // only whitespace.
                        sb = sb.append(line);
                    }
                } finally {
                    in.close();
                }
                try {
                    // The response object is created before parsing, so a malformed body gives the
                    // listener an empty object rather than null. If either getString call throws,
                    // the set calls below never run.
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                     response_code = jsonObject.getString("response_code");
                     String response_Msg = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(response_Msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success path and the IOException path. conn is still null here only
            // if building the URL or opening the connection failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The listener is called even when baseResponse is null, so it must handle a null
        // argument.
        if (getOnResponseListener() != null) {

            getOnResponseListener().onResponse(baseResponse);
        }
        try {
            response_code.equals("1");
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
