/*
 * Posts the stored customer id and token, plus the username when a token exists, and returns
 * whether the server reports the customer's documents as existing. The constructor starts the
 * task. doInBackground reads the JSON reply on status 200 and reduces it to a plain true or false.
 * onPostExecute hands the result to the listener.
 */
package com.calviza.beIN.api.v2;

import android.util.Log;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.api.BaseAsyncTask;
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
 * Asks whether the signed-in customer's ID documents are on file and verified.
 */
public class CheckVerifiedDocumentsApi extends BaseAsyncTask<Void, Void, BaseResponse<Boolean>> {

    /**
     * Read only in onPostExecute, so setting it right after the constructor returns is enough to
     * receive the result.
     */
    private ResponseListener<Boolean> onResponseListener;

    public CheckVerifiedDocumentsApi() {

        // The request takes no inputs of its own; everything it sends comes from
        // LocalStorageManager.
        execute();
    }

    @Override
    protected BaseResponse<Boolean> doInBackground(Void... voids) {
        BaseResponse<Boolean> baseResponse = null;
        try {
            URL url = new URL("https://api.service.example/mobile_app/New_Services/v2/check_verified_documents_exist");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<String, String>();
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String token = storageManager.getToken();
            conn.setRequestProperty("language", storageManager.getCurrentLanguage());
            params.put("customer_id", storageManager.getUserID());
            params.put("token", token);
            // Without a token the body holds only customer_id and token.
            if (token != null && !token.isEmpty())
                params.put("username", storageManager.getUsername());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // A non-200 reply gives an empty response; an IOException before this line leaves
            // it null.
            baseResponse = new BaseResponse<>();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                Log.d("response", "response =>" + result);
                JSONObject jsonObject = new JSONObject(result.toString());
                // A missing response_code or message throws into the catch below. That returns
                // this response with no data, and for a missing message only the code is set.
                baseResponse.setResponseCode(jsonObject.getString("response_code"));
                baseResponse.setMessage(jsonObject.getString("message"));
                JSONObject data = jsonObject.optJSONObject("data");
                // False when data is missing or not an object, or when documents_exist is absent
                // or false; true only when documents_exist reads as true.
                baseResponse.setData(data != null && data.optBoolean("documents_exist"));
            }
            conn.disconnect();
        } catch (IOException | JSONException exception) {
            exception.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Boolean> response) {
        super.onPostExecute(response);
        // Called on the main thread with the result; when no listener is set, the result is
        // discarded.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(response);
    }

    public ResponseListener<Boolean> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Boolean> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
