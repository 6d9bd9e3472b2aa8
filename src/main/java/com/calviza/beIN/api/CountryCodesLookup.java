/*
 * Fetches the list of country codes from the server and delivers it as a BaseResponse holding
 * CountryLookupItem objects. doInBackground POSTs the customer id, the token and, when the token
 * is non-empty, the username, with os and language headers. On HTTP 200 it reads the JSON body,
 * stores response_code and message, and, when a data object is present, maps each entry of
 * data.country_codes to a CountryLookupItem in array order. The object returned from
 * doInBackground is the one onPostExecute forwards to the listener, so a non-200 reply, or an
 * IOException before the body is read, yields null.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CountryLookupItem;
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

public class CountryCodesLookup extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<CountryLookupItem>>> {

    /**
     * It is a field created before parsing, so a JSONException partway through still returns
     * whatever was set up to that point.
     */
    BaseResponse<ArrayList<CountryLookupItem>> baseResponse = null;

    public CountryCodesLookup() {
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<ArrayList<CountryLookupItem>> doInBackground(Void... voids) {
        // Declared outside the try so that the finally block can disconnect it on every path,
        // including after exceptions.
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://mobile.example/app/New_Services/v2/country_codes_lookup");

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);


            HashMap<String, String> requestParams = new HashMap<>();

            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String preferredLanguage = storageManager.getCurrentLanguage();
            String token = storageManager.getToken();
            conn.setRequestProperty("language", preferredLanguage);
            requestParams.put("customer_id", storageManager.getUserID());
            requestParams.put("token", token);

            if (token != null && !token.isEmpty()) {
                requestParams.put("username", LocalStorageManager.getInstance().getUsername());
            }


            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(StaticMethods.getPostDataString(requestParams));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();

            // Any status other than 200 skips parsing and leaves baseResponse null.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                baseResponse = new BaseResponse<>();

                BufferedReader br = null;

                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String input;

                StringBuilder sb = new StringBuilder();

                try {
                    while ((input = br.readLine()) != null) {
                        sb.append(input);
                    }
                } finally {
                    // Closing in finally releases the reader even when readLine throws; the
                    // IOException then reaches the outer catch.
                    br.close();
                }

                JSONObject root = new JSONObject(sb.toString());

                String response_code = root.getString("response_code");
                String message = root.getString("message");


                baseResponse.setResponseCode(response_code);
                baseResponse.setMessage(message);

                // data is optional. Without it, the result carries code and message but no data is
                // set.
                if (root.has("data")) {
                    JSONArray arrData = root.getJSONObject("data").getJSONArray("country_codes");

                    ArrayList<CountryLookupItem> countryLookupItems = new ArrayList<>();

                    int i = 0;
                    while (i < arrData.length()) {
                        JSONObject country = arrData.getJSONObject(i);

                        // ID, Name, IsDirectSaleAllowed, PhoneCode and ISO2 are required. If any
                        // entry lacks one of them, a JSONException drops the whole list, and the
                        // returned object keeps only code and message.
                        String strId = country.getString("ID");
                        String name = country.getString("Name");
                        String directSaleAllowed = country.getString("IsDirectSaleAllowed");
                        String phoneCode = country.getString("PhoneCode");
                        // The key is looked up under exactly this spelling and is optional; an
                        // entry without it gets false.
                        boolean postalCodeRequired =country.has("PostCodeReqired")?country.getBoolean("PostCodeReqired"):false;
                        String iso2 = country.getString("ISO2");

                        CountryLookupItem countryLookupItem = new CountryLookupItem();
                        countryLookupItem.setId(strId);
                        countryLookupItem.setName(name);
                        countryLookupItem.setIsDirectSaleAllowed(directSaleAllowed);
                        countryLookupItem.setPhoneCode(phoneCode);
                        countryLookupItem.setISO2(iso2);
                        countryLookupItem.setPostCodeRequired(postalCodeRequired);
                        countryLookupItems.add(countryLookupItem);

                        // For example, with three entries in country_codes the loop runs for i =
                        // 0, 1 and 2, and the list holds three items in server order.
                        i++;
                    }

                    baseResponse.setData(countryLookupItems);
                }


            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<CountryLookupItem>> listBaseResponse) {
        super.onPostExecute(listBaseResponse);

        if (getOnResponseListener() != null) {
            // The listener receives the argument, which is the value doInBackground returned, null
            // included.
            getOnResponseListener().onResponse(listBaseResponse);
        }
    }

    private ResponseListener<ArrayList<CountryLookupItem>> onResponseListener;

    public ResponseListener<ArrayList<CountryLookupItem>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<CountryLookupItem>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
