/*
 * Posts a request for a spoken verification code and passes the server's answer to a listener. The
 * constructor stores its arguments and starts the task at once. doInBackground builds a form from
 * the stored session and those arguments, posts it, and on a 200 reply parses response_code and
 * message into a BaseResponse. onPostExecute hands that result, or null, to the listener. A null
 * result means the post ended in an IOException or the status was not 200.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.ui.base.CaptchaDevice;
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
 * Asks the server to call a mobile number and read out a verification code, after a captcha.
 * Only the code and message of the reply are read.
 */
public class SendRegisterationVerificationCodeByCall extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    /**
     * Set once in the constructor before execute, so the background work reads values that never
     * change.
     */
    private final String country_id, phone_code, mobile, captcha;
    private final CaptchaDevice captchaDevice;
    private ResponseListener<Void> onResponseListener;

    /**
     * The task starts inside the constructor, so set the listener right after construction.
     */
    public SendRegisterationVerificationCodeByCall(String country_id, String phone_code, String mobile, String captcha, CaptchaDevice captchaDevice) {
        this.country_id = country_id;
        this.phone_code = phone_code;
        this.mobile = mobile;
        this.captcha = captcha;
        this.captchaDevice = captchaDevice;
        // Runs last so that every field is assigned before doInBackground can read it.
        execute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... params) {
        // Stays null when an IOException is thrown or the status is not 200, and the listener then
        // gets null.
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/send_registeration_verification_code_by_call");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both limits are 50000 ms, so a stalled connect or read fails after 50 seconds with
            // an IOException that the catch below takes.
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
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());
            // Identity fields go only when stored and non-empty, so a caller with no session sends
            // just the number and the captcha; username goes only with a token.
            if (userId != null && !userId.isEmpty())
                post_data.put("customer_id", userId);
            if (token != null && !token.isEmpty()) {
                post_data.put("token", token);
                post_data.put("username", localStorageManager.getUsername());
            }
            // A null country id goes as an empty value.
            post_data.put("country_id", country_id);
            post_data.put("phone_code", phone_code);
            post_data.put("mobile", mobile);
            post_data.put("captcha", captcha);
            // captchaDevice must be non-null: a null here throws a NullPointerException, which the
            // IOException catch does not take.
            post_data.put("os", captchaDevice.getTextName());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(post_data));
            writer.flush();
            writer.close();
            os.close();
            // getOutputStream has already opened the connection, so this call does not reconnect;
            // the body is complete and closed before the status is read.
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    reader.close();
                    conn.disconnect();
                }
                try {
                    // Made before parsing, so a JSONException leaves a non-null response holding
                    // only what was set before the failure: a reply without a message keeps its
                    // code and has no message.
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(builder.toString());
                    baseResponse.setResponseCode(object.getString("response_code"));
                    baseResponse.setMessage(object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Void> baseResponse) {
        super.onPostExecute(baseResponse);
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
