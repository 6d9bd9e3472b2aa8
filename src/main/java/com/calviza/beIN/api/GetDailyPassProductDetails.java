/*
 * Posts a smartcard ID and an event product ID, along with the stored customer ID, token and
 * language, to the daily pass product endpoint, and turns the JSON reply into a list of
 * DailyPassProduct objects. The constructor starts the task at once. The request runs in
 * doInBackground, and its return value goes to onPostExecute, which hands it to whichever
 * ResponseListener is set by then. The result is null when an IOException occurs or the server
 * answers with a status other than 200.
 */
package com.calviza.beIN.api;

import android.annotation.SuppressLint;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.DailyPassProduct;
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

@SuppressLint("StaticFieldLeak")
public class GetDailyPassProductDetails extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<DailyPassProduct>>> {

    private ResponseListener<ArrayList<DailyPassProduct>> onResponseListener;
    /**
     * Both values are fixed at construction and sent unchanged as smartcard_id and
     * event_product_id.
     */
    private final String _smartcard_id, event_product_id;

    public GetDailyPassProductDetails(String smartcard_id, String event_product_id) {
        _smartcard_id = smartcard_id;
        this.event_product_id = event_product_id;
        // execute() runs here, so a caller can only attach a listener after the task has started;
        // it has to be set before onPostExecute runs or the result is dropped.
        execute();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<ArrayList<DailyPassProduct>> doInBackground(Void... params) {
        BaseResponse<ArrayList<DailyPassProduct>> baseResponse = null;
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL("https://mobile-api.example/app_services/New_Services/v2/get_daily_pass_product_details");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> postParams = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String user_id = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            conn.setRequestProperty("language",localStorageManager.getCurrentLanguage());
            postParams.put("token", token);
            // username is sent only with a non-empty token; a null or empty token is still put
            // under token, but no username goes with it.
            if (token != null && !token.isEmpty())
                postParams.put("username", LocalStorageManager.getInstance().getUsername());
            postParams.put("customer_id", user_id);
            postParams.put("smartcard_id", _smartcard_id);
            postParams.put("event_product_id", event_product_id);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(postParams));

            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                String output;

                // The finally block closes the reader and disconnects even when reading the body
                // throws; the IOException then reaches the outer catch with baseResponse still
                // null.
                try {
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                } finally {
                    br.close();
                    conn.disconnect();
                }

                // data and products are read before the code and message are stored, so a reply
                // missing either key gives the listener a non-null BaseResponse with no code,
                // message or data; a non-object entry in products, met later in the loop, leaves
                // code and message set but no data.
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    String response_code = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    ArrayList<DailyPassProduct> packages = new ArrayList<>();
                    JSONArray products = dataObject.getJSONArray("products");
                    // Products keep the server's order; an empty products array gives an empty
                    // list, not null.
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject productObject = products.getJSONObject(i);
                        DailyPassProduct product = new DailyPassProduct();
                        product.fromJSON(productObject);
                        packages.add(product);
                    }
                    baseResponse.setData(packages);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // null here means no HTTP 200 reply or an IOException; a non-null result may still lack
        // fields, as traced at the parsing block.
        return baseResponse;

    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<DailyPassProduct>> baseResponse) {
        super.onPostExecute(baseResponse);
        // Without a listener the parsed result is discarded.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<ArrayList<DailyPassProduct>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<DailyPassProduct>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
