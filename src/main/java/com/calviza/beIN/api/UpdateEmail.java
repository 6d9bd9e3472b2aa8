/*
 * Sends an email-change verification code to the update_email endpoint on a background thread and
 * hands the parsed reply to a listener. The constructor stores the code and starts the task at
 * once. doInBackground builds a POST from the code plus the language, customer id, token and
 * username read from LocalStorageManager. It leaves the parsed reply in the baseResponse field,
 * and onPostExecute passes that field to the listener. Because the request starts during
 * construction, the listener must be set before onPostExecute runs, or the reply is not delivered.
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

public class UpdateEmail extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Taken from the reply's response_code only when an HTTP 200 body parses that far; it stays
     * null after a non-200 status or an I/O failure.
     */
    private String response_code;
    private ResponseListener<Void> onResponseListener;
    /**
     * doInBackground returns null, so this field is how the result reaches onPostExecute; it stays
     * null until an HTTP 200 reply is read.
     */
    private BaseResponse<Void> baseResponse;
    private String _code;

    public UpdateEmail(String code) {
        _code = code;
        // The request begins here, so a caller has only until onPostExecute to attach a listener.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String ACTION_URL = "https://www.service.example/app/New_Services/v2/update_email";
            URL url;
            url = new URL(ACTION_URL);
            HttpURLConnection httpURLConnection = null;
            httpURLConnection = (HttpURLConnection) url.openConnection();

            // Both timeouts are in milliseconds: 50000 ms is 50 seconds for connecting and 50
            // seconds for each read.
            httpURLConnection.setReadTimeout(50000);
            httpURLConnection.setConnectTimeout(50000);
            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("os", BaseAsyncTask.device);
            HashMap<String, String> parameters = new HashMap();
            String language = LocalStorageManager.getInstance().getCurrentLanguage();
            String customer_id = LocalStorageManager.getInstance().getUserID();
            String token = LocalStorageManager.getInstance().getToken();
            httpURLConnection.setRequestProperty("language", language);


            parameters.put("token", token);
            // The username is added only next to a non-empty token; with a null or empty token,
            // only the token entry itself goes into the map.
            if (token != null && !token.isEmpty()) {
                parameters.put("username", LocalStorageManager.getInstance().getUsername());
            }
            parameters.put("customer_id", customer_id);
            parameters.put("code", _code);


            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(parameters));

            writer.flush();
            writer.close();
            os.close();
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Any status other than 200 skips reading and parsing, so baseResponse stays null and
            // the listener receives null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String response = "";
                // readLine strips line terminators, so a body spread over several lines is joined
                // into one string before it is parsed as JSON.
                while ((line = br.readLine()) != null) {
                    response += line;

                }
                br.close();
                httpURLConnection.disconnect();

                try {
                    // The object is created before parsing, so a JSON failure still leaves a
                    // non-null but empty BaseResponse. If "message" is missing, response_code is
                    // already stored in the field but is not copied in. Example:
                    // {"response_code":"1","message":"ok"} gives code 1 and message ok.
                    baseResponse = new BaseResponse<Void>();
                    JSONObject object = new JSONObject(response);
                    response_code = object.getString("response_code");
                    String message = object.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The listener can receive null, after a non-200 status or an I/O error, so it must handle
        // a null argument.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }

        try {
            if (response_code.equals("1")) {

            }
        } catch (Exception e) {
        }
    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
