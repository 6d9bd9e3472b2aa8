/*
 * Posts the new account's details from a CreateAccountData, together with the stored token, and
 * reports the server's code and message. The constructor stores the data and starts the task.
 * doInBackground writes the form body, then on status 200 reads the whole reply and parses it.
 * onPostExecute passes the result to the listener. The listener sees null for an IOException or a
 * non-200 status, and an empty response when the body is not the expected JSON.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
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

/**
 * Creates the account at the end of registration: the chosen username and password, the consent
 * flags and the enkm of the personal-details step. Only the code and message of the reply are
 * read.
 */
public class CreateAccount extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {

    /**
     * Its getters supply every body value except the token; it is read only on the background
     * thread after execute.
     */
    private final CreateAccountData createAccountData;
    private ResponseListener<Void> onResponseListener;

    /**
     * The task starts inside the constructor, so set the listener right after construction.
     */
    public CreateAccount(CreateAccountData createAccountData) {
        this.createAccountData = createAccountData;
        execute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... voids) {
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL("https://www.app-service.example/mobile_app/New_Services/v2/create_account");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> requestParams = new HashMap<>();
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            conn.setRequestProperty("language", storageManager.getCurrentLanguage());
            // As in CreateUser, username is the new account's, not the stored one.
            requestParams.put("token", storageManager.getToken());
            // Sent whether or not a token is stored, and no customer_id goes with it, unlike the
            // lookup requests.
            requestParams.put("username", createAccountData.getUsername());
            requestParams.put("password", createAccountData.getPassword());
            // Both password fields are passed on as entered; this task does not compare them.
            requestParams.put("confirm_password", createAccountData.getConfirmPassword());
            // The consent flags are sent as the strings their getters return.
            requestParams.put("news_letter", createAccountData.getNewsLetter());
            requestParams.put("special_offers", createAccountData.getSpecialOffers());
            requestParams.put("terms_conditions", createAccountData.getTermsConditions());
            // Sent unchanged under its own name.
            requestParams.put("enkm", createAccountData.getEnkm());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(requestParams));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // Any other status leaves baseResponse null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String input;
                while ((input = br.readLine()) != null) {
                    sb.append(input);
                }
                br.close();
                try {
                    // Created before parsing, so a body that is not JSON, or lacks response_code
                    // or message, still yields a non-null response with whatever was set.
                    baseResponse = new BaseResponse<>();
                    JSONObject root = new JSONObject(sb.toString());
                    baseResponse.setResponseCode(root.getString("response_code"));
                    baseResponse.setMessage(root.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs for every status, after any body has been read.
            conn.disconnect();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Void> baseResponse) {
        super.onPostExecute(baseResponse);
        if (getOnResponseListener() != null) {
            // Called once per task, with the null or filled response from doInBackground.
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
