/*
 * Posts a smartcard number to the retrieve-username endpoint and hands the reply's code and
 * message to an optional listener. Unlike the signed-in calls, it sends no token, username or
 * customer id: only the number in the body, plus the os and language headers. The result is null
 * on a connection failure or a non-200 status.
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
 * Asks the server to send the username of the account that owns a smartcard number to the
 * account's contact. Only the code and message of the reply are read.
 */
public class RetrieveUserName extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    /**
     * Sent as smartcard_number, the only form field.
     */
    private final String smartcardNumber;
    private ResponseListener<Void> onResponseListener;

    /**
     * Starts the request at construction. The listener must be set on the new instance before the
     * task finishes.
     */
    public RetrieveUserName(String smartcardNumber) {
        this.smartcardNumber = smartcardNumber;
        execute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... params) {
        // Stays null on an IOException or any status other than 200.
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL("https://www.mobileapi.example/mobile_app/New_Services/v2/retrieve_username");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both waits are 50,000 ms (50 seconds).
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);
            // Language is the only stored value used, and it travels as a header, not in the body.
            conn.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());

            HashMap<String, String> data = new HashMap<>();
            data.put("smartcard_number", this.smartcardNumber);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            // Writing the body has already opened the connection, so this call has no further
            // effect.
            conn.connect();

            // Any other status skips parsing entirely.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                streamReader.close();
                try {
                    // Created before parsing, so malformed JSON returns a non-null response with
                    // no code or message.
                    baseResponse = new BaseResponse<>();
                    JSONObject json = new JSONObject(responseStrBuilder.toString());
                    baseResponse.setResponseCode(json.getString("response_code"));
                    baseResponse.setMessage(json.getString("message"));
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
