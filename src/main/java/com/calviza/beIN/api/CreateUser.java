/*
 * Registers a new account by POSTing the smart card number, username, password and its
 * confirmation, the newsletter and special-offers choices, terms acceptance and a city id. It also
 * sends the stored token and the os and language headers. On HTTP 200 it parses only response_code
 * and message from the JSON body into baseResponse, and onPostExecute passes that object to the
 * listener if one is set. No data payload is read, which is why the listener type is
 * ResponseListener<Void>.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUser extends BaseAsyncTask<Void, Void, Void> {



    private String response_code;

    private BaseResponse<Void> baseResponse;
    /**
     * city_id starts as an empty string, but the constructor always overwrites it with its
     * argument, null included.
     */
    private String _smartcard_number, _username, _password, _confirm_password,
    _news_letter,_special_offers, _terms_conditions, city_id="";

    public CreateUser(String smartcardNumber, String username, String password, String confirmPassword, String newsLetter,
                      String specialOffers
                     ,String termsConditions,String city_id) {
        this._smartcard_number = smartcardNumber;
        this._username = username;
        this._password = password;
        this._confirm_password = confirmPassword;
        this._news_letter = newsLetter;
        this._special_offers = specialOffers;
        this._terms_conditions = termsConditions;
        this.city_id = city_id;


        // The task starts from the constructor, after all fields are set, so the listener can only
        // be attached once this returns.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL("https://mobile.example/app/New_Services/v2/create_user");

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
            String token = storageManager.getToken();
            conn.setRequestProperty("language", preferredLanguage);
            // token comes from storage and is sent even when null. username is the constructor
            // argument, not a value from LocalStorageManager.
            requestParams.put("token", token);
            requestParams.put("smartcard_number", _smartcard_number);
            requestParams.put("username", _username);
            requestParams.put("password", _password);
            requestParams.put("confirm_password", _confirm_password);
            requestParams.put("news_letter", _news_letter);
            requestParams.put("special_offers", _special_offers);
            requestParams.put("terms_conditions", _terms_conditions);
            requestParams.put("city_id", city_id);


            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(StaticMethods.getPostDataString(requestParams));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();

            // A non-200 reply skips parsing and leaves baseResponse null for the listener.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = null;

                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String input;

                StringBuilder sb = new StringBuilder();

                while ((input = br.readLine()) != null) {
                    sb.append(input);
                }
                br.close();

                JSONObject root;

                try {
                    // baseResponse is created before parsing. A body that is not valid JSON, or
                    // that lacks either key, still yields a non-null object, with neither code nor
                    // message set, because both getString calls run before any setter.
                    baseResponse = new BaseResponse<>();

                    root = new JSONObject(sb.toString());

                    response_code = root.getString("response_code");
                    String message = root.getString("message");

                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached for both 200 and non-200 replies, but only when no IOException occurred.
            conn.disconnect();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The listener gets baseResponse as it stands: null, empty, or holding code and message.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
        try {
            response_code.equals("1");
        } catch (Exception e) {
        }

    }

    private ResponseListener<Void> onResponseListener;

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
