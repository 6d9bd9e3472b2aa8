/*
 * Fetches the signed-in user's wallet transfer history in the background and delivers it as a list
 * of TransferHistoryItem objects. The no-argument constructor starts the task immediately.
 * doInBackground posts the stored customer id, token and username, and on HTTP 200 turns each
 * entry of data.transfer_history into an item. The result is both stored in the baseResponse field
 * and returned, and onPostExecute forwards the returned value to the listener.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.TransferHistoryItem;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletTransferHistoryApi extends BaseAsyncTask<Void, Void, BaseResponse<List<TransferHistoryItem>>> {

    /**
     * Also returned from doInBackground; the onPostExecute parameter of the same name shadows it
     * there.
     */
    BaseResponse<List<TransferHistoryItem>> baseResponse;

    public WalletTransferHistoryApi() {

        // No inputs are needed: the request identifies the user only through values kept in
        // LocalStorageManager.
        execute();
    }


    private ResponseListener<List<TransferHistoryItem>> onResponseListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<List<TransferHistoryItem>> doInBackground(Void... params) {

        StringBuilder builder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/wallet_transfer_history");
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
            // customer_id and token are sent even when null; username only when the token is
            // non-empty.
            post_data.put("customer_id", userId);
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
            // On any other status nothing is parsed, and null is returned because the field is
            // never assigned.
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
                    String message = object.getString("message");
                    // The list starts empty, so a reply without a data key still produces an empty
                    // list instead of null data.
                    List<TransferHistoryItem> transferHistoryItems = new ArrayList<>();
                    if (object.has("data")) {
                        JSONObject mainData = object.getJSONObject("data");
                        // Once data is present, transfer_history must be an array; otherwise
                        // JSONException ends parsing with no data, code or message set.
                        JSONArray transfer_history = mainData.getJSONArray("transfer_history");
                        // Example: an array of two objects gives a list of two items in the same
                        // order; an empty array leaves the list empty.
                        for (int i = 0; i < transfer_history.length(); i++) {
                            JSONObject arrayItem = transfer_history.getJSONObject(i);
                            TransferHistoryItem item = new TransferHistoryItem();
                            // All six keys are read with getString, so one entry missing any of
                            // them throws and discards the whole list, including entries already
                            // read.
                            item.setDate(arrayItem.getString("Date"));
                            item.setSendTo(arrayItem.getString("SendTo"));
                            item.setName(arrayItem.getString("Name"));
                            item.setMessage(arrayItem.getString("Message"));
                            item.setAmount(arrayItem.getString("Amount"));
                            item.setAction(arrayItem.getString("Action"));
                            transferHistoryItems.add(item);
                        }
                    }

                    // Data, code and message are set only after the loop, so they appear together
                    // or not at all.
                    baseResponse.setData(transferHistoryItems);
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
            // Closing in finally also covers a read that throws partway through.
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
    protected void onPostExecute(BaseResponse<List<TransferHistoryItem>> baseResponse) {
        super.onPostExecute(baseResponse);
        // Gets null after an IOException or a non-200 status, so callers cannot assume a list.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<List<TransferHistoryItem>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<List<TransferHistoryItem>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
