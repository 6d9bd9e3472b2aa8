/*
 * Sends the customer and order details held in a CustomerCollectionParams to the
 * collection-customer endpoint and reports back a payment link. The constructor stores the params
 * and starts the task immediately, so the listener must be set before onPostExecute runs.
 * doInBackground builds a form map from the stored token and username and the params, posts it,
 * and parses an HTTP 200 JSON reply into a BaseResponse, whose data is an AddPaymentOptionResponse
 * only when response_code is "1". onPostExecute logs the result and passes it, possibly null, to
 * the listener.
 */
package com.calviza.beIN.api;

import android.util.Log;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.AddPaymentOptionResponse;
import com.calviza.beIN.beans.BaseResponse;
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

public class SaveCollectionCustomer extends BaseAsyncTask<Void,Void, BaseResponse<AddPaymentOptionResponse>> {

    private ResponseListener<AddPaymentOptionResponse> onResponseListener ;
    /**
     * Must be non-null, because doInBackground calls toString on it before building the request.
     */
    private CustomerCollectionParams customerParams;

    /**
     * execute() runs from the constructor, so the params must be complete when passed in.
     */
    public SaveCollectionCustomer(CustomerCollectionParams params){
        this.customerParams = params;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<AddPaymentOptionResponse> doInBackground(Void... params) {
        StringBuilder result = new StringBuilder();
        // Remains null when the status is not 200 or an IO error happens first.
        BaseResponse<AddPaymentOptionResponse> baseResponse = null;
        try{
            URL url = new URL("https://www.mobileapi.example/mobile_app/New_Services/v2/save_collection_customer");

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
            Log.d("customerParams", "doInBackground: customerParams ->"+ customerParams.toString());
            String token = localStorageManager.getToken();
            // The token is skipped when null, empty or the word "null" in any letter case, such as
            // "NULL".
            if(token != null && !token.isEmpty() && !token.equalsIgnoreCase("null")){
                data.put("token",token);
            }

            String mUsername =  localStorageManager.getUsername();
            // The username needs a non-empty token, but this check does not reject a token spelled
            // "null", so the username can be sent without a token.
            if (mUsername != null && !mUsername.isEmpty() && (token != null && !token.isEmpty())) {
                data.put("username", mUsername);
            }
            // Each of these fields is sent only when non-null, so an empty string is still sent.
            if(customerParams.getFirst_name() != null){
                data.put("first_name", customerParams.getFirst_name());
            }
            if(customerParams.getLast_name() != null){
                data.put("last_name", customerParams.getLast_name());
            }
            if(customerParams.getMiddle_name() != null){
                data.put("middle_name", customerParams.getMiddle_name());
            }
            if(customerParams.getMobile() != null){
                data.put("mobile", customerParams.getMobile());
            }
            if(customerParams.getVerification_code() != null){
                data.put("verification_code", customerParams.getVerification_code());
            }
            if(customerParams.getEnkm() != null){
                data.put("enkm", customerParams.getEnkm());
            }
            if(customerParams.getCountry_id() != null){
                data.put("country_id", customerParams.getCountry_id());
            }
            if(customerParams.getMobile_country_code() != null){
                data.put("mobile_country_code", customerParams.getMobile_country_code());
            }
            if(customerParams.getPackage_id() != null){
                data.put("package_id", customerParams.getPackage_id());
            }
            if(customerParams.getDevice_id() != null){
                data.put("device_id", customerParams.getDevice_id());
            }

            // These four keys are put even when their values are null.
            data.put("service_id", customerParams.getService_id());
            // The addons text is wrapped in brackets, so "a,b" becomes "[a,b]", and a null
            // getAddons() becomes "[null]" through string concatenation.
            data.put("addons", "[" + customerParams.getAddons() + "]");
            data.put("entity_product_id", customerParams.getEntity_product_id());
            data.put("is_external_service", customerParams.getIs_external_service());
            // equals is called on the flag, so it must not be null; the three delivery keys are
            // added only for the exact value "1".
            if(customerParams.getIs_external_service().equals("1")){
                data.put("delivery_city", customerParams.getDelivery_city());
                data.put("delivery_address", customerParams.getDelivery_address());
                data.put("postal_code", customerParams.getPostal_code());
            }
            if(customerParams.getPromo_code() != null){
                data.put("promo_code", getValue(customerParams.getPromo_code()));
            }
            if(customerParams.getUse_wallet() != null){
                data.put("use_wallet", getValue(customerParams.getUse_wallet()));
            }
            if(customerParams.getCity_id() != null){
                data.put("city_id", getValue(customerParams.getCity_id()));
            }
            if(customerParams.getAddress() != null){
                data.put("address", getValue(customerParams.getAddress()));
            }
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // Any other status skips parsing, leaving baseResponse null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader streamReader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null) {
                    result.append(inputStr);
                }
                streamReader.close();
                conn.disconnect();

                // Created before parsing, so a body that is not JSON returns an empty BaseResponse
                // instead of null.
                baseResponse = new BaseResponse<>();
                JSONObject json_data = new JSONObject(result.toString());
                Log.d("SaveCustomer", "SaveCustomer ->"+ json_data);
                String mResponseCode = json_data.getString("response_code");
                String mMessage = json_data.getString("message");
                baseResponse.setResponseCode(mResponseCode);
                baseResponse.setMessage(mMessage);
                // Only code "1" fills data; any other code returns just the code and message.
                if(mResponseCode.equals("1")){
                    // getJSONObject throws when data is missing, which lands in the catch with the
                    // code and message already set.
                    JSONObject dataObject = json_data.getJSONObject("data");
                    // Defaults to empty when data has no payment_link, so a success reply without
                    // a link still gets a data object.
                    String payment_link = "";
                    if (dataObject.has("payment_link"))
                        payment_link = dataObject.getString("payment_link");
                    AddPaymentOptionResponse addPaymentOptionResponse = new AddPaymentOptionResponse();
                    addPaymentOptionResponse.setPayment_link(payment_link);
                    baseResponse.setData(addPaymentOptionResponse);
                }
            }
        } catch(IOException |JSONException e){
            // Failures are only logged, and the null or partly filled response still goes on to
            // onPostExecute.
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<AddPaymentOptionResponse> baseResponse) {
        super.onPostExecute(baseResponse);
        Log.d("SaveCustomer", "SaveCustomer ->"+ baseResponse);
        if(getOnResponseListener() != null){
            getOnResponseListener().onResponse(baseResponse);
        }

    }


    public ResponseListener<AddPaymentOptionResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<AddPaymentOptionResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    /**
     * Maps null to an empty string so the key is sent with an empty value.
     */
    private String getValue(String string) {
        return (string == null) ? "" : string;
    }
}
