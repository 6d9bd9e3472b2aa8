/*
 * Fetches the stored customer's account details with a form-encoded POST and delivers them to a
 * listener. doInBackground reads the user ID, the token and, when the token is non-empty, the
 * username from LocalStorageManager, posts them, and on HTTP 200 parses response_code, message and
 * the data object. The raw data JSON is saved through saveAccountInfo and also parsed into an
 * AccountInfoResponse set on baseResponse. onPostExecute then passes baseResponse to the listener
 * if one is set.
 */
package com.calviza.beIN.api;

import android.util.Log;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.AccountInfoResponse;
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

public class GetAccountInfo extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Read only in onPostExecute, so it must be set before that step runs for the result to
     * arrive.
     */
    private ResponseListener<AccountInfoResponse> onResponseListener;
    private String response_code, message;
    private BaseResponse<AccountInfoResponse> baseResponse;

    /**
     * Constructing the object starts the request; it takes no arguments because every input comes
     * from LocalStorageManager.
     */
    public GetAccountInfo() {
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        StringBuilder result = new StringBuilder();
        // Declared as null outside the try so the finally block can close and disconnect whatever
        // was opened, on every path.
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        URL url;
        try {
            url = new URL("https://mobile-api.example/app/New_Services/v2/get_account_info");

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);

            urlConnection.setDoOutput(true);

            urlConnection.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String user_id = localStorageManager.getUserID();
            String security_token = localStorageManager.getToken();



            urlConnection.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());

            params.put("customer_id", user_id);
            params.put("token", security_token);
            // username is added only when a token exists; with a null or empty token just
            // customer_id and token are sent.
            if (security_token != null && !security_token.isEmpty()) {
                params.put("username", LocalStorageManager.getInstance().getUsername());
            }

            OutputStream os = urlConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            bufferedWriter.write(StaticMethods.getPostDataString(params));
            bufferedWriter.flush();
            bufferedWriter.close();
            os.close();

            urlConnection.connect();
            int responseCodePost = urlConnection.getResponseCode();
            // Created before the status check, so a non-200 reply yields an empty BaseResponse
            // rather than null; only an exception thrown before this line leaves it null.
            baseResponse = new BaseResponse<>();
            if (responseCodePost == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String response = "";

                while ((response = reader.readLine()) != null) {
                    result.append(response);
                }

                // Logs the full reply body at debug level.
                Log.d("Get_account_info", "doInBackground: Get_account_info ==>"+result);

                JSONObject get_account_info_jsonObject = new JSONObject(result.toString());
                response_code = get_account_info_jsonObject.getString("response_code");
                message = get_account_info_jsonObject.getString("message");
                // getJSONObject throws when data is missing, and that happens before the setters
                // below, so the listener then sees an empty BaseResponse.
                JSONObject data = get_account_info_jsonObject.getJSONObject("data");

                baseResponse.setResponseCode(response_code);
                baseResponse.setMessage(message);
                // The raw data JSON is stored first, then parsed into a fresh AccountInfoResponse.
                LocalStorageManager.getInstance().saveAccountInfo(data.toString());
                AccountInfoResponse accountInfoResponse = new AccountInfoResponse();
                accountInfoResponse.fromJson(data.toString());
                baseResponse.setData(accountInfoResponse);
            }

        } catch (IOException | JSONException e) {
            // IO and parse failures are only logged; the finally block still closes the reader and
            // disconnects.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onCancelled(Void unused) {
        super.onCancelled(unused);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        // baseResponse may be null or empty here, so the listener has to check it.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<AccountInfoResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<AccountInfoResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
