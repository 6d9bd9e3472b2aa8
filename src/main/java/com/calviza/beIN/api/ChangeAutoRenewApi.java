/*
 * Posts a smart card id and a patch id with the session token to the change-auto-renew URL from
 * UrlConstants and returns the server's code and message. The constructor stores both ids and
 * calls execute(); doInBackground runs the request and onPostExecute passes the result, null when
 * the network call fails or the status is not 200, to the listener on the main thread. No on or
 * off flag is sent, so the patch id alone tells the two cases apart.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.UrlConstants;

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
 * Switches the auto renewal of a smart card: on from the subscriptions list (patch id ""), off
 * after the code check of the renewal verification (the batch id of the sent code). Only the code
 * and message of the reply are read.
 */
public class ChangeAutoRenewApi extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    /**
     * Both ids are put into the map unchanged, so the patch_id key is present even when patchId is
     * an empty string.
     */
    private final String smartCardId, patchId;
    private ResponseListener<Void> onResponseListener;

    /**
     * execute() is called from the constructor. Attach the listener straight after construction,
     * before onPostExecute runs.
     */
    public ChangeAutoRenewApi(String smartCardId, String patchId) {
        this.smartCardId = smartCardId;
        this.patchId = patchId;
        // Each instance runs once; switching the same card again needs a new object.
        execute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... params) {
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL(UrlConstants.Change_auto_renew);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("os", device);

            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            urlConnection.setRequestProperty("language", storageManager.getCurrentLanguage());
            String token = storageManager.getToken();

            HashMap<String, String> postParams = new HashMap<>();
            // The token key goes in even when no token is stored; only username depends on a
            // non-empty token.
            postParams.put("token", token);
            if (token != null && !token.isEmpty())
                postParams.put("username", storageManager.getUsername());
            postParams.put("smartcard_id", smartCardId);
            postParams.put("patch_id", patchId);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            bufferedWriter.write(StaticMethods.getPostDataString(postParams));
            bufferedWriter.flush();
            bufferedWriter.close();
            os.close();
            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                // The finally closes the reader and the connection even when a read fails; that
                // IOException reaches the outer catch and the result stays null.
                try {
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } finally {
                    reader.close();
                    urlConnection.disconnect();
                }
                try {
                    // Created before parsing, so a body that is not JSON, or lacks response_code,
                    // still yields a non-null response with no code; one lacking only message
                    // keeps its code.
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(result.toString());
                    baseResponse.setResponseCode(object.getString("response_code"));
                    baseResponse.setMessage(object.getString("message"));
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null only after an IOException or a non-200 status.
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
