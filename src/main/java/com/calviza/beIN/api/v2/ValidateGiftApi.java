/*
 * Posts a gift and its recipient's details for a server check and passes the reply's code and
 * message to a listener. The constructor keeps the CreateGiftData and starts the task.
 * doInBackground reads the stored session, posts the form, and on a 200 reply parses the two
 * fields into a BaseResponse that onPostExecute hands on. The result is null after an IOException
 * or a non-200 status.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CreateGiftData;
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

/**
 * Asks the server to check a gift before its summary: the gift and the recipient's details, the
 * same fields create_gift posts. Only the code and message of the reply are read.
 */
public class ValidateGiftApi extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    /**
     * Kept by reference and read only in doInBackground, so the values posted are those it holds
     * when the request is built, not those it held at construction.
     */
    private final CreateGiftData createGiftData;
    private ResponseListener<Void> onResponseListener;

    /**
     * The task starts inside the constructor, so set the listener right after construction.
     */
    public ValidateGiftApi(CreateGiftData createGiftData) {
        this.createGiftData = createGiftData;
        execute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... voids) {
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL("https://www.app-backend.example/app/New_Services/v2/validate_gift");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 50000 ms, or 50 seconds, before an IOException ends
            // the task with a null result.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> requestParams = new HashMap<>();
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            conn.setRequestProperty("language", storageManager.getCurrentLanguage());
            String token = storageManager.getToken();
            // Unlike the registration calls, customer_id and token are put whatever their stored
            // value, even null or empty; only username depends on a non-empty token.
            requestParams.put("customer_id", storageManager.getUserID());
            requestParams.put("token", token);
            if (token != null && !token.isEmpty()) {
                requestParams.put("username", storageManager.getUsername());
            }
            requestParams.put("gift_id", createGiftData.getGiftId());
            requestParams.put("first_name", createGiftData.getFirstName());
            requestParams.put("last_name", createGiftData.getLastName());
            requestParams.put("mobile", createGiftData.getMobile());
            // As in CreateGiftApi, the code is sent without its plus: "+974" as "974".
            String phoneCode = createGiftData.getPhoneCode();
            // replace drops every plus, not only a leading one, and a null code goes as an empty
            // string.
            requestParams.put("phone_code", phoneCode == null ? "" : phoneCode.replace("+", ""));
            requestParams.put("email", createGiftData.getEmail());
            requestParams.put("confirm_email", createGiftData.getConfirmEmail());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(requestParams));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // Only a 200 reply is read; other statuses leave the result null but still reach the
            // disconnect below.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String input;
                while ((input = br.readLine()) != null) {
                    sb.append(input);
                }
                br.close();
                try {
                    // Built before parsing, so a JSONException leaves a non-null response with
                    // only the fields set before it, for example a code but no message.
                    baseResponse = new BaseResponse<>();
                    JSONObject root = new JSONObject(sb.toString());
                    baseResponse.setResponseCode(root.getString("response_code"));
                    baseResponse.setMessage(root.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after any status, but is skipped when an IOException is thrown earlier.
            conn.disconnect();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Void> baseResponse) {
        super.onPostExecute(baseResponse);
        // A null listener drops the result; the listener must accept a null response.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
