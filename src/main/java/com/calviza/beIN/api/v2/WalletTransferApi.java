/*
 * Sends a wallet transfer request and hands the server's response code and message to a listener.
 * The request names the recipient, a message, an amount, a smartcard id and a batch id. The
 * constructor stores the five values and starts the task. doInBackground builds the POST with the
 * stored token and username and returns the parsed BaseResponse, which onPostExecute receives and
 * gives to the listener. No payload is read from the reply, only its code and message.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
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

public class WalletTransferApi extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    private final String friendName;
    private final String message;
    private final String amount;
    private final String smartCardID;
    private final String batchID;

    /**
     * The amount arrives as a String and is sent exactly as passed, with no parsing or range check
     * here.
     */
    public WalletTransferApi(final String friendName,
                             final String message,
                             final String amount,
                             final String smartCardID,
                             final String batchID) {
        this.friendName = friendName;
        this.message = message;
        this.amount = amount;
        this.smartCardID = smartCardID;
        this.batchID = batchID;
        // execute() starts the request immediately, so constructing this object is what sends the
        // transfer; set the listener before the task completes.
        execute();
    }


    private ResponseListener<Void> onResponseListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... params) {

        StringBuilder builder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        // A local rather than a field: null is returned when the request fails or the status is
        // not 200.
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/wallet_transfer");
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
            post_data.put("to_username", this.friendName);
            // The recipient is sent twice, as to_username and as confirm_username, both taken from
            // friendName.
            post_data.put("confirm_username", this.friendName);
            post_data.put("message",  this.message);
            post_data.put("amount",  this.amount);
            post_data.put("smartcard_id", this.smartCardID);
            // batchID goes out under the key patch_id.
            post_data.put("patch_id", this.batchID);
            // token is put even when null, while username is added only when the token is
            // non-empty.
            post_data.put("token", token);
            if (token != null && !token.isEmpty())
                post_data.put("username", localStorageManager.getUsername());

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(post_data));
            writer.flush();
            writer.close();
            os.close();
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject object = new JSONObject(builder.toString());
                    String response_code = object.getString("response_code");
                    // This local message shadows the field, so from here message is the server's
                    // text, not the one the user wrote.
                    String message = object.getString("message");

                    // When response_code or message is missing, JSONException skips these calls,
                    // but baseResponse already exists, so the listener gets an object with neither
                    // set.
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
            // The reader is closed in finally rather than after the loop, so it is also closed
            // when reading throws.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Void> baseResponse) {
        super.onPostExecute(baseResponse);
        // Receives the value returned by doInBackground, which may be null.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    /**
     * Fixes the generic type to Void, so callers can implement one named interface instead of
     * ResponseListener<Void>.
     */
    public interface OnResponseListener extends ResponseListener<Void> {
    }
}
