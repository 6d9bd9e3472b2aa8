/*
 * Asks the server for the payment state of one flexi product and maps the payment_info object of
 * the JSON reply onto a FlexiProductInfo. The constructor stores the card and product ids and
 * calls execute() at once. doInBackground adds the user, token and language from
 * LocalStorageManager, posts the form and parses only a 200 reply. onPostExecute passes the
 * result, null included, to the listener when one is set. Unlike the payment call, no fingerprint
 * is sent.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.FlexiProductInfo;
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
 * Gets what is paid and what is left of one flexi product of a smartcard, and the least amount a
 * payment may have. The result is null when the request fails or the status is not 200.
 */
public class FlexiProductInfoAPI extends BaseAsyncTask<Void, Void, BaseResponse<FlexiProductInfo>> {

    /**
     * Read only in onPostExecute; if it is unset by then, the result goes nowhere.
     */
    private ResponseListener<FlexiProductInfo> onResponseListener;
    private String smartcard_id;
    private String product_id;

    /**
     * Starts the request at construction. The listener must be set on the new instance before the
     * task finishes.
     */
    public FlexiProductInfoAPI(String smartcardId, String productId) {
        this.smartcard_id = smartcardId;
        this.product_id = productId;
        // Both ids are stored before the task starts, so the request always sees them.
        execute();
    }

    @Override
    protected BaseResponse<FlexiProductInfo> doInBackground(Void... params) {
        BaseResponse<FlexiProductInfo> baseResponse = null;
        try {
            URL url = new URL("https://api.service.example/mobile_app/New_Services/v2/get_flexi_product_payment_info");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Each limit is 50000 ms, that is 50 seconds.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String token = localStorageManager.getToken();
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            HashMap<String, String> data = new HashMap<>();
            data.put("customer_id", localStorageManager.getUserID());
            data.put("token", token);
            // A null or empty token sends no username, though the token entry is still put in the
            // map.
            if (token != null && !token.isEmpty())
                data.put("username", localStorageManager.getUsername());
            data.put("smartcard_id", smartcard_id);
            data.put("product_id", product_id);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // Any other status skips parsing, so the method returns null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    builder.append(line);
                reader.close();
                conn.disconnect();
                try {
                    // Made before the parse, so a body that is not JSON or lacks a required key
                    // still returns a non-null response with whatever fields were set first.
                    baseResponse = new BaseResponse<>();
                    JSONObject json = new JSONObject(builder.toString());
                    baseResponse.setResponseCode(json.getString("response_code"));
                    baseResponse.setMessage(json.getString("message"));
                    // Code and message are set first, so a reply without the info still carries them.
                    JSONObject object = json.optJSONObject("data");
                    // Both levels are optional: a missing data object or payment_info leaves info
                    // null and setData uncalled.
                    JSONObject info = object == null ? null : object.optJSONObject("payment_info");
                    if (info != null) {
                        // All four keys are required; if one is missing, getString throws and the
                        // response keeps its code and message with no data. The values are passed
                        // in the order product, paid, remaining, minimum.
                        baseResponse.setData(new FlexiProductInfo(info.getString("ProductAmount"), info.getString("PaidAmount"),
                                info.getString("RemainingAmount"), info.getString("MinimumPaymentAmount")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<FlexiProductInfo> baseResponse) {
        super.onPostExecute(baseResponse);
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<FlexiProductInfo> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<FlexiProductInfo> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
