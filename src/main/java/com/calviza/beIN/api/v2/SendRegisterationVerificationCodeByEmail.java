/*
 * Posts an email address for a registration code and passes the server's answer to a listener,
 * with the identifier of the email code session when the reply gives one. The constructor stores
 * the three arguments and starts the task. doInBackground adds any stored session identity, posts
 * the form, and on a 200 reply reads response_code and message, then the optional data object into
 * a SendVerifyResponse. onPostExecute gives the result to the listener, or null after an
 * IOException or a non-200 status.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.SendVerifyResponse;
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
 * Asks the server to email a verification code during registration. enkm is the value from the
 * mobile step. The reply gives the identifier of the email code session; an empty identifier
 * starts a new session, a stored one resends within it.
 */
public class SendRegisterationVerificationCodeByEmail extends BaseAsyncTask<Void, Void, BaseResponse<SendVerifyResponse>> {

    /**
     * Set once in the constructor and sent unchanged; no value here is checked or trimmed.
     */
    private final String email, enkm, email_identifier;
    private ResponseListener<SendVerifyResponse> onResponseListener;

    /**
     * The task starts inside the constructor, so set the listener right after construction.
     */
    public SendRegisterationVerificationCodeByEmail(String email, String enkm, String email_identifier) {
        this.email = email;
        this.enkm = enkm;
        this.email_identifier = email_identifier;
        // Runs after all three fields are set, since doInBackground reads them.
        execute();
    }

    @Override
    protected BaseResponse<SendVerifyResponse> doInBackground(Void... params) {
        BaseResponse<SendVerifyResponse> baseResponse = null;
        try {
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/send_registeration_verification_code_email");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 50000 ms; a timeout ends as a caught IOException
            // and a null result.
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
            if (userId != null && !userId.isEmpty())
                post_data.put("customer_id", userId);
            // username is sent only alongside a non-empty token; customer_id goes on its own
            // whenever it is stored.
            if (token != null && !token.isEmpty()) {
                post_data.put("token", token);
                post_data.put("username", localStorageManager.getUsername());
            }
            post_data.put("email", email);
            post_data.put("enkm", enkm);
            post_data.put("email_identifier", email_identifier);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(post_data));
            writer.flush();
            writer.close();
            os.close();
            // The body is already written and closed, and getOutputStream opened the connection,
            // so this call adds nothing.
            conn.connect();

            // Only a 200 reply is read; any other status leaves the result null.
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
                    // Created before parsing, so a JSONException keeps a non-null response with
                    // whatever was set before it, for example a code and message but no data.
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(builder.toString());
                    baseResponse.setResponseCode(object.getString("response_code"));
                    baseResponse.setMessage(object.getString("message"));
                    // Code and message are set first; data, when present, must hold the
                    // identifier. The reply carries no country, so the country id stays blank.
                    if (object.has("data")) {
                        // Throws JSONException if data is not an object, such as null or a string,
                        // leaving data unset while code and message remain.
                        JSONObject data = object.getJSONObject("data");
                        SendVerifyResponse sendVerifyResponse = new SendVerifyResponse();
                        sendVerifyResponse.setCountryId("");
                        sendVerifyResponse.setIdentifier(data.getString("email_identifier"));
                        // Reached only when email_identifier was read, so any data that is set
                        // always carries an identifier and the blank country id.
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
        // With no listener the result is dropped; a non-null response may still lack data when the
        // reply had none.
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
