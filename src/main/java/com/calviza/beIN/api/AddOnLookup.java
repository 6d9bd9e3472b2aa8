/*
 * Sends a product id, plus a country id when no session is stored, to the add-on lookup endpoint
 * and turns the returned addons array into AddonItem objects filled by AddonItem.fromJson. The
 * constructor calls execute(); doInBackground builds and parses the response on a background
 * thread and onPostExecute passes it to the listener on the main thread. Once the status has been
 * read, the result is non-null whatever the status; only an exception before that leaves it null.
 */
package com.calviza.beIN.api;

import android.util.Log;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.AddonItem;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the add-ons that can be bought with a product. An empty list means the product has
 * none. The constructor starts the request, so the listener must be set straight after.
 */
public class AddOnLookup extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<AddonItem>>> {
    /**
     * Sent only for signed-out users; with a session the server gets customer_id, token and
     * username instead.
     */
    private final String _country_id;
    private final String _product_id;
    private ResponseListener<ArrayList<AddonItem>> onResponseListener;

    public AddOnLookup(String country_id, String product_id) {
        this._country_id = country_id;
        this._product_id = product_id;

        // AsyncTask runs each instance once, so looking up another product needs a new
        // AddOnLookup.
        execute();
    }

    @Override
    protected BaseResponse<ArrayList<AddonItem>> doInBackground(Void... voids) {
        StringBuilder result = new StringBuilder();
        BaseResponse<ArrayList<AddonItem>> baseResponse = null;
        try {
            URL url = new URL("https://api.service.example/mobile_app/New_Services/v2/addon_lookup");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<String, String>();
            String token = LocalStorageManager.getInstance().getToken();
            conn.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());
            // customer_id is put whether or not a session exists, with whatever getUserID returns.
            params.put("customer_id", LocalStorageManager.getInstance().getUserID());
            params.put("token", token);
            if (token != null && !token.isEmpty()) {
                params.put("username", LocalStorageManager.getInstance().getUsername());
            }

            params.put("product_id", _product_id);
            // Without a session the country decides which add-ons are sold
            if (token == null || token.isEmpty()) {
                params.put("country_id", _country_id);
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            // Reading the status also waits for the server's reply, so an unreachable server
            // throws IOException here and the result stays null.
            int responseCode = conn.getResponseCode();
            // A non-200 reply gives an empty response with no code, message or data; an
            // IOException before this line leaves it null.
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                conn.disconnect();

                // The whole raw body is logged at debug level.
                Log.d("response", "response =>" + result);
                JSONObject jsonObject = new JSONObject(result.toString());
                String code = jsonObject.getString("response_code");
                String msg = jsonObject.getString("message");
                baseResponse.setResponseCode(code);
                baseResponse.setMessage(msg);

                // Both data and addons are required: if either is missing the JSONException is
                // caught and the listener gets code and message but no list, whereas an empty
                // addons array gives an empty list.
                JSONArray data = jsonObject.getJSONObject("data").getJSONArray("addons");

                ArrayList<AddonItem> addonItems = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    AddonItem item = new AddonItem();
                    // A JSONException from fromJson ends the loop and no partial list is set.
                    item.fromJson(data.getJSONObject(i));
                    addonItems.add(item);
                }
                baseResponse.setData(addonItems);
            }
        } catch (IOException | JSONException exception) {
            exception.printStackTrace();
        }
        // Null only if an IOException occurred before the status was read.
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<AddonItem>> arrayListBaseResponse) {
        super.onPostExecute(arrayListBaseResponse);
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(arrayListBaseResponse);
    }

    public ResponseListener<ArrayList<AddonItem>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<AddonItem>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
