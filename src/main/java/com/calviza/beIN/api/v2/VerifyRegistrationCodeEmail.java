/*
 * Posts an emailed registration code and passes the server's verdict to a listener, with a new
 * enkm when the reply has one. The constructor stores the email, code, enkm and identifier and
 * starts the task. doInBackground adds any stored session identity, posts the form, and on a 200
 * reply parses response_code, message and the optional data object. Unlike the send calls, any
 * parse failure also yields null, so the listener sees either a fully parsed response or null.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.MobileValidationCodeEnkm;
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
 * Posts the emailed registration code with the email, the enkm of the mobile step and the email
 * identifier, and hands the reply's new enkm to the listener.
 */
public class VerifyRegistrationCodeEmail extends BaseAsyncTask<Void, Void, BaseResponse<MobileValidationCodeEnkm>> {

    /**
     * Set once in the constructor before execute and posted as given.
     */
    private final String email, code, enkm, email_identifier;
    private ResponseListener<MobileValidationCodeEnkm> onResponseListener;

    /**
     * The task starts inside the constructor, so set the listener right after construction.
     */
    public VerifyRegistrationCodeEmail(String email, String code, String enkm, String email_identifier) {
        this.email = email;
        this.code = code;
        this.enkm = enkm;
        this.email_identifier = email_identifier;
        // Called last, so doInBackground finds all four fields assigned.
        execute();
    }

    @Override
    protected BaseResponse<MobileValidationCodeEnkm> doInBackground(Void... params) {
        // Null is the result for an IOException, a non-200 status or, through the catch below, any
        // JSON failure.
        BaseResponse<MobileValidationCodeEnkm> baseResponse = null;
        try {
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/verify_registeration_code_email");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 50000 ms; a timeout is an IOException and gives
            // null.
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("os", device);

            HashMap<String, String> post_data = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String userId = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            urlConnection.setRequestProperty("language", localStorageManager.getCurrentLanguage());
            if (userId != null && !userId.isEmpty())
                post_data.put("customer_id", userId);
            // username is sent only with a non-empty token.
            if (token != null && !token.isEmpty()) {
                post_data.put("token", token);
                post_data.put("username", localStorageManager.getUsername());
            }
            post_data.put("email", email);
            post_data.put("code", code);
            post_data.put("enkm", enkm);
            post_data.put("email_identifier", email_identifier);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(post_data));
            writer.flush();
            writer.close();
            os.close();
            // getOutputStream opened the connection and the body is closed, so this call changes
            // nothing.
            urlConnection.connect();

            // Only a 200 reply is read; other statuses keep the null result.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    reader.close();
                    urlConnection.disconnect();
                }
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(builder.toString());
                    baseResponse.setResponseCode(object.getString("response_code"));
                    baseResponse.setMessage(object.getString("message"));
                    // Parsed as in the SMS code check: a missing enkm key leaves it null.
                    if (object.has("data")) {
                        // Throws JSONException if data is not an object, which the catch turns
                        // into a null result.
                        JSONObject data = object.getJSONObject("data");
                        MobileValidationCodeEnkm mobileValidationCodeEnkm = new MobileValidationCodeEnkm();
                        mobileValidationCodeEnkm.setEnkm(data.has("enkm") ? data.getString("enkm") : null);
                        // Data is set only after the enkm read, so a response built from a reply
                        // with data always carries a MobileValidationCodeEnkm.
                        baseResponse.setData(mobileValidationCodeEnkm);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Discards the partly filled response, so the listener never sees a code
                    // without its message.
                    baseResponse = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<MobileValidationCodeEnkm> baseResponse) {
        super.onPostExecute(baseResponse);
        // The listener must accept null; with no listener the result is dropped.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<MobileValidationCodeEnkm> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<MobileValidationCodeEnkm> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
