/*
 * Posts a user's registration profile, taken from a RegistrationData object, to the registration
 * data check endpoint in the background and reports the server's reply to a listener. The
 * constructor keeps the RegistrationData and starts the task at once. doInBackground adds the
 * stored customer id, username and token and sends the form. On HTTP 200 it parses response_code,
 * message and an optional enkm into the baseResponse field. onPostExecute reads that field, since
 * doInBackground returns null.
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
 * Sends new profile data for verification.
 */
public class VerifyRegistrationData extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Null until a 200 reply arrives. It is set before parsing, so malformed JSON yields a
     * response with no code or message rather than null.
     */
    BaseResponse<MobileValidationCodeEnkm> baseResponse;


    private ResponseListener<MobileValidationCodeEnkm> onResponseListener;

    /**
     * Its getters are called on the background thread inside doInBackground, so values are read
     * when the request is built, not when the object is constructed.
     */
    private RegistrationData registrationData;

    public VerifyRegistrationData(RegistrationData registrationData) {
        this.registrationData = registrationData;
        // The request starts here, so a listener set right after construction still gets the
        // result as long as it is set before onPostExecute.
        execute();
    }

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
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/verify_registeration_data");
            urlConnection = (HttpURLConnection) url.openConnection();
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
            // Unlike the SMS code step, customer_id, username and token are put even when empty or
            // null; how a null value is written is up to StaticMethods.getPostDataString.
            post_data.put("customer_id", userId);
            post_data.put("username", localStorageManager.getUsername());
            post_data.put("token", token);
            post_data.put("first_name", registrationData.getFirstName());
            post_data.put("middle_name",  registrationData.getMiddleName());
            post_data.put("last_name", registrationData.getLastName());
            post_data.put("address", registrationData.getAddress());
            post_data.put("city_id",  registrationData.getCityId());
            // dob is sent as the single string from getDobAsAJson, not as separate date fields.
            post_data.put("dob",  registrationData.getDobAsAJson());
            // enkm, mobile_identifier and email_identifier all come from registrationData; none is
            // checked for null here.
            post_data.put("enkm", registrationData.getEnkm());
            post_data.put("mobile_identifier", registrationData.getMobileIdentifier());
            post_data.put("email_identifier", registrationData.getEmailIdentifier());
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(post_data));
            writer.flush();
            writer.close();
            os.close();


            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // Other statuses are not parsed, and the listener later gets whatever baseResponse
            // holds, which is null on a fresh task.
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
                    // A missing response_code or message throws JSONException here, so neither is
                    // set and data is never read.
                    String response_code = object.getString("response_code");
                    String message = object.getString("message");

                    if (object.has("data")) {
                        JSONObject data = object.getJSONObject("data");
                        if (data != null) {
                            MobileValidationCodeEnkm mobileValidationCodeEnkm = new MobileValidationCodeEnkm();
                            // Example: {"response_code":"0","message":"ok","data":{"enkm":"k9"}}
                            // yields data with enkm "k9"; without a data key, data is never set.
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
            // Runs both after success and after an IOException, so the connection is released
            // either way.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener receives null when the request failed or the status was not 200, so callers
        // must check for it.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<MobileValidationCodeEnkm> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<MobileValidationCodeEnkm> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
    }
}
