/*
 * Fetches the stored customer's order history and delivers it to a listener as a list.
 * doInBackground posts customer_id, token and, when the token is non-empty, username as a form
 * body. On HTTP 200 it reads the reply, parses response_code and message, and turns each entry of
 * data.orders into an AccountOrdersResponse holding Date, Product, Title, SmartCardNumber and
 * Amount. onPostExecute hands baseResponse to the listener if one is set; baseResponse is shared
 * between the two steps.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.AccountOrdersResponse;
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

public class GetAccountOrders extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Read only in onPostExecute, so it must be set before that step runs for the list to arrive.
     */
    private ResponseListener<ArrayList<AccountOrdersResponse>> onResponseListener;
    private String response_code, message;
    private BaseResponse<ArrayList<AccountOrdersResponse>> baseResponse;


    /**
     * Constructing the object starts the request; every input comes from LocalStorageManager.
     */
    public GetAccountOrders() {
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        StringBuilder result = new StringBuilder();
        BufferedReader reader;
        HttpURLConnection urlConnection;
        URL url;
        try {
            url = new URL("https://mobile-api.example/app/New_Services/v2/get_account_orders");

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
            // username is sent only alongside a non-null, non-empty token.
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
            // Created before the status check, so a non-200 reply gives the listener an empty
            // BaseResponse; an IOException thrown earlier leaves it null.
            baseResponse = new BaseResponse<>();
            if (responseCodePost == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String response = "";

                while ((response = reader.readLine()) != null) {
                    result.append(response);
                }
                // The reader and connection are released before parsing, since only the buffered
                // string is needed from here on.
                reader.close();
                urlConnection.disconnect();

                try {

                    JSONObject object = new JSONObject(result.toString());
                    response_code = object.getString("response_code");
                    message = object.getString("message");

                    // getJSONObject throws if data is missing, and that happens before the code
                    // and message are set, so the listener then sees an empty BaseResponse.
                    JSONObject data = object.getJSONObject("data");

                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    // A missing orders array throws after the code and message are set, so the
                    // listener gets those two fields and no data.
                    JSONArray orders = data.getJSONArray("orders");

                    ArrayList<AccountOrdersResponse> acountOrdersResponseList = new ArrayList<>();

                    // Entries keep the server's order: for two orders the list holds two items
                    // with index 0 first. An empty orders array yields an empty list, not null.
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject order = orders.getJSONObject(i);
                        // All five keys are required; getString throws on a missing one, which
                        // abandons the loop, so no partial list is ever set.
                        String Date = order.getString("Date");
                        String Product = order.getString("Product");
                        String Title = order.getString("Title");
                        String SmartCardNumber = order.getString("SmartCardNumber");
                        String Amount = order.getString("Amount");
                        AccountOrdersResponse orderResponse = new AccountOrdersResponse();
                        orderResponse.setDate(Date);
                        orderResponse.setProduct(Product);
                        orderResponse.setTitle(Title);
                        orderResponse.setSmartCardNumber(SmartCardNumber);
                        orderResponse.setAmount(Amount);
                        acountOrdersResponseList.add(orderResponse);
                    }

                    baseResponse.setData(acountOrdersResponseList);
                    return null;

                } catch (JSONException err) {
                    err.printStackTrace();
                }

            }

        } catch (IOException e) {
            // Network failures are only logged; onPostExecute still runs with whatever
            // baseResponse holds.
            e.printStackTrace();
        }

        return null;

    }



    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        // baseResponse may be null, empty or without data, so the listener has to check each case.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }

        try {
            if (response_code.equals("1")) {

            }

        } catch (Exception e) {
        }
    }

    public ResponseListener<ArrayList<AccountOrdersResponse>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<AccountOrdersResponse>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

}
