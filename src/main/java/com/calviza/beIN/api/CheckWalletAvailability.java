/*
 * Asks the server whether the wallet tied to a smartcard can pay for a set of packages or for an
 * instalment month, and gives the availability flag and balance to a listener as WalletInfo. Both
 * constructors store the smartcard id, an id string and a mode flag, then start the task. The flag
 * chooses the endpoint and also the form key under which the ids are sent. doInBackground posts
 * the form and, on HTTP 200, fills baseResponse, which onPostExecute passes to the listener if one
 * is set. A failed request leaves it null, and a failed parse leaves it partly filled.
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

public class CheckWalletAvailability extends BaseAsyncTask<Void, Void, Void> {


    private BaseResponse<WalletInfo> baseResponse;
    private String smartcard_id;
    /**
     * One string with two roles: package ids in the normal mode and an instalment month id in the
     * instalment mode. It is sent unchanged under the key the mode selects.
     */
    private String ids;
    private boolean isForInstallment;
    private ResponseListener<WalletInfo> onResponseListener;

    public CheckWalletAvailability(String smartcardId, String ids, boolean isForInstallment) {
        this.smartcard_id = smartcardId;
        this.ids = ids;
        this.isForInstallment = isForInstallment;
        execute();
    }

    /**
     * Equivalent to the three-argument constructor with isForInstallment false, so it always uses
     * the package endpoint and the package_ids key.
     */
    public CheckWalletAvailability(String smartcardId, String ids) {
        this.smartcard_id = smartcardId;
        this.ids = ids;
        this.isForInstallment = false;
        execute();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection conn;
        URL url;
        // The same flag is checked again below when the form is built. For example, true selects
        // the instalment endpoint and also sends ids under installment_month_id, so the URL and
        // the key always agree.
        String urlString = !isForInstallment ? "https://www.mobile-service.example/mobile_app/New_Services/v2/is_wallet_available" : "https://www.mobile-service.example/mobile_app/New_Services/v2/is_wallet_available_instalment"; // URL to call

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
            // The token is put in the map even when null or empty, and username is added only for
            // a non-empty token.
            map.put("token", token);
            if (!(token == null || token.isEmpty())) {
                map.put("username", LocalStorageManager.getInstance().getUsername());
            }
            map.put("smartcard_id", smartcard_id);
            if (isForInstallment) {
                map.put("installment_month_id", ids);
            } else {
                map.put("package_ids", ids);
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(map));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any status other than 200 skips parsing, so the listener receives null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    sb = sb.append(line);
                }
                in.close();
                try {

                    // Created before parsing, so an unparsable body gives the listener an empty
                    // response rather than null.
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    String response_code = jsonObject.getString("response_code");
                    String responseMsg = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(responseMsg);

                    // A missing or non-object "data" throws here. Response code and message are
                    // already set by then, although data is left unset.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject != null) {
                        // If is_wallet_available or actual_balance is missing or has the wrong
                        // type, the exception goes to the catch below. The listener then gets the
                        // code and message but no WalletInfo.
                        boolean isWalletAvailable = dataObject.getBoolean("is_wallet_available");
                        double actualBalance = dataObject.getDouble("actual_balance");


                        WalletInfo walletInfo = new WalletInfo();
                        // The balance is stored as the text of a double, so 150 becomes "150.0"
                        // and 12.5 stays "12.5".
                        walletInfo.setActualBalance(actualBalance + "");
                        walletInfo.setIsWalletAvailable(isWalletAvailable);
                        baseResponse.setData(walletInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when no IOException was thrown earlier in the try block.
            conn.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener is called with null after an I/O failure or a non-200 status.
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
