/*
 * Marks a stored payment card as the customer's default by posting its id to a remote endpoint,
 * then reports the outcome to a listener. The constructor takes the card id and starts the task.
 * doInBackground adds the token, username, customer id and language from LocalStorageManager,
 * sends a form-encoded POST and reads back only response_code and message. The result carries no
 * data and is delivered through onPostExecute to the listener set with setOnResponseListener.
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

public class SetDeafultCreditCard extends BaseAsyncTask<Void, Void, BaseResponse<Void>> {
    private String _card_id;
    private ResponseListener<Void> onResponseListener;
    /**
     * Holds the last parsed response code. It is written in doInBackground and otherwise only
     * mirrored into the BaseResponse.
     */
    private String response_code;

    /**
     * Starts the request immediately. Attach the listener straight after construction, because it
     * is read only when onPostExecute runs.
     */
    public SetDeafultCreditCard(String card_id){
        this._card_id = card_id;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<Void> doInBackground(Void... voids) {
        StringBuilder result = new StringBuilder();
        BaseResponse<Void> baseResponse = null;
        try {
            URL url = new URL("https://www.beinmob.com/bein_app/New_Services/v2/set_default_credit_card");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<String, String>();
            String lang = LocalStorageManager.getInstance().getCurrentLanguage();
            String customer_id = LocalStorageManager.getInstance().getUserID();
            String token = LocalStorageManager.getInstance().getToken();

            conn.setRequestProperty("language", lang);
            params.put("token", token);
            // username accompanies the token only when a session token exists.
            if (token != null && !token.isEmpty()) {
                String userName = LocalStorageManager.getInstance().getUsername();
                params.put("username", userName);
            }
            params.put("customer_id", customer_id);
            params.put("card_id", _card_id);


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
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(result.toString());
                    response_code = jsonObject.getString("response_code");
                    String msg = jsonObject.getString("message");


                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Reached only when no IOException was thrown earlier in the try block.
            conn.disconnect();
        } catch(IOException exception){
            exception.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<Void> baseResponse) {
        super.onPostExecute(baseResponse);
        if(getOnResponseListener()!=null)
            getOnResponseListener().onResponse(baseResponse);
    }


    public ResponseListener<Void> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Void> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
