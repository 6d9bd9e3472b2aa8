/*
 * Posts a smart card number and set-top-box code, with the stored customer id, token and language,
 * to a validation endpoint as a form body. It passes the JSON reply's response code and message to
 * a listener. The constructor starts the task at once. doInBackground sends the request and stores
 * the parsed result in the baseResponse field. onPostExecute hands that field to whatever listener
 * is set by then. A non-200 status or an IOException leaves baseResponse null, so the listener
 * then receives null.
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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateSTBVerificationCodeForSmartCard extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Captured once at construction and sent unchanged as smartcard_number and stb_code; enkm is
     * sent only when it is non-null.
     */
    private final String _smartcard_number;
    private final String _stb_code;
    private final String enkm;
    /**
     * Both stay null unless a 200 reply is read; doInBackground writes them and onPostExecute
     * reads them.
     */
    private String response_code;
    private BaseResponse<Void> baseResponse;

    public ValidateSTBVerificationCodeForSmartCard(String smartcard_number,
                                                   String stb_code, String enkm) {
        this._smartcard_number = smartcard_number;
        this._stb_code = stb_code;
        this.enkm=enkm;

        // The task starts inside the constructor, and the listener is read only in onPostExecute,
        // so setOnResponseListener must be called before that runs or the result is dropped.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(
                    "https://api.service.example/app/New_Services/v2/validate_stb_verification_code_for_smartcard");
            connection = (HttpURLConnection) url.openConnection();
            // Both limits are 50000 ms, that is 50 seconds to connect and 50 seconds for each
            // read.
            connection.setReadTimeout(50000);
            connection.setConnectTimeout(50000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<>();

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String customerId = localStorageManager.getUserID();

            String token = localStorageManager.getToken();

            connection.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            params.put("customer_id", customerId);
            params.put("token", token);
            // username is added only for a non-null, non-empty token; with an empty token the
            // request carries token but no username.
            if(token!=null && !token.isEmpty())
            {
                String username = LocalStorageManager.getInstance().getUsername();
                params.put("username", username);
            }
            params.put("smartcard_number", _smartcard_number);
            params.put("stb_code", _stb_code);
            if(enkm!=null)
            {
                params.put("enkm", enkm);
            }

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            // getPostDataString turns the map into the form body; HashMap gives no fixed order to
            // the fields.
            writer.write(StaticMethods.getPostDataString(params));

            // Flushing and closing the writer pushes the whole body out before the status code is
            // requested.
            writer.flush();
            writer.close();
            os.close();
            connection.connect();

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // readLine strips line breaks and the lines are joined with nothing between them,
                // which leaves JSON unchanged because newlines outside strings carry no meaning.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();

                try {

                    // Created before parsing, so malformed JSON gives the listener an empty
                    // BaseResponse rather than null; if "message" is missing, response_code is
                    // already stored in the field but never copied into baseResponse.
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    response_code = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after success, after a non-200 status and after an IOException, so the
            // connection is released on every path that reaches this block.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // With no listener set, the result is computed and then discarded.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
        try {
            if (response_code.equals("1")) {

            } else {

            }
        } catch (Exception ignored) {
        }
    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    /**
     * Declared after its accessors; it is read only in onPostExecute.
     */
    private ResponseListener<Void> onResponseListener;
}
