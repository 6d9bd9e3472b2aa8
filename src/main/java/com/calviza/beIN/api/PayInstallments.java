/*
 * Submits an installment payment for a smartcard as a form-style POST and hands the parsed reply
 * to a listener. The constructor stores the card, month, payment option and wallet choice, then
 * calls execute() at once, so the request starts as soon as the object is built. doInBackground
 * adds the user id, token, username and finger print from LocalStorageManager, sends the body and
 * parses the JSON reply into the baseResponse field. onPostExecute passes that field to the
 * listener, which is read only at that point, so it must be set before the task finishes.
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

public class PayInstallments extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Written by doInBackground and read later by onPostExecute. It stays null when the status is
     * not 200 or when an IOException is thrown, and the listener then receives null.
     */
    private BaseResponse<SubmitPaymentResponse> baseResponse;
    private ResponseListener<SubmitPaymentResponse> onResponseListener;
    private String _smartcard_id;
    private String _installment_month_id;
    private String payment_option;
    private final String payment_option_id;
    private String use_wallet;

    /**
     * smartcard_id and installment_month_id are always put into the request, even when null.
     * payment_option, payment_option_id and use_wallet are left out when null or empty rather than
     * sent blank.
     */
    public PayInstallments(String smartcard_id, String installment_month_id, String payment_option, String payment_option_id, String use_wallet) {

        this._smartcard_id = smartcard_id;
        this._installment_month_id = installment_month_id;
        this.payment_option = payment_option;
        this.payment_option_id = payment_option_id;
        this.use_wallet = use_wallet;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {

            URL url = new URL("https://api.mobile-service.example/app/New_Services/v2/pay_installments");//endpoint

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds, so connecting and reading may each wait up to 50
            // seconds before an IOException ends the task.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            //build query
            HashMap<String, String> params = new HashMap<>();

            LocalStorageManager lm = LocalStorageManager.getInstance();
            String _user_id = lm.getUserID();
            String _user_token = lm.getToken();
            conn.setRequestProperty("language",lm.getCurrentLanguage());

            params.put("customer_id", _user_id);
            params.put("token", _user_token);
            // customer_id and token are put as they are, even when null. The username is added
            // only when the token is non-empty.
            if(!(_user_token == null || _user_token.isEmpty()))
                params.put("username",LocalStorageManager.getInstance().getUsername());

            params.put("smartcard_id", _smartcard_id);
            params.put("installment_month_id", _installment_month_id);
            if(this.payment_option != null && !this.payment_option.isEmpty())
                params.put("payment_option", this.payment_option);
            if(this.payment_option_id != null && !this.payment_option_id.isEmpty())
                params.put("payment_option_id", this.payment_option_id);
            // Only null is checked here, so an empty finger print is still sent.
            String finger_print = lm.getFingerPrint();
            if (finger_print != null) {
                params.put("finger_print", finger_print);
            }

            if(this.use_wallet != null && !this.use_wallet.isEmpty())
                params.put("use_wallet", this.use_wallet);

            // Closing the writer flushes the whole encoded body before getResponseCode() waits for
            // the server's reply.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // Only HTTP 200 is parsed. For any other status nothing is read, and baseResponse
            // keeps its previous value (null on a fresh task).
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                String response = "";
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                try {
                    // Created before parsing, so a JSONException from here on still delivers an
                    // object. Its code and message are set only if both keys were read, since
                    // neither setter runs until both getString calls succeed.
                    baseResponse = new BaseResponse<>();

                    JSONObject jsonObject = new JSONObject(response);
                    String response_code = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    // getJSONObject throws when "data" is missing or not an object, so
                    // baseResponse ends up with no data set.
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    if (jsonData != null) {
                        // Example: data {"payment_link": L} yields a SubmitPaymentResponse holding
                        // L. A data object without payment_link throws here, and no data is set.
                        String link = jsonData.getString("payment_link");

                        SubmitPaymentResponse submitPaymentResponse = new SubmitPaymentResponse();
                        submitPaymentResponse.setPayment_link(link);
                        baseResponse.setData(submitPaymentResponse);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        // Called once the background work ends, whether or not parsing succeeded, so the listener
        // must accept a null response or one with no data.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<SubmitPaymentResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SubmitPaymentResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
