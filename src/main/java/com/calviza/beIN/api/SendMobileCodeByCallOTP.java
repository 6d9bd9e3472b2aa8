/*
 * Asks the server to phone a number with a verification code tied to a smartcard, and reports only
 * whether the server accepted the request. The constructor stores the dial code, number and
 * smartcard number, then starts the task. doInBackground adds the stored customer id and token,
 * writes the form body, and on status 200 reads the whole reply into a string before parsing it.
 * The listener receives null on any IOException or non-200 status, and an empty response when the
 * body is not the expected JSON.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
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
 * Asks the server to call a mobile number and read out a verification code for a smartcard's
 * validation; the code is then checked with ValidateMobileCodeBySmartCard. Only the code and
 * message of the reply are read.
 */
public class SendMobileCodeByCallOTP extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    /**
     * All three go into the body unchanged, under their own names; the endpoint comes from
     * UrlConstants.
     */
    private final String phone_code, mobile, smartcard_number;
    private ResponseListener<Void> onResponseListener;

    /**
     * The task starts inside the constructor, so set the listener right after construction.
     */
    public SendMobileCodeByCallOTP(String phone_code, String mobile, String smartcard_number) {
        this.phone_code = phone_code;
        this.mobile = mobile;
        this.smartcard_number = smartcard_number;
        execute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... params) {
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL(UrlConstants.Send_mobile_code_by_call_OTP);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> post_data = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String userId = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            // Both headers have to be set before getOutputStream, because HttpURLConnection
            // rejects new request properties once it has connected.
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());
            // As its sibling calls of the smartcard flow: the token always (empty for a guest), the
            // username only with one.
            post_data.put("token", token);
            if (token != null && !token.isEmpty())
                post_data.put("username", localStorageManager.getUsername());
            post_data.put("customer_id", userId);
            post_data.put("smartcard_number", smartcard_number);
            post_data.put("phone_code", phone_code);
            post_data.put("mobile", mobile);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(post_data));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // Any other status leaves baseResponse null, the same result as a network failure, so
            // the listener sees no difference between the two.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                // Catching the JSON error here keeps control inside the outer try, so the
                // disconnect below still runs. Because baseResponse is created first, a bad body
                // yields an empty, non-null response.
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(builder.toString());
                    // A missing response_code throws before message is read, which leaves both
                    // unset.
                    baseResponse.setResponseCode(object.getString("response_code"));
                    baseResponse.setMessage(object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Void> baseResponse) {
        super.onPostExecute(baseResponse);
        // Runs on the main thread with the result of doInBackground; if no listener is set, the
        // result is dropped.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
