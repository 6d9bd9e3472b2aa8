/*
 * Asks the server to deliver the verification code by phone call and turns the reply into a
 * SendVerifyResponse that carries the code session's identifier. The constructor stores the
 * country, dial code, number, captcha and captcha device, then starts the task at once.
 * doInBackground builds a form body from those inputs. It adds the stored customer id and token,
 * plus the username when a token exists, then reads the JSON reply. onPostExecute passes the
 * result to the listener; that result is null when the request fails before the reply stage.
 */
package com.calviza.beIN.api;

import android.util.Log;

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
 * Asks for the mobile verification code by a phone call instead of an SMS, after the captcha:
 * the country, its dial code and the number. Answers the identifier that the verification sends
 * back.
 */
public class SendMobileCodeByCall extends BaseAsyncTask<Void, Void, BaseResponse<SendVerifyResponse>> {
    private final String country_id;
    private final String phone_code;
    private final String mobile;
    private final String captcha;
    private final CaptchaDevice captchaDevice;
    private ResponseListener<SendVerifyResponse> onResponseListener;

    public SendMobileCodeByCall(String country_id, String phone_code, String mobile, String captcha, CaptchaDevice captchaDevice) {
        this.country_id = country_id;
        this.phone_code = phone_code;
        this.mobile = mobile;
        this.captcha = captcha;
        this.captchaDevice = captchaDevice;
        // Starting here means doInBackground may already be running when the caller sets the
        // listener. That is harmless because only onPostExecute reads the listener.
        execute();
    }

    @Override
    protected BaseResponse<SendVerifyResponse> doInBackground(Void... voids) {
        BaseResponse<SendVerifyResponse> baseResponse = null;
        // Declared outside the try so the finally block can disconnect it however the request
        // ends, including when an IOException or JSONException is thrown.
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.service.example/mobile_app/New_Services/v2/send_mobile_verification_code_by_call");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<String, String>();
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String token = storageManager.getToken();
            conn.setRequestProperty("language", storageManager.getCurrentLanguage());
            params.put("customer_id", storageManager.getUserID());
            params.put("token", token);
            // A null or empty token means no one is signed in. The body then has no username, but
            // customer_id and token are still put in the map.
            if (token != null && !token.isEmpty())
                params.put("username", storageManager.getUsername());
            params.put("country_id", country_id);
            params.put("phone_code", phone_code);
            params.put("mobile", mobile);
            params.put("captcha", captcha);
            // The body's os field carries the captcha device's name. The os header set above
            // carries the device value, and both go out with the request.
            params.put("os", captchaDevice.getTextName());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // A non-200 reply gives an empty response; an IOException before this line leaves
            // it null.
            baseResponse = new BaseResponse<>();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                Log.d("response", "response =>" + result);
                JSONObject jsonObject = new JSONObject(result.toString());
                // getString throws when response_code or message is missing. The catch then
                // returns this already-created response as far as it was filled, so a reply that
                // lacks message comes back with its code and no message.
                baseResponse.setResponseCode(jsonObject.getString("response_code"));
                baseResponse.setMessage(jsonObject.getString("message"));
                // optJSONObject gives null when data is absent or not an object. Such a reply
                // keeps its code and message but gets no data.
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null && data.has("mobile_identifier")) {
                    SendVerifyResponse response = new SendVerifyResponse();
                    // Always blank here, because this call reads nothing from the reply except
                    // mobile_identifier.
                    response.setCountryId("");
                    response.setIdentifier(data.getString("mobile_identifier"));
                    baseResponse.setData(response);
                }
            }
        } catch (IOException | JSONException exception) {
            exception.printStackTrace();
        } finally {
            // conn is null only when building the URL or opening the connection failed first.
            if (conn != null)
                conn.disconnect();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<SendVerifyResponse> response) {
        super.onPostExecute(response);
        // Checked because the task may finish before any listener is set; the result is then
        // dropped.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(response);
    }

    public ResponseListener<SendVerifyResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SendVerifyResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
