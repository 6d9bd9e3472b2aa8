/*
 * Sends the code request and hands back its reply. The constructor stores the inputs and starts
 * the task at once. doInBackground then posts a form built from those inputs and from the token,
 * username and language kept in LocalStorageManager, and turns the JSON reply into a BaseResponse.
 * onPostExecute passes that result to the listener on the main thread, so the listener has to be
 * set before the reply comes back.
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
 * Sends a one-time code to a signed-in customer, by type: "1" to the mobile (with the captcha
 * token), "2" to the email, "3" to the smartcard. The purpose names the action it confirms ("4"
 * turning auto-renew off, "5" a wallet transfer). The reply's patch_id names the batch of codes
 * that VerifyCodeRenew checks, and its identifier the code sent; pass the batch id back on later
 * sends of the same action.
 */
public class SendCodeNoRenew extends BaseAsyncTask<Void, Void, BaseResponse<SendRenewCodeNoResponse>> {

    private final String captcha, type, smartCardID, batchID, purpose;
    private ResponseListener<SendRenewCodeNoResponse> onResponseListener;

    /**
     * execute() is the constructor's last step, so the request is already running when the
     * constructor returns. Call setOnResponseListener straight after construction, on the same
     * thread.
     */
    public SendCodeNoRenew(String captcha, String type, String smartCardID, String batchID, String purpose) {
        this.captcha = captcha;
        this.type = type;
        this.smartCardID = smartCardID;
        this.batchID = batchID;
        this.purpose = purpose;
        execute();
    }

    @Override
    protected BaseResponse<SendRenewCodeNoResponse> doInBackground(Void... params) {
        // Stays null when the connection throws or the status is not 200. In those cases the
        // listener receives null.
        BaseResponse<SendRenewCodeNoResponse> baseResponse = null;
        try {
            URL url = new URL("https://api.service.example/mobile_app/New_Services/v2/send_code_for_logged_in_customers");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 50000 ms, which is 50 seconds each for connecting and for reading.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String token = localStorageManager.getToken();
            // The reply's language follows the app's current language setting.
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            HashMap<String, String> data = new HashMap<>();
            data.put("token", token);
            // The token key is always put, but username goes only with a non-empty token.
            if (token != null && !token.isEmpty())
                data.put("username", localStorageManager.getUsername());
            data.put("captcha", captcha);
            data.put("type", type);
            data.put("smartcard_id", smartCardID);
            data.put("patch_id", batchID);
            data.put("purpose", purpose);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // A status other than 200, for example 500, skips reading the body entirely.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine strips line breaks, so the body is joined into one line. That does not
                // affect JSON parsing.
                while ((line = reader.readLine()) != null)
                    builder.append(line);
                reader.close();
                try {
                    // The response is created before parsing begins. If the body is not JSON, the
                    // listener gets an empty response rather than null. If "message" is missing,
                    // it gets a response with only the code set.
                    baseResponse = new BaseResponse<>();
                    JSONObject json = new JSONObject(builder.toString());
                    baseResponse.setResponseCode(json.getString("response_code"));
                    baseResponse.setMessage(json.getString("message"));
                    // Code and message are set first, so a reply without the batch still carries
                    // them.
                    JSONObject object = json.optJSONObject("data");
                    // A reply whose data has no patch_id leaves data unset. A missing identifier
                    // becomes "".
                    if (object != null && object.has("patch_id")) {
                        SendRenewCodeNoResponse response = new SendRenewCodeNoResponse();
                        response.setBatchId(object.getString("patch_id"));
                        response.setIdentifier(object.optString("identifier", ""));
                        baseResponse.setData(response);
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged. The partly filled response is still returned.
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
    protected void onPostExecute(BaseResponse<SendRenewCodeNoResponse> baseResponse) {
        super.onPostExecute(baseResponse);
        // With no listener set, the reply is dropped.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<SendRenewCodeNoResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SendRenewCodeNoResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
