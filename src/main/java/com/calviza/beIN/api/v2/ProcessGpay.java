/*
 * Submits a payment token object together with the customer's session data and a stored payment
 * log key, then reports the server's reply through a listener. The constructor stores the inputs
 * and starts the task. doInBackground fills the baseResponse field and returns null, and
 * onPostExecute ignores its argument and passes that field to the listener. When
 * baseResponse.isSuccess() is true after parsing, the stored payment log key is replaced;
 * otherwise the same key is read and sent again on the next call.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.ProcessGpayResponse;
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

public class ProcessGpay  extends BaseAsyncTask<Void, Void, ProcessGpayResponse> {

    /**
     * Created at the start of each background run, so the listener receives a non-null object even
     * after a failure; fields not reached stay unset.
     */
    private BaseResponse<ProcessGpayResponse> baseResponse;

    private ResponseListener<ProcessGpayResponse> onResponseListener;



    private String paumentToken;
    /**
     * Serialized with toString into the "Token" form field, a separate key from the lowercase
     * "token" session field because HashMap keys are case-sensitive.
     */
    JSONObject tokenObject;


    /**
     * execute() starts from the constructor, so set the listener on the new instance straight
     * away.
     */
    public ProcessGpay(String paumentToken, JSONObject tokenObject) {
        this.paumentToken = paumentToken;
        this.tokenObject = tokenObject;

        execute();
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(ProcessGpayResponse processGpayResponse) {
        super.onCancelled(processGpayResponse);


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


    @Override
    protected ProcessGpayResponse doInBackground(Void... voids) {
        URL url1;
        HttpURLConnection urlConnection = null;
        String response = "";
        baseResponse = new BaseResponse<>();
        try {



            url1 = new URL("https://www.app-backend.example/app/New_Services/v2/process_gpay");


            urlConnection = (HttpURLConnection) url1.openConnection();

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
            postData.put("token",token);

            if(token!=null&& !token.isEmpty()){
                String userName =  localStorageManager.getUsername();
                postData.put("username",userName);
            }

            // When tokenObject is null, the "Token" field is left out of the body entirely.
            if(tokenObject!=null){
                postData.put("Token",tokenObject.toString());
            }


            // Read fresh from the store on each call, so a key not yet replaced after a successful
            // reply is sent again.
            postData.put("PaymentLog", LocalStorageManager.getInstance().getPaymentLogKey());

            OutputStream os1 = urlConnection.getOutputStream();
            BufferedWriter writer1 = new BufferedWriter(
                    new OutputStreamWriter(os1, "UTF-8"));
            writer1.write(StaticMethods.getPostDataString(postData));
            writer1.flush();
            writer1.close();
            os1.close();

            urlConnection.connect();

            int responseCode1 = urlConnection.getResponseCode();
            if (responseCode1 == HttpURLConnection.HTTP_OK) {
                String line1;
                BufferedReader br1 = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                while ((line1 = br1.readLine()) != null) {
                    response += line1;
                }
                br1.close();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");

                    baseResponse.setResponseCode(responseCode);
                    baseResponse.setMessage(message);


                    ProcessGpayResponse processGpayResponse = null;

                    // The inner try keeps a missing or malformed "data" object from discarding the
                    // code and message already stored; the response then carries an empty or
                    // partly filled ProcessGpayResponse, since it is created before fromJson runs.
                    try {

                        processGpayResponse =  new ProcessGpayResponse();
                        processGpayResponse.fromJson(jsonObject.getJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    baseResponse.setData(processGpayResponse);

                    // Happens only after a parsed reply; a non-200 status, an IOException or a
                    // JSON error keeps the key.
                    if(baseResponse.isSuccess()) {
                        LocalStorageManager.getInstance().savePaymentLogKey("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }


        // The task's own result is null here; the outcome travels in baseResponse.
        return null;
    }


    @Override
    protected void onPostExecute(ProcessGpayResponse processGpayResponse) {
        super.onPostExecute(processGpayResponse);
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);


    }


    public ResponseListener<ProcessGpayResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ProcessGpayResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }


}
