/*
 * Posts the stored customer id and token to a country-lookup URL and parses the reply into
 * CountryLookupItem objects. The constructor used decides the URL. The public one uses the general
 * lookup path, while subclasses pass their own path through the protected one. On status 200 the
 * reply is read in full and the connection closed. Each entry of data.countries then goes through
 * CountryLookupItem.fromJson in order, and onPostExecute passes the result to the listener.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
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

/**
 * Fetches the list of countries the app serves and hands it back as the task result. The result
 * is null when the request fails or the status is not 200.
 */
public class CountriesLookup extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<CountryLookupItem>>> {

    /**
     * Final and assigned before execute, so the background thread sees the URL chosen at
     * construction.
     */
    private final String urlString;
    private ResponseListener<ArrayList<CountryLookupItem>> onResponseListener;

    public CountriesLookup() {
        this("https://mobile.example/app/New_Services/v2/country_lookup");
    }

    /**
     * For a lookup that answers the same shape from another path. Starts the request.
     */
    protected CountriesLookup(String urlString) {
        this.urlString = urlString;
        // Has to stay after the assignment: a subclass that passes its URL through here gets it
        // stored before the request starts.
        execute();
    }

    @Override
    protected BaseResponse<ArrayList<CountryLookupItem>> doInBackground(Void... voids) {
        BaseResponse<ArrayList<CountryLookupItem>> baseResponse = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> requestParams = new HashMap<>();
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String token = storageManager.getToken();
            conn.setRequestProperty("language", storageManager.getCurrentLanguage());
            // customer_id and token are always sent (empty when signed out). username is added
            // only when the token is non-empty.
            requestParams.put("customer_id", storageManager.getUserID());
            requestParams.put("token", token);
            if (token != null && !token.isEmpty()) {
                requestParams.put("username", storageManager.getUsername());
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(requestParams));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Created only for status 200, so any other status returns null. A JSON error
                // after this point returns the response partly filled, not null.
                baseResponse = new BaseResponse<>();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String input;
                while ((input = br.readLine()) != null) {
                    sb.append(input);
                }
                br.close();
                // The body has been read in full, so the connection can close before the JSON is
                // parsed.
                conn.disconnect();

                JSONObject root = new JSONObject(sb.toString());
                // getString throws if either key is missing, which ends the parse with no code
                // set, or with a code and no message.
                baseResponse.setResponseCode(root.getString("response_code"));
                baseResponse.setMessage(root.getString("message"));

                // Without a data key the response carries only the code and message. One bad
                // country entry drops the whole list.
                if (root.has("data")) {
                    // getJSONObject and getJSONArray throw when data is not an object or has no
                    // countries array; the response then keeps its code and message but gets no
                    // list.
                    JSONArray arrData = root.getJSONObject("data").getJSONArray("countries");
                    ArrayList<CountryLookupItem> countries = new ArrayList<>();
                    // Items keep the order of the reply's array; an empty array gives an empty,
                    // non-null list.
                    for (int i = 0; i < arrData.length(); i++) {
                        CountryLookupItem countryLookupItem = new CountryLookupItem();
                        countryLookupItem.fromJson(arrData.getJSONObject(i));
                        countries.add(countryLookupItem);
                    }
                    baseResponse.setData(countries);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<CountryLookupItem>> listBaseResponse) {
        super.onPostExecute(listBaseResponse);
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(listBaseResponse);
        }
    }

    public ResponseListener<ArrayList<CountryLookupItem>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<CountryLookupItem>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
