/*
 * Sends a POST to the block_device endpoint carrying the stored token and, when that token is
 * non-empty, the stored username, then reports the server's response_code and message to a
 * listener. The constructor takes no arguments and starts the task itself; everything sent is read
 * from LocalStorageManager when doInBackground runs. baseResponse is created once the status code
 * is known. So the listener gets null only when an IOException comes first, and otherwise gets an
 * object that only a parsed 200 reply fills.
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

public class DeleteAccountApi extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Overwritten from storage in doInBackground, so this empty initial value is never sent.
     */
    private String _token = "";

    private String response_code;
    private String message;
    private BaseResponse<Void> baseResponse;

    public DeleteAccountApi() {

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL("https://mobile.example/app/New_Services/v2/block_device");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            // The token is read when the task runs, not when the object is constructed.
            _token = storageManager.getToken();
            String preferredLanguage = storageManager.getCurrentLanguage();

            conn.setRequestProperty("language", preferredLanguage);

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("token", _token);
            // With a null or empty token, the body still has a token key but no username key.
            if (_token != null && !_token.isEmpty()) {
                requestParams.put("username", LocalStorageManager.getInstance().getUsername());
            }

            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(StaticMethods.getPostDataString(requestParams));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();

            baseResponse = new BaseResponse<>();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = null;

                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String data = "";

                String input;

                while ((input = br.readLine()) != null) {
                    data += input;
                }

                br.close();
                conn.disconnect();

                // An empty 200 body returns early. baseResponse already exists, so the listener
                // still gets an object with no code or message.
                if (data.length() == 0) {
                    return null;
                } else {

                    try {
                        JSONObject root = new JSONObject(data);

                        // Both keys must be present. A missing one throws before either setter
                        // runs, which leaves baseResponse empty.
                        response_code = root.getString("response_code");

                        message = root.getString("message");

                        baseResponse.setResponseCode(response_code);
                        baseResponse.setMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (getOnResponseListener() != null) {
            // The listener receives the field, not the null that doInBackground returns.
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
    }

    private ResponseListener<Void> onResponseListener;

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
