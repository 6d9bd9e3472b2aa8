package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.SendVerifyResponse;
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
 * Asks the server to text a verification code to a mobile number, after a captcha. The reply
 * gives the identifier of the code session and the id of the country the number belongs to. An
 * empty identifier starts a new session; a stored one resends within it.
 */
public class SendVerifyRegistrationsCodeSms extends BaseAsyncTask<Void, Void, BaseResponse<SendVerifyResponse>> {

    private final String phone_code, mobile, captcha, mobile_identifier;
    private final CaptchaDevice captchaDevice;
    private ResponseListener<SendVerifyResponse> onResponseListener;

    /**
     * The task starts inside the constructor, so set the listener right after construction.
     */
    public SendVerifyRegistrationsCodeSms(String phone_code, String mobile, String captcha, String mobile_identifier, CaptchaDevice captchaDevice) {
        this.phone_code = phone_code;
        this.mobile = mobile;
        this.captcha = captcha;
        this.mobile_identifier = mobile_identifier;
        this.captchaDevice = captchaDevice;
        execute();
    }

    @Override
    protected BaseResponse<SendVerifyResponse> doInBackground(Void... params) {
        BaseResponse<SendVerifyResponse> baseResponse = null;
        try {
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/send_registeration_verification_code_sms");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The os header is the inherited device value; the os form field below names the
            // captcha service.
            conn.setRequestProperty("os", device);

            HashMap<String, String> post_data = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String userId = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());
            // Identity goes only when present: the number of a signed-in user is changed through
            // this same call.
            if (userId != null && !userId.isEmpty())
                post_data.put("customer_id", userId);
            if (token != null && !token.isEmpty()) {
                post_data.put("token", token);
                post_data.put("username", localStorageManager.getUsername());
            }
            post_data.put("phone_code", phone_code);
            post_data.put("mobile", mobile);
            post_data.put("captcha", captcha);
            post_data.put("mobile_identifier", mobile_identifier);
            post_data.put("os", captchaDevice.getTextName());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(post_data));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                conn.disconnect();
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(builder.toString());
                    baseResponse.setResponseCode(object.getString("response_code"));
                    baseResponse.setMessage(object.getString("message"));
                    // Code and message are set first; data, when present, must hold both the
                    // identifier and the country id.
                    if (object.has("data")) {
                        JSONObject data = object.getJSONObject("data");
                        SendVerifyResponse sendVerifyResponse = new SendVerifyResponse();
                        sendVerifyResponse.setIdentifier(data.getString("mobile_identifier"));
                        sendVerifyResponse.setCountryId(data.getString("country_id"));
                        baseResponse.setData(sendVerifyResponse);
                    }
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
    protected void onPostExecute(BaseResponse<SendVerifyResponse> baseResponse) {
        super.onPostExecute(baseResponse);
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<SendVerifyResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SendVerifyResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
