/*
 * Sends a phone code, mobile number and received verification code to the SMS registration check
 * endpoint in the background, then hands the parsed reply to a listener. The constructor stores
 * the inputs and starts the task at once. doInBackground builds a POST from those inputs plus the
 * stored user id, username and token, then fills the baseResponse field. onPostExecute passes that
 * field to the listener. The result travels through the field, not through the task's return
 * value, which is always null.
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

public class VerifyRegistrationCodeSMS extends BaseAsyncTask<Void, Void, Void> {

    private String phone_code;
    private String code;
    private String mobile;
    private final String mobile_identifier;

    /**
     * Stays null unless the server answers HTTP 200. It is created before parsing, so a JSON error
     * leaves a response with no code or message set, not null.
     */
    BaseResponse<MobileValidationCodeEnkm> baseResponse;

    public VerifyRegistrationCodeSMS(final String phone_code, final String mobile, final String code, String mobile_identifier) {
        this.phone_code = phone_code;
        this.code = code;
        this.mobile = mobile;
        this.mobile_identifier = mobile_identifier;
        // execute() runs inside the constructor, so the request is already under way when the
        // caller gets the object; the listener only has to be set before onPostExecute runs.
        execute();
    }


    /**
     * Read only in onPostExecute; while it is null the result is dropped.
     */
    private ResponseListener<MobileValidationCodeEnkm> onResponseListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        StringBuilder builder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader reader;
        try {
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/verify_registeration_code_sms");
            urlConnection = (HttpURLConnection) url.openConnection();
            // Both limits are 50000 ms, that is 50 seconds each for connecting and for reading.
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("os", device); // device var, in BaseAsyncTaskClass
            HashMap<String, String> post_data = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String userId = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            urlConnection.setRequestProperty("language", localStorageManager.getCurrentLanguage());
            // customer_id is sent only for a non-empty stored user id, so a user with no stored id
            // posts just the phone fields and identifier.
            if (userId != null && !userId.isEmpty())
                post_data.put("customer_id", userId);

            // username is gated on the token, not on the username itself, so it is sent only
            // together with a token.
            if (token != null && !token.isEmpty())
                post_data.put("username", localStorageManager.getUsername());

            if (token != null && !token.isEmpty())
                post_data.put("token", token);

            post_data.put("phone_code", phone_code);
            post_data.put("code", code);
            post_data.put("mobile", mobile);
            post_data.put("mobile_identifier", this.mobile_identifier);
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The map is turned into a string by StaticMethods.getPostDataString and written as
            // UTF-8 before getResponseCode sends the request and waits for the reply.
            writer.write(StaticMethods.getPostDataString(post_data));
            writer.flush();
            writer.close();
            os.close();


            // Opening the output stream already connected, so this call changes nothing.
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // Any other status, such as 404 or 500, skips parsing and leaves baseResponse as it
            // was, which is null on a fresh task.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                // readLine drops line breaks, so the lines are joined into one string; the JSON
                // parser does not need them.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(builder.toString());
                    // getString throws JSONException when response_code or message is missing,
                    // which skips every later set call.
                    String response_code = object.getString("response_code");
                    String message = object.getString("message");

                    if (object.has("data")) {
                        JSONObject data = object.getJSONObject("data");
                        if (data != null) {
                            MobileValidationCodeEnkm mobileValidationCodeEnkm = new MobileValidationCodeEnkm();
                            // Example: a data object {"enkm":"a1"} gives enkm "a1"; a data object
                            // without that key gives null; a reply with no data key leaves data
                            // unset.
                            mobileValidationCodeEnkm.setEnkm(data.has("enkm") ? data.getString("enkm") : null);
                            baseResponse.setData(mobileValidationCodeEnkm);
                        }
                    }

                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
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

        // The parsed result lives in the field, so returning null here loses nothing.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs after doInBackground returns; the listener may get null when the request failed or
        // the status was not 200.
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
