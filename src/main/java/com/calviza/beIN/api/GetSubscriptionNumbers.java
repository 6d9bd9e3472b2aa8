/*
 * Fetches the logged-in user's account info on a background thread, stores the raw data object
 * through LocalStorageManager and returns a parsed AccountInfoResponse to a listener. The
 * constructor calls execute() at once. doInBackground posts customer_id, token and, with a
 * non-empty token, username, then fills baseResponse, which onPostExecute passes to the listener.
 * The connection is closed in a finally block. An IOException or JSONException only prints a stack
 * trace, leaving baseResponse null, empty or partly filled depending on where it failed.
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

public class GetSubscriptionNumbers extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Read only in onPostExecute; a null listener means the result is not delivered.
     */
    private ResponseListener<AccountInfoResponse> onResponseListener;
    private String response_code, message;
    private BaseResponse<AccountInfoResponse> baseResponse;

    public GetSubscriptionNumbers() {
        // Starts the request from the constructor, so the listener must be attached before
        // onPostExecute runs.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        StringBuilder response = new StringBuilder();
        URL url;
        HttpURLConnection conn = null;
        try {
            url = new URL("https://www.beinmob.com/bein_app/New_Services/v2/get_account_info");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);
            HashMap<String, String> postData = new HashMap<>();

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String customer_id = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            conn.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());
            postData.put("customer_id", customer_id);
            postData.put("token", token);
            // username is sent only alongside a non-null, non-empty token.
            if (token != null && !token.isEmpty())
                postData.put("username", LocalStorageManager.getInstance().getUsername());
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(StaticMethods.getPostDataString(postData));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Set after the status is read, so a connection error leaves it null and a non-200
            // status leaves it empty.
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();
                // Logs the whole reply body under the Get_account_info tag.
                Log.d("Get_account_info", "doInBackground: Get_account_info ==>" + response);

                JSONObject jsonObject = new JSONObject(response.toString());
                response_code = jsonObject.getString("response_code");
                message = jsonObject.getString("message");
                // data is fetched before code and message are copied, so a reply without data
                // leaves baseResponse with neither.
                JSONObject data = jsonObject.getJSONObject("data");

                baseResponse.setResponseCode(response_code);
                baseResponse.setMessage(message);
                // The raw data object is saved before AccountInfoResponse is built, so storage is
                // updated even when a later step fails.
                LocalStorageManager.getInstance().saveAccountInfo(data.toString());
                AccountInfoResponse accountInfoResponse = new AccountInfoResponse();
                accountInfoResponse.fromJson(data.toString());
                baseResponse.setData(accountInfoResponse);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // conn is null only when creating the URL or opening the connection failed; otherwise
            // it is disconnected on success and after any caught error.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onCancelled(Void unused) {
        // Both cancel callbacks only call the superclass and do not notify the listener.
        super.onCancelled(unused);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Passes baseResponse even when it is null or has no data.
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
