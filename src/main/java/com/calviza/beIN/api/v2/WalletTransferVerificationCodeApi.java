/*
 * Asks the server to issue a verification code for a wallet transfer, then passes the reply to a
 * listener. It sends a captcha answer, the device type the captcha was solved on and a mobile
 * identifier. The constructor stores these values and starts the task. doInBackground posts them
 * with the stored customer id, token and username. On HTTP 200 it parses response_code and
 * message, then an optional data.mobile_identifier into a SendVerifyResponse. The returned
 * BaseResponse goes through onPostExecute to the listener.
 */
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

public class WalletTransferVerificationCodeApi extends BaseAsyncTask<Void, Void, BaseResponse<SendVerifyResponse>> {

    private String mobile_identifier;
    /**
     * Must not be null: getTextName is called on it in doInBackground, where only IOException is
     * caught.
     */
    private CaptchaDevice captchaDevice;
    private String captcha;

    public WalletTransferVerificationCodeApi(final String captcha,
                                             final CaptchaDevice captchaDevice,
                                             final String mobile_identifier) {
        this.captcha = captcha;
        this.mobile_identifier = mobile_identifier;
        this.captchaDevice = captchaDevice;
        // execute() sends the request at construction time; the listener has to be set before
        // onPostExecute runs.
        execute();
    }


    private ResponseListener<SendVerifyResponse> onResponseListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<SendVerifyResponse> doInBackground(Void... params) {

        StringBuilder builder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader reader;
        BaseResponse<SendVerifyResponse> baseResponse = null;
        try {
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/wallet_transfer_verification_code");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // The os header carries the device value from the base class, while the os form field
            // below carries captchaDevice's text name; the two are separate values.
            urlConnection.setRequestProperty("os", device); // device var, in BaseAsyncTaskClass

            HashMap<String, String> post_data = new HashMap<>();

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String userId = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            urlConnection.setRequestProperty("language", localStorageManager.getCurrentLanguage());
            post_data.put("customer_id", userId);
            post_data.put("token", token);
            // username goes along only when a token exists; customer_id and token are sent as
            // read, even when null.
            if (token != null && !token.isEmpty())
                post_data.put("username", localStorageManager.getUsername());

            post_data.put("captcha", captcha);
            post_data.put("os", captchaDevice.getTextName());
            // This is the caller's identifier; what the listener sees in SendVerifyResponse is the
            // one read from the reply's data.
            post_data.put("mobile_identifier", mobile_identifier);
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(post_data));
            writer.flush();
            writer.close();
            os.close();
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // Other statuses return null, because baseResponse is created only on this path.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(builder.toString());
                    String response_code = object.getString("response_code");
                    String message = object.getString("message");

                    // Code and message are set before data is read, so a malformed data block
                    // still leaves them in place.
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    if (object.has("data")) {
                        JSONObject mainData = object.getJSONObject("data");
                        // Throws JSONException when data lacks mobile_identifier, which leaves
                        // data unset but keeps code and message.
                        String identifier = mainData.getString("mobile_identifier");
                        SendVerifyResponse sendVerifyResponse = new SendVerifyResponse();
                        // The country id is set to an empty string, not taken from the reply;
                        // example: data {"mobile_identifier":"m7"} gives identifier "m7".
                        sendVerifyResponse.setCountryId("");
                        sendVerifyResponse.setIdentifier(identifier);
                        baseResponse.setData(sendVerifyResponse);


                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<SendVerifyResponse> baseResponse) {
        super.onPostExecute(baseResponse);
        // Gets null after an IOException or a non-200 status.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<SendVerifyResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SendVerifyResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    /**
     * Narrows ResponseListener to SendVerifyResponse so callers can implement a named type.
     */
    public interface OnResponseListener extends ResponseListener<SendVerifyResponse> {
    }
}
