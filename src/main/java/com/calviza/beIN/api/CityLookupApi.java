/*
 * Fetches the cities for a country and smartcard from the server and gives them to a listener as a
 * list of City objects. Unlike the tasks that keep the response in a field, doInBackground returns
 * its BaseResponse, which onPostExecute receives as its argument. The token and username are sent
 * only together, and only when the token is non-empty. country_id and smartcard_number are each
 * sent only when non-null. isLastUpdateChanged compares a given timestamp with a stored
 * image-slider timestamp and updates the stored value when the new one is later.
 */
package com.calviza.beIN.api;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityLookupApi extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<City>>> {

    private ResponseListener<ArrayList<City>> onResponseListener;
    /**
     * The "" default is replaced by the constructor argument, which may be null; a null value
     * leaves the key out of the request.
     */
    private String countryId = "";
    private String smartcardNumber = "";

    public CityLookupApi(final String countryId, final String smartcardNumber) {
        this.countryId = countryId;
        this.smartcardNumber = smartcardNumber;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<ArrayList<City>> doInBackground(Void... params) {
        HttpURLConnection conn = null;
        URL url;
        String urlString = "https://www.mobile-service.example/mobile_app/New_Services/v2/city_lookup"; // URL to call
        // Stays null unless the status is 200, and the listener then receives null.
        BaseResponse<ArrayList<City>> baseResponse = null;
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
            String language = localStorageManager.getCurrentLanguage();
            localStorageManager.getUserID();
            String token = localStorageManager.getToken();

            conn.setRequestProperty("language", language);
            // Token and username are added together only for a non-empty token. With no token, the
            // request carries only the headers plus whichever of country_id and smartcard_number
            // are non-null.
            if (!(token == null || token.isEmpty())) {
                map.put("token", token);
                map.put("username", LocalStorageManager.getInstance().getUsername());
            }
            if(countryId != null) {
                map.put("country_id", countryId);
            }
            if (smartcardNumber != null) {
                map.put("smartcard_number", smartcardNumber);
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(map));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    sb = sb.append(line);
                }
                in.close();
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    String response_code = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    // When "data" is present, it must be an object holding a "cities" array.
                    // Otherwise getJSONObject or getJSONArray throws, and the catch leaves the
                    // response with no code, message or data.
                    if (jsonObject.has("data")) {
                        JSONArray cities = jsonObject.getJSONObject("data").getJSONArray("cities");
                        ArrayList<City> citiesList = new ArrayList<>();
                        // Each entry must have "Name" and "ID". getString turns a numeric ID such
                        // as 12 into "12", and one bad entry throws and discards the whole list.
                        for (int i = 0; i < cities.length(); ++i) {
                            JSONObject city = cities.getJSONObject(i);
                            String name = city.getString("Name");
                            String id = city.getString("ID");

                            City objCity = new City();
                            objCity.setName(name);
                            objCity.setID(id);
                            citiesList.add(objCity);
                        }
                        baseResponse.setData(citiesList);
                    }
                    // Set only after the data step succeeds, so a body with no "data" key still
                    // gets its code and message, with data left unset.
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return baseResponse;
    }

    /**
     * Returns true only when a stored timestamp exists and the given one parses to a strictly
     * later time; in that case it also stores the given value. With nothing stored, it stores the
     * given value and returns false. Equal or earlier times, parse failures or a null input return
     * false and store nothing. For example, a value one second later than the stored one returns
     * true and replaces it.
     */
    private boolean isLastUpdateChanged(final String currentLastUpdate) {
        final String imageSliderLastUpdate = LocalStorageManager.getInstance().getImageSliderLastUpdate();
        if (imageSliderLastUpdate != null && !imageSliderLastUpdate.isEmpty()) {
            final SimpleDateFormat imageSliderDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            try {
                final Date imageSliderLastUpdateDate = imageSliderDateFormat.parse(imageSliderLastUpdate);
                final Date currLastUpdate = imageSliderDateFormat.parse(currentLastUpdate);
                if (currLastUpdate.getTime() > imageSliderLastUpdateDate.getTime()) {
                    LocalStorageManager.getInstance().setImageSliderLastUpdate(currentLastUpdate);
                    return true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            LocalStorageManager.getInstance().setImageSliderLastUpdate(currentLastUpdate);
        }
        return false;
    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<City>> baseResponse) {
        super.onPostExecute(baseResponse);
        // The argument is whatever doInBackground returned, which may be null.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    /**
     * Both cancel overrides only delegate to the superclass; neither calls the listener.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(BaseResponse<ArrayList<City>> baseResponse) {
        super.onCancelled(baseResponse);
    }

    public ResponseListener<ArrayList<City>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<City>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
