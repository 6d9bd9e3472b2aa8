/*
 * Sends a verification code for a logged-in customer and returns the parsed reply as the task
 * result, including an optional patch id and identifier. The constructor stores its five arguments
 * and starts the task immediately. doInBackground builds a form body whose fields depend on type,
 * and onPostExecute passes the returned BaseResponse to the listener. That value is null after a
 * non-200 status or an IOException. Once a 200 body has been read it is non-null, even if parsing
 * then fails.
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

public class VerifyCodeRenew extends BaseAsyncTask<Void, Void, BaseResponse<SendRenewCodeNoResponse>> {
    private String response_code;
    /**
     * type decides whether identifier or smartCardID is sent, while patchId and verificationCode
     * are sent for every type; type must be non-null because equals is called on it.
     */
    private String type,patchId,smartCardID,identifier,verificationCode;
    private ResponseListener<SendRenewCodeNoResponse> onResponseListener;

    public VerifyCodeRenew(String type, String patchId,String smartCardID,String identifier,String verificationCode) {
        this.type = type;
        this.patchId = patchId;
        this.smartCardID = smartCardID;
        this.identifier = identifier;
        this.verificationCode = verificationCode;
        // Starting the task in the constructor means the listener must be set before onPostExecute
        // runs to receive the result.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<SendRenewCodeNoResponse> doInBackground(Void... voids) {
        // Stays null unless a 200 body is read, and that null is what the listener gets on
        // failure.
        BaseResponse<SendRenewCodeNoResponse> baseResponse = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://api.service.example/app/New_Services/v2/verify_code_for_logged_in_customers");

            connection = (HttpURLConnection) url.openConnection();

            // Each timeout is 50000 ms, so 50 seconds to connect and 50 seconds per read.
            connection.setReadTimeout(50000);
            connection.setConnectTimeout(50000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("os", device);
            HashMap<String, String> params = new HashMap<>();

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();

            String lang = localStorageManager.getCurrentLanguage();
            localStorageManager.getUserID();
            localStorageManager.getToken();
            String token = localStorageManager.getToken();

            connection.setRequestProperty("language", lang);
            params.put("token", token);
            params.put("type", type);

            params.put("patch_id", patchId);
            // Types 1 and 2 are verified by identifier, type 3 by smart card
            if(type.equals("1")||type.equals("2"))
                params.put("identifier", identifier);

            params.put("verification_code", verificationCode);
            // For type "3", smartcard_id is added instead of identifier; a type outside 1 to 3,
            // such as "4", sends neither field.
            if(type.equals("3"))
                params.put("smartcard_id", smartCardID);

            // username goes with the request only when the token is non-null and non-empty.
            if(token!=null && !token.isEmpty())
            {
                String username = LocalStorageManager.getInstance().getUsername();
                params.put("username", username);
            }

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(StaticMethods.getPostDataString(params));

            writer.flush();
            writer.close();
            os.close();
            connection.connect();

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // The finally closes the reader even if readLine throws, and that IOException then
                // reaches the outer catch.
                try {
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    in.close();
                }

                try {
                    // Allocated before parsing, so a JSONException returns this partly filled
                    // object, not null. For example, a reply whose data object lacks patch_id
                    // keeps its code and message but has no data.
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    response_code = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    // data is optional, but when present it must be an object with patch_id and
                    // identifier keys, or getJSONObject or getString throws and the data is left
                    // unset.
                    if (jsonObject.has("data")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        String patch_id = object.getString("patch_id");
                        String identify = object.getString("identifier");
                        SendRenewCodeNoResponse sendRenewCodeNoResponse = new SendRenewCodeNoResponse();
                        // The reply's patch_id value is stored through the bean's batch id setter.
                        sendRenewCodeNoResponse.setBatchId(patch_id);
                        sendRenewCodeNoResponse.setIdentifier(identify);
                        baseResponse.setData(sendRenewCodeNoResponse);
                    }

                    // Returning from inside the try still runs the finally, so the connection is
                    // disconnected before the result is delivered.
                    return baseResponse;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<SendRenewCodeNoResponse> results) {
        super.onPostExecute(results);
        // The listener gets the return value of doInBackground as it is, including null.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(results);
        }
    }

    public ResponseListener<SendRenewCodeNoResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SendRenewCodeNoResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
