/*
 * Fetches the flexi products of one smartcard and turns the flexi_products array of the JSON reply
 * into a list of FlexiProduct, one per element and in the array's order. The constructor stores
 * the card id and starts the task. doInBackground builds the form from that id and the stored
 * user, token and language, then parses a 200 reply. Unlike the other calls here, the connection
 * is disconnected in a finally block whenever it was opened, and a parse failure yields null
 * rather than a half-filled response. onPostExecute hands the result to the listener if set.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.FlexiProduct;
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

/**
 * Gets the flexi products of a smartcard: the products that can be paid in parts. The list is an
 * ArrayList (empty when the card has none); the result is null when the request fails or the
 * status is not 200.
 */
public class FlexiProductsAPI extends BaseAsyncTask<Void, Void, BaseResponse<List<FlexiProduct>>> {

    /**
     * Read only by onPostExecute; a null listener discards the result.
     */
    private ResponseListener<List<FlexiProduct>> onResponseListener;
    private String smartcard_id;

    /**
     * Starts the request at construction. The listener must be set on the new instance before the
     * task finishes.
     */
    public FlexiProductsAPI(String smartcardId) {
        this.smartcard_id = smartcardId;
        execute();
    }

    @Override
    protected BaseResponse<List<FlexiProduct>> doInBackground(Void... params) {
        BaseResponse<List<FlexiProduct>> baseResponse = null;
        // Declared outside the try so the finally block can disconnect it; it stays null if the
        // URL or openConnection throws.
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.service.example/mobile_app/New_Services/v2/get_flexi_products");
            conn = (HttpURLConnection) url.openConnection();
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
            // A null or empty token leaves out the username; the token entry goes in either way.
            if (token != null && !token.isEmpty())
                data.put("username", localStorageManager.getUsername());
            data.put("smartcard_id", smartcard_id);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                // The finally closes the reader even when a read throws; the IOException then
                // still reaches the outer catch and the method returns null.
                try {
                    while ((line = reader.readLine()) != null)
                        builder.append(line);
                } finally {
                    reader.close();
                }
                try {
                    // Made before parsing; if anything below throws JSONException, the catch
                    // resets it to null, so a bad body looks the same as a failed request.
                    baseResponse = new BaseResponse<>();
                    JSONObject json = new JSONObject(builder.toString());
                    baseResponse.setResponseCode(json.getString("response_code"));
                    baseResponse.setMessage(json.getString("message"));
                    // Code and message are set first, so a reply without a list still carries them.
                    JSONObject object = json.optJSONObject("data");
                    // A missing data object or flexi_products array leaves setData uncalled, while
                    // an empty array sets an empty list.
                    JSONArray array = object == null ? null : object.optJSONArray("flexi_products");
                    if (array != null) {
                        ArrayList<FlexiProduct> products = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each element must be an object with ProductID and DisplayName; one
                            // bad element throws and nulls the whole result, so no partial list is
                            // returned.
                            JSONObject product = array.getJSONObject(i);
                            products.add(new FlexiProduct(product.getString("ProductID"), product.getString("DisplayName")));
                        }
                        baseResponse.setData(products);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    baseResponse = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path once the connection exists, including non-200 replies and
            // IOExceptions.
            if (conn != null)
                conn.disconnect();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<List<FlexiProduct>> baseResponse) {
        super.onPostExecute(baseResponse);
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<List<FlexiProduct>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<List<FlexiProduct>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
