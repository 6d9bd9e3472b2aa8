/*
 * Sends a phone number, captcha answer and related identifiers to the SMS verification endpoint as
 * a POST, and turns the JSON reply into a BaseResponse holding a SendVerifyResponse. The
 * constructor stores its arguments and starts the task at once. doInBackground builds and sends
 * the request, then reads and parses the reply, and onPostExecute hands the result to the
 * listener. Language, token, customer id and username come from the LocalStorageManager singleton
 * when the request is built, not from the constructor.
 */
package com.calviza.beIN.api;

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
 * The result is null after an IOException or a status other than 200. A reply that fails to parse
 * still yields a BaseResponse holding whatever fields were set before the error.
 */
public class SendMobileCodeBySMS extends BaseAsyncTask<Void, Void, BaseResponse<SendVerifyResponse>> {

    private String response_code;
    private String _phone_code, _mobile, productID;
    private final String captcha;
    private final String mobile_identifier;
    private final CaptchaDevice captchaDevice;
    private ResponseListener<SendVerifyResponse> onResponseListener;
    private String _country_id;

    public SendMobileCodeBySMS(String _country_id, String _phone_code, String _mobile, String productID, String captcha, String mobile_identifier, CaptchaDevice captchaDevice) {
        this._country_id = _country_id;
        this._phone_code = _phone_code;
        this._mobile = _mobile;
        this.captcha = captcha;
        this.mobile_identifier = mobile_identifier;
        this.captchaDevice = captchaDevice;
        this.productID = productID;

        // The task starts inside the constructor, so the listener can only be attached to the
        // returned instance afterwards. It is read only when onPostExecute runs.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<SendVerifyResponse> doInBackground(Void... params) {

        BaseResponse<SendVerifyResponse> baseResponse = null;
        try {
            URL url = new URL("https://api.example/mobile_app/New_Services/v2/send_mobile_verification_code_by_sms");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds, so a stalled connect or read gives up after 50
            // seconds. It then throws an IOException, which ends in a null result.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The header carries the inherited device value, while the body's os field below comes
            // from captchaDevice.
            conn.setRequestProperty("os", device);

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            LocalStorageManager prefs = LocalStorageManager.getInstance();
            String lang = prefs.getCurrentLanguage();
            String customer_id = prefs.getUserID();
            String token = prefs.getToken();
            conn.setRequestProperty("language", lang);
            token = prefs.getToken();

            postDataParams.put("token", token);
            // A null or empty token is still put under "token". username is added only when the
            // token is non-empty, so a call with no stored token sends no username.
            if (token != null && !token.isEmpty())
                postDataParams.put("username", LocalStorageManager.getInstance().getUsername());
            postDataParams.put("phone_code", _phone_code);
            postDataParams.put("mobile", _mobile);
            postDataParams.put("customer_id", customer_id);
            postDataParams.put("captcha", this.captcha);
            postDataParams.put("mobile_identifier", this.mobile_identifier);
            postDataParams.put("product_id", this.productID);
            postDataParams.put("country_id", this._country_id);
            postDataParams.put("os", this.captchaDevice.getTextName());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The parameters sit in a HashMap, so their order in the encoded body is not fixed.
            writer.write(StaticMethods.getPostDataString(postDataParams));

            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                try {
                    // readLine strips line breaks, so a multi-line reply is joined into one string
                    // before parsing.
                    while ((line = reader.readLine()) != null) {
                        responseBuilder.append(line);
                    }
                } finally {
                    reader.close();
                    conn.disconnect();
                }

                try {
                    // Creating the response before parsing means that a malformed body, or a
                    // missing response_code or message, still returns an empty or partly filled
                    // BaseResponse rather than null.
                    baseResponse = new BaseResponse<>();
                    JSONObject responseObj = new JSONObject(responseBuilder.toString());
                    response_code = responseObj.getString("response_code");

                    String message = responseObj.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    // data is optional. When it is present it must hold mobile_identifier, or the
                    // JSONException leaves the response with code and message but no data. The
                    // country id is always set to an empty string, not read from the reply.
                    if (responseObj.has("data")) {
                        JSONObject data = responseObj.getJSONObject("data");
                        String identifier = data.getString("mobile_identifier");
                        SendVerifyResponse sendVerifyResponse = new SendVerifyResponse();
                        sendVerifyResponse.setCountryId("");
                        sendVerifyResponse.setIdentifier(identifier);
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
        // The result may be null. It is dropped when no listener has been set.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<SendVerifyResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SendVerifyResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
