/*
 * Asks the change_username endpoint to rename the signed-in user and delivers the parsed reply to
 * a listener. doInBackground returns its BaseResponse instead of storing it in a field, and that
 * value arrives as the argument of onPostExecute, which forwards it. The request sends only the
 * token, the username when a token exists, and the new name; no customer id or stored user id is
 * included. The constructor starts the task, so the listener must be set before onPostExecute
 * runs.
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

public class UpdateUsername extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    private ResponseListener<Void> onResponseListener;
    /**
     * The requested name, sent as new_user_name.
     */
    private String new_user_name;

    public UpdateUsername(String newUsername) {
        new_user_name = newUsername;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... voids) {
        // Returned as null after a non-200 status or an I/O failure before parsing, and the
        // listener then receives that null.
        BaseResponse<Void> baseResponse = null;
        // Collects the body lines; readLine drops the line breaks, so a multi-line body becomes
        // one string.
        StringBuilder sb = new StringBuilder();
        try {
            String actionURL = "https://www.service.example/app/New_Services/v2/change_username";
            URL url;
            url = new URL(actionURL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Both limits are 50000 ms, which is 50 seconds.
            httpURLConnection.setReadTimeout(50000);
            httpURLConnection.setConnectTimeout(50000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("os", BaseAsyncTask.device);
            HashMap<String, String> parameters = new HashMap<>();
            String language = LocalStorageManager.getInstance().getCurrentLanguage();
            String customer_id = LocalStorageManager.getInstance().getUserID();
            String token = LocalStorageManager.getInstance().getToken();
            httpURLConnection.setRequestProperty("language", language);
            parameters.put("token", token);
            // The username is included only when the token is non-empty.
            if (token != null && !token.isEmpty()) {
                parameters.put("username", LocalStorageManager.getInstance().getUsername());
            }
            parameters.put("new_user_name", new_user_name);
            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(parameters));
            writer.flush();
            writer.close();
            os.close();
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    br.close();
                    httpURLConnection.disconnect();
                }
                // Created before parsing, so an invalid body, or one missing "message", returns a
                // non-null object with neither code nor message set. Example:
                // {"response_code":"0","message":"m"} yields code 0 and message m.
                baseResponse = new BaseResponse<>();
                JSONObject object = new JSONObject(sb.toString());
                String response_code = object.getString("response_code");
                String message = object.getString("message");
                baseResponse.setResponseCode(response_code);
                baseResponse.setMessage(message);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Void> baseResponse) {
        super.onPostExecute(baseResponse);
        // With no listener set, the result is discarded.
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
