/*
 * Submits a password reset as a form POST of four values and reads back only the response code and
 * message. The constructor stores the values in final fields and calls execute() at once.
 * doInBackground sends them with the stored language, and onPostExecute passes the result, null
 * included, to the listener if set. Unlike the account calls, no customer id, token or stored
 * username goes in the form; the username sent is the one given.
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
 * Sets a new password for a username, proven by the reset code and the enk value of the code
 * check. Only the code and message of the reply are read.
 */
public class ForgetPasswordReset extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    /**
     * These are final and set before execute(), so the background request reads fixed values.
     */
    private final String code, enk, username, newPassword;
    private ResponseListener<Void> onResponseListener;

    /**
     * execute() is called from the constructor. Attach the listener straight after construction,
     * before onPostExecute runs.
     */
    public ForgetPasswordReset(String code, String enk, String username, String newPassword) {
        this.code = code;
        this.enk = enk;
        this.username = username;
        this.newPassword = newPassword;
        execute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... params) {
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL("https://mobile-api.example/app/New_Services/v2/forget_password_reset");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("os", device);
            // Language is the only value taken from LocalStorageManager here.
            urlConnection.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());

            HashMap<String, String> postParams = new HashMap<>();
            // Each value goes in as given; a null argument is put in the map as null, and how it
            // is encoded is up to getPostDataString.
            postParams.put("code", code);
            postParams.put("enk", enk);
            postParams.put("username", username);
            postParams.put("new_password", newPassword);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            bufferedWriter.write(StaticMethods.getPostDataString(postParams));
            bufferedWriter.flush();
            bufferedWriter.close();
            os.close();
            urlConnection.connect();

            // Only status 200 is parsed; any other status returns null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                // Lines are joined without their breaks, which does not change how the JSON is
                // read.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                try {
                    // Made before parsing, so a body that is not JSON or lacks response_code or
                    // message still returns a non-null response with the fields set up to that
                    // point.
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(result.toString());
                    baseResponse.setResponseCode(object.getString("response_code"));
                    baseResponse.setMessage(object.getString("message"));
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
            // Reached for 200 and for other statuses alike, but skipped when an IOException jumps
            // to the catch.
            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Void> baseResponse) {
        super.onPostExecute(baseResponse);
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
