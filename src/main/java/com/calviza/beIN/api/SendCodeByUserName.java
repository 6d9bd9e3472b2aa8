/*
 * Posts a username to the send-code endpoint and returns the reply's code and message, plus the
 * enk string when the reply has a data object. The constructor stores the username and starts the
 * task. doInBackground sends it with only the os and language headers, and onPostExecute hands the
 * result to the listener. No token or account id from LocalStorageManager goes with this request.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.SendCodeResponse;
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
 * Requests a password-reset code for a username and returns the enk value from the reply. The
 * result is null when the request fails or the status is not 200.
 */
public class SendCodeByUserName extends BaseAsyncTask<Void, Void, BaseResponse<SendCodeResponse>> {

    /**
     * Sent as username, the only form field.
     */
    private final String username;
    private ResponseListener<SendCodeResponse> onResponseListener;

    /**
     * Starts the request at construction. The listener must be set on the new instance before the
     * task finishes.
     */
    public SendCodeByUserName(String username) {
        this.username = username;
        execute();
    }

    @Override
    protected BaseResponse<SendCodeResponse> doInBackground(Void... params) {
        BaseResponse<SendCodeResponse> baseResponse = null;
        try {
            URL url = new URL("https://www.mobileapi.example/mobile_app/New_Services/v2/send_code_by_username");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both waits are 50,000 ms (50 seconds).
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);
            conn.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());

            HashMap<String, String> data = new HashMap<>();
            data.put("username", this.username);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            // The connection is already open from writing the body, so this call changes nothing.
            conn.connect();

            // Any other status skips parsing and leaves the result null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                streamReader.close();
                try {
                    // Built before parsing, so malformed JSON yields a response with no code,
                    // message or data.
                    baseResponse = new BaseResponse<>();
                    JSONObject json = new JSONObject(responseStrBuilder.toString());
                    baseResponse.setResponseCode(json.getString("response_code"));
                    baseResponse.setMessage(json.getString("message"));
                    // Code and message are set first, so a reply without data or enk still
                    // carries them.
                    if (json.has("data")) {
                        SendCodeResponse sendCodeResponse = new SendCodeResponse();
                        // getJSONObject throws if data is not an object, and getString throws if
                        // enk is absent. Either exception is caught below, leaving data unset
                        // while the code and message stay.
                        sendCodeResponse.setEnk(json.getJSONObject("data").getString("enk"));
                        baseResponse.setData(sendCodeResponse);
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
            // Skipped when an IOException was thrown earlier in the try.
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<SendCodeResponse> baseResponse) {
        super.onPostExecute(baseResponse);
        // A null result is passed through unchanged.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<SendCodeResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SendCodeResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
