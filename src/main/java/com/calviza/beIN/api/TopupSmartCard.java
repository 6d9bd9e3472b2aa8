/*
 * Requests a top-up of a smart card by a given amount and returns the payment link the server
 * replies with. The constructor stores the card id, amount and optional payment option with its
 * id, then starts the task. doInBackground posts these with the customer id, token, username,
 * stored fingerprint and language, and writes the parsed reply into the baseResponse field.
 * onPostExecute hands that field to the listener registered with setOnResponseListener.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.SubmitPaymentResponse;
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

public class TopupSmartCard extends BaseAsyncTask<Void, Void, Void> {
    private String _smartcard_id;
    private String _amount;

    private ResponseListener<SubmitPaymentResponse> onResponseListener;
    /**
     * Created at the very start of doInBackground, so once the background step has run the
     * listener receives a non-null object even after a failure.
     */
    private BaseResponse<SubmitPaymentResponse> baseResponse;

    private String payment_option;
    private String payment_option_id;

    /**
     * payment_option and payment_option_id may be null or empty; either is then left out of the
     * request.
     */
    public TopupSmartCard( String smartcardid, String amount, String payment_option, String payment_option_id) {
        this._smartcard_id = smartcardid;
        this._amount = amount;

        this.payment_option = payment_option;
        this.payment_option_id = payment_option_id;

        execute();

    }

    /**
     * Both cancellation hooks only defer to the superclass and do not notify the listener.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        baseResponse = new BaseResponse<>();
        try {
            URL url = new URL("https://www.beinmob.com/bein_app/New_Services/v2/topup_smartcard");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<String, String>();
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String customer_id = storageManager.getUserID();
            String token = storageManager.getToken();
            String lang = storageManager.getCurrentLanguage();

            conn.setRequestProperty("language", lang);
            params.put("customer_id",customer_id);
            params.put("token", token);

            if (token != null&&!token.isEmpty()){
                String userName = LocalStorageManager.getInstance().getUsername();
                params.put("username",userName);
            }


            // The fingerprint is sent whenever it is non-null, even if empty. The payment option
            // fields below also skip empty strings.
            String fingerPrint = storageManager.getFingerPrint();
            if (fingerPrint!=null)
                params.put("finger_print",fingerPrint);

            if (payment_option!= null&&!payment_option.isEmpty())
                params.put("payment_option", payment_option);

            if (payment_option_id!= null&&!payment_option_id.isEmpty())
                params.put("payment_option_id", payment_option_id);


            params.put("smartcard_id",_smartcard_id);
            params.put("amount",_amount);




            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();


            int responseCode = conn.getResponseCode();

            // For any status other than 200, the response keeps no code, message or data.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                // The connection can be closed before parsing because the whole body is already
                // held in sb.
                conn.disconnect();
                try {
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    String code = jsonObject.getString("response_code");
                    String msg = jsonObject.getString("message");

                    // Code and message are stored before data is read, so they survive a reply
                    // whose data object or payment_link is missing and makes the parser throw
                    // JSONException.
                    baseResponse.setResponseCode(code);
                    baseResponse.setMessage(msg);
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    String payment_link = null;
                    if (dataObj != null) {
                        payment_link = dataObj.getString("payment_link");
                        SubmitPaymentResponse response = new SubmitPaymentResponse();
                        response.setPayment_link(payment_link);
                        baseResponse.setData(response);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // An I/O failure leaves baseResponse empty rather than null, since it was created
            // before the try block.
            e.printStackTrace();
        }

        // The result travels through the baseResponse field, not the return value.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (getOnResponseListener()!=null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<SubmitPaymentResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SubmitPaymentResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
