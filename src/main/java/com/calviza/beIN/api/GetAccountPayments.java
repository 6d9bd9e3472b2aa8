/*
 * Fetches the stored customer's payment history and delivers it to a listener as a list.
 * doInBackground posts customer_id, token and, when the token is non-empty, username. On HTTP 200
 * it parses response_code and message and turns each entry of data.payments into an
 * AccountPaymentsResponse holding Date, Product, PaymentMethod, SmartCardNumber and Amount. The
 * code and message live only in local variables, so baseResponse is the one value carried from the
 * background step to onPostExecute, which passes it to the listener if one is set.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.AccountPaymentsResponse;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountPayments extends BaseAsyncTask<Void
        , Void, Void> {


    /**
     * Read only in onPostExecute, so it must be set before that step runs for the list to arrive.
     */
    private ResponseListener<ArrayList<AccountPaymentsResponse>> onResponseListener;
    /**
     * Null until the response status is read; an IOException thrown before that point leaves it
     * null for the listener.
     */
    private BaseResponse<ArrayList<AccountPaymentsResponse>> baseResponse;



    /**
     * Constructing the object starts the request; every input comes from LocalStorageManager.
     */
    public GetAccountPayments() {

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        StringBuilder result = new StringBuilder();
        BufferedReader reader;
        HttpURLConnection urlConnection;
        URL url;
        try {
            url = new URL("https://mobile-api.example/app/New_Services/v2/get_account_payments");

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);

            urlConnection.setDoOutput(true);

            urlConnection.setRequestProperty("os", device);



            HashMap<String,String> params= new HashMap<>();
            LocalStorageManager localStorageManager= LocalStorageManager.getInstance();
            String user_id= localStorageManager.getUserID();
            String security_token= localStorageManager.getToken();

            urlConnection.setRequestProperty("language",LocalStorageManager.getInstance().getCurrentLanguage());

            params.put("customer_id",user_id);
            params.put("token",security_token);
            // username is sent only alongside a non-null, non-empty token.
            if (security_token != null && !security_token.isEmpty()) {
                params.put("username", LocalStorageManager.getInstance().getUsername());
            }
            OutputStream os = urlConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            bufferedWriter.write(StaticMethods.getPostDataString(params));
            bufferedWriter.flush();
            bufferedWriter.close();
            os.close();

            urlConnection.connect();
            int responseCodePost = urlConnection.getResponseCode();
            // Created before the status check, so a non-200 reply gives the listener an empty
            // BaseResponse instead of null.
            baseResponse= new BaseResponse<>();
            if (responseCodePost == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String response="";

                while ((response = reader.readLine()) != null) {
                    result.append(response);
                }
                // The reader and connection are released before parsing, since only the buffered
                // string is needed from here on.
                reader.close();
                urlConnection.disconnect();

                try {

                    JSONObject object = new JSONObject(result.toString());
                    // Kept local because nothing after doInBackground reads these values; they
                    // reach the listener only through baseResponse.
                    String response_code = object.getString("response_code");
                    String message = object.getString("message");

                    // A missing data object throws before the code and message are set, leaving
                    // baseResponse empty.
                    JSONObject data= object.getJSONObject("data");

                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    // A missing payments array throws after the code and message are set, so the
                    // listener gets those two fields and no data.
                    JSONArray payments= data.getJSONArray("payments");

                    ArrayList<AccountPaymentsResponse> acountPaymentsResponseList= new ArrayList<>();

                    // Entries keep the server's order, one list item per array element; an empty
                    // payments array yields an empty list, not null.
                    for (int i=0; i<payments.length();i++){
                        JSONObject payment= payments.getJSONObject(i);

                        // All five keys are required; getString throws on a missing one, which
                        // abandons the loop before setData, so no partial list is ever set.
                        String Date= payment.getString("Date");
                        String Product= payment.getString("Product");
                        String PaymentMethod= payment.getString("PaymentMethod");
                        String SmartCardNumber= payment.getString("SmartCardNumber");
                        String Amount= payment.getString("Amount");


                        AccountPaymentsResponse paymentsResponse= new AccountPaymentsResponse();

                        paymentsResponse.setDate(Date);
                        paymentsResponse.setProduct(Product);
                        paymentsResponse.setPaymentMethod(PaymentMethod);
                        paymentsResponse.setSmartCardNumber(SmartCardNumber);
                        paymentsResponse.setAmount(Amount);

                        acountPaymentsResponseList.add(paymentsResponse);
                    }

                    baseResponse.setData(acountPaymentsResponseList);
                    return null;

                } catch (JSONException err) {
                    err.printStackTrace();
                }

            }

        } catch (IOException e) {
            // Network failures are only logged; onPostExecute still runs with whatever
            // baseResponse holds.
            e.printStackTrace();
        }




        return null;
    }


    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        // baseResponse may be null, empty or without data, so the listener has to check each case.
        if(getOnResponseListener() != null){
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<ArrayList<AccountPaymentsResponse>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<AccountPaymentsResponse>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
