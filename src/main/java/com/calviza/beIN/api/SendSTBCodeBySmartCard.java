/*
 * Posts a smartcard number to the endpoint that sends a set-top-box code, and reports the server's
 * response code and message to a listener. The constructor starts the task. doInBackground fills
 * the baseResponse and response_code fields, and onPostExecute passes baseResponse to the
 * listener. Token, language, username and customer id are read from LocalStorageManager when the
 * request is built.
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

public class SendSTBCodeBySmartCard extends BaseAsyncTask<Void, Void, Void> {
    private String _smartcard_number;
    private String response_code;
    private ResponseListener<Void> onResponseListener;
    private BaseResponse<Void> baseResponse;
    private String message;

    public SendSTBCodeBySmartCard(String smartcard_number) {
        this._smartcard_number = smartcard_number;
        // Because the task starts here, the listener is attached afterwards and must be set before
        // onPostExecute reads it.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL("https://api.example/mobile_app/New_Services/v2/send_stb_code_by_smartcard_number");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Each timeout is 50000 ms, so a connect or read that stalls for 50 seconds fails and
            // goes to the IOException branch.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            LocalStorageManager prefs = LocalStorageManager.getInstance();
            String lang = prefs.getCurrentLanguage();
            String token = prefs.getToken();
            conn.setRequestProperty("language", lang);

            postDataParams.put("token", token);
            // username is added only for a non-empty token. A null token is still put under
            // "token".
            if (token != null && !token.isEmpty())
                postDataParams.put("username", LocalStorageManager.getInstance().getUsername());
            postDataParams.put("smartcard_number", _smartcard_number);
            postDataParams.put("customer_id", prefs.getUserID());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(postDataParams));

            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();
            // Created as soon as a status code arrives, so a reply with a status other than 200
            // yields an empty BaseResponse rather than null. Only an IOException before this point
            // leaves it null.
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                reader.close();
                conn.disconnect();

                try {
                    // Replaced with a fresh instance before parsing, so a malformed body or a
                    // missing key leaves an empty or partly filled response.
                    baseResponse = new BaseResponse<>();
                    JSONObject responseObj = new JSONObject(responseBuilder.toString());
                    response_code = responseObj.getString("response_code");

                    String message = responseObj.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Nothing is returned through the Void result; the outcome travels in the baseResponse
        // field.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // baseResponse is null here only if an IOException happened before a status code was read.
        if (getOnResponseListener() != null) getOnResponseListener().onResponse(baseResponse);
        try {
            if (response_code.equals("1")) {


            } else {


            }

        } catch (Exception ex) {


        }


    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
