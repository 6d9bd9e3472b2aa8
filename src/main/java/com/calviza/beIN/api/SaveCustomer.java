/*
 * Posts a customer's personal details to the save-customer endpoint and reports the returned id,
 * enk and enkm to a listener. The constructor does not start the task, so the caller sets the
 * listener and then starts it. doInBackground stores its outcome in the baseResponse field and
 * returns null, and onPostExecute reads that field, so the result reaches the listener only
 * through this shared task state. Null string params are sent as empty strings rather than left
 * out.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CustomerResponse;
import com.calviza.beIN.ui.subscribe.prosonal.CustomerCollectionParams;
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

public class SaveCustomer  extends BaseAsyncTask<Void,Void,Void> {

    private ResponseListener<CustomerResponse> onResponseListener;
    /**
     * Written by doInBackground and read by onPostExecute; stays null when the reply is not HTTP
     * 200 or the connection fails.
     */
    private BaseResponse<CustomerResponse> baseResponse;
    private CustomerCollectionParams customerParams;

    public SaveCustomer(CustomerCollectionParams params){
        this.customerParams = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Void doInBackground(Void... params) {
        StringBuilder result = new StringBuilder();
        try{
            URL url = new URL("https://www.mobileapi.example/mobile_app/New_Services/v2/save_customer");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);
            HashMap<String,String> data = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String mLang = localStorageManager.getCurrentLanguage();
            conn.setRequestProperty("language", mLang);
            String token = localStorageManager.getToken();
            // Null or empty tokens are skipped, but a token spelled "null" is still sent.
            if(token != null && !token.isEmpty()){
                data.put("token",token);
            }
            String mUsername =  localStorageManager.getUsername();
            if (mUsername != null && !mUsername.isEmpty() && (token != null && !token.isEmpty())) {
                data.put("username", mUsername);
            }
            // Each field here falls back to an empty string when null, so every key is present in
            // the body.
            data.put("first_name", (customerParams.getFirst_name() == null)? "" : customerParams.getFirst_name());
            data.put("last_name", (customerParams.getLast_name() == null)? "" : customerParams.getLast_name());
            data.put("middle_name", (customerParams.getMiddle_name() == null)? "" : customerParams.getMiddle_name());
            data.put("verification_code", (customerParams.getVerification_code() == null)? "" : customerParams.getVerification_code());
            data.put("address", (customerParams.getAddress() == null)? "" : customerParams.getAddress());
            data.put("country_id", (customerParams.getCountry_id() == null)? "" : customerParams.getCountry_id());
            data.put("city_id", (customerParams.getCity_id() == null)? "" : customerParams.getCity_id());
            data.put("mobile", (customerParams.getMobile() == null)? "" : customerParams.getMobile());
            data.put("enkm", (customerParams.getEnkm() == null)? "" : customerParams.getEnkm());
            // mobile_country_code is put without the empty-string fallback.
            data.put("mobile_country_code", customerParams.getMobile_country_code());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader streamReader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null) {
                    result.append(inputStr);
                }
                streamReader.close();
                conn.disconnect();
                // JSON errors are caught inside the 200 branch, so the outer catch handles only IO
                // failures.
                try {
                    // Created before parsing, so a body that is not JSON leaves an empty
                    // BaseResponse in the field.
                    baseResponse = new BaseResponse<>();
                    JSONObject json_data = new JSONObject(result.toString());
                    String mResponseCode = json_data.getString("response_code");
                    String mMessage = json_data.getString("message");
                    // Data is built only for code "1", and id, enk and enkm each fall back to an
                    // empty string when absent.
                    if(mResponseCode.equals("1")){
                        JSONObject dataObject = json_data.getJSONObject("data");
                        String id = "";
                         if (dataObject.has("id"))
                             id = dataObject.getString("id");
                        String enk = "";
                        if (dataObject.has("enk"))
                            enk = dataObject.getString("enk");
                        String enkm = "";
                        if (dataObject.has("enkm"))
                            enkm = dataObject.getString("enkm");
                        CustomerResponse customerResponse = new CustomerResponse();
                        customerResponse.setId(id);
                        customerResponse.setEnk(enk);
                        customerResponse.setEnkm(enkm);
                        baseResponse.setData(customerResponse);
                    }
                    // Code and message are set after data, so when data is missing and
                    // getJSONObject throws, the response keeps neither.
                    baseResponse.setResponseCode(mResponseCode);
                    baseResponse.setMessage(mMessage);
                }
                catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        } catch(IOException e){
            e.printStackTrace();
        }
        // The result is kept in the baseResponse field, so nothing is returned here.
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        if(getOnResponseListener() != null){
            // Hands over the field, which is null when no 200 reply arrived.
            getOnResponseListener().onResponse(baseResponse);
        }
    }


    public ResponseListener<CustomerResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<CustomerResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
