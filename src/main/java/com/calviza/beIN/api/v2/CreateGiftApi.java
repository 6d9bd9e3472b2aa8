/*
 * Sends the gift recipient's details, with the signed-in customer's id and session token, as a
 * POST form and turns the JSON reply into a payment link. The constructor stores the input and
 * starts the task at once. doInBackground builds the request, reads the body only on HTTP 200 and
 * fills the shared baseResponse field. onPostExecute then hands that field to the listener.
 * Because the background method returns null, the field, not the task result, carries the outcome
 * between the two steps.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CreateGiftData;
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

public class CreateGiftApi extends BaseAsyncTask<Void, Void, Void> {

    private final CreateGiftData createGiftData;
    /**
     * Created fresh at the start of each background run, so the listener gets a non-null object
     * even when the request fails, with only the fields that were reached set.
     */
    private BaseResponse<SubmitPaymentResponse> baseResponse;

    private ResponseListener<SubmitPaymentResponse> onResponseListener;


    /**
     * Calling execute() here means the task is already running when the constructor returns, so
     * callers must set the listener straight after construction; if none is set by the time
     * onPostExecute runs, the result is dropped.
     */
    public CreateGiftApi(CreateGiftData createGiftData) {
        this.createGiftData = createGiftData;

        execute();
    }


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
        URL url;
        HttpURLConnection urlConnection = null;
        String response = "";
        // Created before any network work so that a connection, write or parse failure still
        // leaves a non-null response for the listener, with response code, message and data left
        // unset.
        baseResponse = new BaseResponse<>();
        try {


            url = new URL("https://www.app-backend.example/app/New_Services/v2/create_gift");


            urlConnection = (HttpURLConnection) url.openConnection();

            // Both limits are in milliseconds, so the connect and each read may each wait up to 50
            // seconds.
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);

            urlConnection.setRequestMethod("POST");

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            urlConnection.setRequestProperty("os", device);


            HashMap<String, String> postData = new HashMap<String, String>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String customerId = localStorageManager.getUserID();
            String token = localStorageManager.getToken();

            urlConnection.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            postData.put("customer_id", customerId);
            postData.put("token", token);

            // The username is sent only for a non-null, non-empty token; customer_id and token are
            // put in the map in every case, holding whatever the store returned.
            if (token != null && !token.isEmpty()) {
                String userName = localStorageManager.getUsername();
                postData.put("username", userName);
            }

            postData.put("last_name", createGiftData.getLastName());
            postData.put("first_name", createGiftData.getFirstName());
            postData.put("mobile", createGiftData.getMobile());
            postData.put("gift_id", createGiftData.getGiftId());
            // The leading plus is stripped from the dialling code, so "+971" is sent as "971".
            postData.put("phone_code", createGiftData.getPhoneCode().replace("+", ""));
            postData.put("email", createGiftData.getEmail());
            postData.put("confirm_email", createGiftData.getConfirmEmail());


            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The finally block closes the writer and the stream even if writing the body throws,
            // before the IOException reaches the outer handler.
            try {
                writer.write(StaticMethods.getPostDataString(postData));
                writer.flush();
            } finally {
                writer.close();
                os.close();
            }

            urlConnection.connect();

            int responseCode1 = urlConnection.getResponseCode();
            // Any status other than 200 skips reading and parsing, so the listener receives the
            // response object with nothing set.
            if (responseCode1 == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                try {
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } finally {
                    br.close();
                }
                try {
                    // Response code and message are stored before data is read, so a reply without
                    // a usable "data" object or "payment_link" still reports the server's code and
                    // message while data stays unset.
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    baseResponse.setResponseCode(responseCode);
                    baseResponse.setMessage(message);

                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj != null) {
                        String paymentLink = dataObj.getString("payment_link");
                        SubmitPaymentResponse submitPaymentResponse = new SubmitPaymentResponse();
                        submitPaymentResponse.setPayment_link(paymentLink);

                        baseResponse.setData(submitPaymentResponse);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including failures, so the connection is released once the task
            // ends.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }


        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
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
