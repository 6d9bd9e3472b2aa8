/*
 * Looks up the delivery cities for a country id and a service id, and delivers them as a
 * CityLookup inside a BaseResponse, together with a postal-code-required flag. doInBackground
 * builds the POST from the constructor's two ids plus the stored token and username, reads a 200
 * reply, and maps data.cities into City objects. The BaseResponse it returns is the value
 * onPostExecute forwards to the listener. The result is null for a non-200 reply or for an
 * IOException before the body is read.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.city.CityLookup;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.City;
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

public class DeliveryCityLookup extends BaseAsyncTask<Void, Void, BaseResponse<CityLookup>>{


    /**
     * Both fields default to empty strings, but the constructor replaces them with its arguments,
     * which may be null.
     */
    private String countryId="";
    private String service_lookup_id="";

    public DeliveryCityLookup(String countryId,String serviceId) {
        this.countryId = countryId;
        this.service_lookup_id=serviceId;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<CityLookup> doInBackground(Void... voids) {
        BaseResponse<CityLookup> baseResponse = null;
        try {
            URL url = new URL("https://mobile.example/app/New_Services/v2/delivery_city_lookup");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);


            HashMap<String, String> requestParams = new HashMap<>();

            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String preferredLanguage = storageManager.getCurrentLanguage();

            storageManager.getUsername();
            String token = storageManager.getToken();

            conn.setRequestProperty("language", preferredLanguage);
            // Token and username are sent together or not at all: with a null or empty token,
            // neither key appears in the body.
            if (token != null && !token.isEmpty()) {
                requestParams.put("token", token);
                requestParams.put("username", LocalStorageManager.getInstance().getUsername());
            }

            // country_id is left out when null, while service_lookup_id is always put, null
            // included.
            if(countryId!=null)
            {
                requestParams.put("country_id", countryId);
            }
            requestParams.put("service_lookup_id", service_lookup_id);

            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(StaticMethods.getPostDataString(requestParams));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = null;

                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String data = "";

                String input;

                try {
                    while ((input = br.readLine()) != null) {
                        data += input;
                    }
                } finally {
                    // The finally block closes the reader and disconnects even when reading fails;
                    // on success, the connection is already closed before parsing starts.
                    br.close();
                    conn.disconnect();
                }

                // Created before the JSON is parsed, so a JSONException below still returns this
                // object instead of null.
                baseResponse = new BaseResponse<>();

                String response_code;
                String message;

                JSONObject root = new JSONObject(data);

                response_code = root.getString("response_code");
                message = root.getString("message");

                // data is optional. When it is present, is_postal_code_required and cities are
                // required, and each city needs Name and ID; a missing key throws and ends
                // parsing.
                if(root.has("data"))
                {
                    JSONObject dataRoot = root.getJSONObject("data");
                    boolean isPostalCodeRequired = dataRoot.getBoolean("is_postal_code_required");

                    JSONArray cityArray = dataRoot.getJSONArray("cities");

                    ArrayList<City> cityArrayList = new ArrayList<>();
                    // For example, a cities array holding two objects gives a two-element list in
                    // server order, each City carrying its Name and ID strings.
                    int i = 0;
                    while (i < cityArray.length()) {
                        JSONObject cityObject = cityArray.getJSONObject(i);
                        String cityName = cityObject.getString("Name");
                        String cityID = cityObject.getString("ID");
                        City city = new City();

                        city.setName(cityName);
                        city.setID(cityID);
                        cityArrayList.add(city);
                        i++;

                    }
                    CityLookup cityLookup = new CityLookup();
                    cityLookup.setCityList(cityArrayList);
                    cityLookup.setPostalCodeRequired(isPostalCodeRequired);
                    baseResponse.setData(cityLookup);
                }

                // Code and message are stored only after the data block. A malformed data block
                // therefore returns an object with neither set, while a reply without data gets
                // both set and no data.
                baseResponse.setResponseCode(response_code);
                baseResponse.setMessage(message);

            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<CityLookup> baseResponse) {
        super.onPostExecute(baseResponse);

        // The listener receives the value doInBackground returned, which may be null.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(BaseResponse<CityLookup> cityLookupBaseResponse) {
        super.onCancelled(cityLookupBaseResponse);
    }

    private ResponseListener<CityLookup> onResponseListener;

    public ResponseListener<CityLookup> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<CityLookup> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
