/*
 * Validates a mobile verification code for a smartcard number, mobile number and dialling prefix
 * against the validate_mobile_code_by_smartcard_number endpoint, and passes the reply to a
 * listener. The constructor stores the four inputs and starts the task right away. doInBackground
 * merges them with the customer id, token, username and language from LocalStorageManager, posts
 * them, and parses the reply into the baseResponse field, which onPostExecute forwards. The
 * listener must be set before onPostExecute runs. A finally block disconnects the connection on
 * every exit path.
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

public class ValidateMobileCodeBySmartCard extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Filled only from a parsed HTTP 200 body; null otherwise.
     */
    private String response_code;
    private ResponseListener<Void> onResponseListener;
    private BaseResponse<Void> baseResponse;
    /**
     * Sent as smartcard_number, mobile, mobile_code and phone_code, in that order of insertion
     * into the map.
     */
    private String _smartcard_number,_mobile,_mobile_code,_phone_code;

    public ValidateMobileCodeBySmartCard(String smartcard_number, String mobile, String mobile_code,String phone_code) {
        _smartcard_number=smartcard_number;
        _mobile = mobile;
        _mobile_code = mobile_code;
        _phone_code = phone_code;
        // Starts the request from within the constructor.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Kept outside the try so that the finally block can release it whatever happens inside.
        HttpURLConnection httpURLConnection = null;
        try {
            String ACTION_URL = "https://www.service.example/app/New_Services/v2/validate_mobile_code_by_smartcard_number";
            URL url;
            url = new URL(ACTION_URL);
            httpURLConnection = (HttpURLConnection) url.openConnection();

            // Timeouts in milliseconds: 50 seconds for connecting and 50 seconds for each read.
            httpURLConnection.setReadTimeout(50000);
            httpURLConnection.setConnectTimeout(50000);
            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("os", BaseAsyncTask.device);
            HashMap<String, String> parameters = new HashMap();
            String customer_id = LocalStorageManager.getInstance().getUserID();
            String token = LocalStorageManager.getInstance().getToken();
            httpURLConnection.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());
            parameters.put("customer_id", customer_id);

            parameters.put("token", token);
            // The username goes in only with a non-empty token, giving six body entries, or seven
            // with the username.
            if (token != null && !token.isEmpty()) {
                parameters.put("username", LocalStorageManager.getInstance().getUsername());
            }

            parameters.put("smartcard_number", _smartcard_number);
            parameters.put("mobile", _mobile);
            parameters.put("mobile_code", _mobile_code);
            parameters.put("phone_code", _phone_code);


            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(parameters));

            writer.flush();
            writer.close();
            os.close();
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // A non-200 status skips reading, and the listener gets null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String response = "";
                // The reader is closed in finally so that a failed readLine does not leave it
                // open; the IOException still reaches the outer catch.
                try {
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } finally {
                    br.close();
                }

                try {
                    // Built before parsing, so a JSON error leaves an object with no code or
                    // message. Example: {"response_code":"1","message":"m"} gives code 1 and
                    // message m.
                    baseResponse = new BaseResponse<Void>();
                    JSONObject object = new JSONObject(response);
                    response_code = object.getString("response_code");
                    String message = object.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // Null only when the URL or openConnection threw before the assignment.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (getOnResponseListener() != null) {
            // The listener must accept null, which it receives after non-200 replies and I/O
            // errors.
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
