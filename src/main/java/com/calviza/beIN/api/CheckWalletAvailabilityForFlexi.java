/*
 * Asks the server whether the wallet on a smartcard can cover a given whole amount, and returns
 * availability and balance to a listener as WalletInfo. The constructor stores the smartcard id
 * and amount and starts the task at once. doInBackground posts them with the stored session values
 * to a single endpoint and, on HTTP 200, fills baseResponse. onPostExecute hands that field to the
 * listener if one is set. A missing "data" object is tolerated here, and the connection is
 * released in a finally block once it has been opened.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.payment.options.WalletInfo;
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

public class CheckWalletAvailabilityForFlexi extends BaseAsyncTask<Void, Void, Void> {


    private BaseResponse<WalletInfo> baseResponse;
    private String smartcard_id;
    /**
     * Held as an int and sent as its decimal text, so 250 is posted as "250". No fractional amount
     * can be expressed.
     */
    private int amount;
    private ResponseListener<WalletInfo> onResponseListener;

    public CheckWalletAvailabilityForFlexi(String smartcardId, int amount) {
        this.smartcard_id = smartcardId;
        this.amount = amount;
        execute();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Starts as null so the finally block can tell whether a connection was ever opened.
        HttpURLConnection conn = null;
        URL url;
        String urlString = "https://www.mobile-service.example/mobile_app/New_Services/v2/is_wallet_available_flexi";

        try {
            url = new URL(urlString);

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000/* milliseconds */);
            conn.setConnectTimeout(50000/* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);
            HashMap<String, String> map = new HashMap<String, String>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String userID = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            String language = localStorageManager.getCurrentLanguage();
            conn.setRequestProperty("language", language);

            map.put("customer_id", userID);
            // The token is put in the map even when null or empty, and username is added only when
            // the token has content.
            map.put("token", token);
            if (!(token == null || token.isEmpty())) {
                map.put("username", LocalStorageManager.getInstance().getUsername());
            }
            map.put("smartcard_id", smartcard_id);
            map.put("amount", String.valueOf(amount));

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(map));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Only status 200 is parsed. Any other status leaves baseResponse null, and the
            // listener receives null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    sb = sb.append(line);
                }
                in.close();
                try {

                    // Created before parsing, so a malformed body still reaches the listener as an
                    // empty object rather than null.
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    String response_code = jsonObject.getString("response_code");
                    String responseMsg = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(responseMsg);

                    // A missing or non-object "data" leaves the data unset, while the code and
                    // message are still set.
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        // A missing or mistyped is_wallet_available or actual_balance throws into
                        // the catch after the code and message are already set, so the listener
                        // sees those without data.
                        boolean isWalletAvailable = dataObject.getBoolean("is_wallet_available");
                        double actualBalance = dataObject.getDouble("actual_balance");


                        WalletInfo walletInfo = new WalletInfo();
                        // Converted by string concatenation of a double, so a balance of 300 is
                        // stored as "300.0".
                        walletInfo.setActualBalance(actualBalance + "");
                        walletInfo.setIsWalletAvailable(isWalletAvailable);
                        baseResponse.setData(walletInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after success, after a JSON failure and after an IOException alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // baseResponse may be null here, and the listener is still called with it.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<WalletInfo> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<WalletInfo> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
