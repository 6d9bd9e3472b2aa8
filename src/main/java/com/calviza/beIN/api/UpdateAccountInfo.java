/*
 * Updates the customer's preferred language and city on the server and reports the reply to a
 * listener. The constructor stores the two values and starts the task. doInBackground posts them
 * with token, username, customer id and the current language header, reads the reply line by line,
 * and keeps its response_code and message in the baseResponse field. onPostExecute passes that
 * field to the listener set through setOnResponseListener.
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

public class UpdateAccountInfo extends BaseAsyncTask<Void, Void, Void> {
    /**
     * Sent as the language form field. The language header still comes from LocalStorageManager,
     * so the two can differ.
     */
    private String _language;
    private String response_code;
    private ResponseListener<Void> onResponseListener;
    private String cityId;

    /**
     * Stays null when the status is not 200 or an I/O error occurs, and the listener then receives
     * null.
     */
    private BaseResponse<Void> baseResponse;


    /**
     * execute() runs here, so the request starts before any listener can be set. The listener is
     * read only in onPostExecute.
     */
    public UpdateAccountInfo(String _language,String cityId) {
        this._language = _language;
        this.cityId =  cityId;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            URL url = new URL("https://www.beinmob.com/bein_app/New_Services/v2/update_account_info");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<String, String>();
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String lang = storageManager.getCurrentLanguage();
            String token = storageManager.getToken();
            String customer_id = storageManager.getUserID();

            conn.setRequestProperty("language", lang);

            // The token is sent even when null or empty; username is added only for a non-empty
            // token.
            params.put("token",token);
            if (token != null&&!token.isEmpty()){
                String userName = LocalStorageManager.getInstance().getUsername();
                params.put("username",userName);
            }

            params.put("customer_id",customer_id);
            params.put("language",_language);
            params.put("city_id",cityId);



            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();


            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = "";

                // The body read so far is parsed again after every line
                while ((line = reader.readLine()) != null) {
                    // Each pass replaces baseResponse with a fresh object before parsing, so only
                    // a parse of the complete body survives. For a two-line body,
                    // {"response_code":"1", followed by "message":"ok"}, the first pass fails and
                    // logs the error. The second pass parses the joined text and sets code 1 and
                    // message ok. If the text after the last line does not parse, baseResponse
                    // ends up empty.
                    sb.append(line);
                    try {
                        String result = sb.toString();
                        baseResponse =new BaseResponse<>();
                        JSONObject jsonObject = new JSONObject(result);
                        // response_code is also kept in a field so that onPostExecute can read it
                        // after the background step.
                        response_code = jsonObject.getString("response_code");
                        String msg = jsonObject.getString("message");

                        baseResponse.setResponseCode(response_code);
                        baseResponse.setMessage(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        e.printStackTrace();
                    }
                }
                reader.close();
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener receives baseResponse as left by the last parse attempt, or null when no
        // 200 reply was read.
        if(getOnResponseListener()!=null)
            getOnResponseListener().onResponse(baseResponse);

        try {
            boolean isOk = response_code.equals("1");

        } catch (Exception exception) {

        }
    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
