/*
 * Submits a mobile validation code with its phone code, mobile number and mobile identifier, plus
 * the stored customer id, token and language. It passes the server's response code, message and
 * optional enkm value to a listener. The constructor starts the task. doInBackground fills the
 * baseResponse field from a 200 reply, and onPostExecute passes that field to the listener. The
 * field is null when the status is not 200 or an IOException occurred.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.MobileValidationCodeEnkm;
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

public class VerifyMobileValidationCode extends BaseAsyncTask<Void, Void, Void> {

    private final String _code;
    private final String _phone_code;
    private final String _mobile;
    private final String mobile_identifier;
    private String response_code;
    /**
     * Package-private and shared between the two phases: written in doInBackground, read in
     * onPostExecute, and null until a 200 reply arrives.
     */
    BaseResponse<MobileValidationCodeEnkm> baseResponse;

    public VerifyMobileValidationCode(String code, String phone_code,
                                      String mobile, String mobile_identifier) {
        this._code = code;
        this._phone_code = phone_code;
        this._mobile = mobile;
        this.mobile_identifier = mobile_identifier;

        // The task runs as soon as the object exists, so the listener must be attached before
        // onPostExecute runs.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL("https://api.service.example/app/New_Services/v2/verify_mobile_validation_code");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 50000 ms gives 50 seconds each for connecting and for every read.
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
            // username is sent only alongside a non-null, non-empty token.
            if(token!=null && !token.isEmpty())
            {
                String username = LocalStorageManager.getInstance().getUsername();
                params.put("username", username);
            }
            // The four constructor values are sent as given, under the keys code, phone_code,
            // mobile and mobile_identifier.
            params.put("code", this._code);
            params.put("phone_code", this._phone_code);
            params.put("mobile", this._mobile);
            params.put("mobile_identifier", this.mobile_identifier);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            // The map is form-encoded by getPostDataString and written as UTF-8.
            writer.write(StaticMethods.getPostDataString(params));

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

                // Lines are appended without separators, which is harmless for JSON since line
                // breaks outside strings are insignificant.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                // The connection is disconnected here only on the 200 path, after the body has
                // been fully buffered, so parsing below does not touch the network.
                connection.disconnect();

                try {
                    // Created before parsing, so malformed JSON leaves the listener an empty
                    // BaseResponse rather than null.
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    // response_code and message are read before data is examined, so a missing
                    // "message" key throws before any data is set.
                    response_code = jsonObject.getString("response_code");
                    response_code = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    // optJSONObject gives null when "data" is absent or not an object, so the
                    // data stays unset while the response code and message are still set.
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if(jsonData != null){
                        MobileValidationCodeEnkm response = new MobileValidationCodeEnkm();
                        // A missing enkm key gives a null enkm instead of an exception.
                        String enkm = jsonData.has("enkm") ? jsonData.getString("enkm") : null;
                        response.setEnkm(enkm);
                        baseResponse.setData(response);
                    }

                    // Copied last, so code and message are stored only if every step above
                    // completes without a JSONException.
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

        // The result travels through the baseResponse field, not through this return value.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (getOnResponseListener() != null) {
            // Without a listener the parsed result is not delivered anywhere.
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<MobileValidationCodeEnkm> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<MobileValidationCodeEnkm> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    /**
     * Declared at the end of the class; it is read only in onPostExecute.
     */
    private ResponseListener<MobileValidationCodeEnkm> onResponseListener;
}
