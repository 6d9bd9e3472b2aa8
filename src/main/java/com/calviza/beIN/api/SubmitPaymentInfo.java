/*
 * Submits a subscription payment order and returns the payment link the server issues. One
 * constructor takes a DeliveryAddress and an external-service flag; the other fixes the flag to
 * "0" and leaves the delivery fields null. onPreExecute wraps the addons string in brackets.
 * doInBackground posts the order fields together with token, username and language, and stores the
 * parsed reply in the baseResponse field, since the task's own result type is Void. onPostExecute
 * then passes that field to the listener.
 */
package com.calviza.beIN.api;

import android.util.Log;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.SubmitPaymentResponse;
import com.calviza.beIN.ui.subscribe.delivery.DeliveryAddress;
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

public class SubmitPaymentInfo extends BaseAsyncTask<Void, Void, Void> {
    private final String _customer_id;
    private final String _package_id;
    private final String _device_id;
    private final String promo_code;
    /**
     * Sent as use_wallet: "1" when true and "0" otherwise.
     */
    private boolean isWalletSelectd = false;
    private final String _service_id;
    private String _addons;
    private final String _entity_product_id;
    private ResponseListener<SubmitPaymentResponse> onResponseListener;
    private String is_external_service;
    /**
     * Carries the outcome from the background step to onPostExecute. It stays null if an I/O error
     * happens before the response code is read.
     */
    private BaseResponse<SubmitPaymentResponse> baseResponse;

    private String delivery_city;
    private String delivery_address;
    private String postcode;

    /**
     * deliveryAddress must not be null, as its city, full address and postcode are read here.
     * execute() then starts the request immediately.
     */
    public SubmitPaymentInfo(String _customer_id, String _package_id, String _device_id, String _service_id, String _addons, String _entity_product_id,String is_external_service,DeliveryAddress deliveryAddress,String promo_code,boolean is_deduct) {
        this._customer_id = _customer_id;
        this._package_id = _package_id;
        this._device_id = _device_id;

        this._service_id = _service_id;
        this._addons = _addons;
        this._entity_product_id = _entity_product_id;

        this.is_external_service = is_external_service;

        this.delivery_city = deliveryAddress.getCityName();
        this.delivery_address = deliveryAddress.getFullAddress();
        this.postcode = deliveryAddress.getPostcode();

        this.promo_code = promo_code;
        this.isWalletSelectd = is_deduct;
        execute();
    }


    /**
     * Without a delivery address, postcode, delivery_city and delivery_address stay null. So
     * postal_code is never sent, and the "0" flag keeps the delivery fields out.
     */
    public SubmitPaymentInfo(String _customer_id, String _package_id, String _device_id, String _service_id, String _addons, String _entity_product_id,String promo_code,boolean is_deduct) {
        this._customer_id = _customer_id;
        this._package_id = _package_id;
        this._device_id = _device_id;

        this._service_id = _service_id;
        this._addons = _addons;
        this._entity_product_id = _entity_product_id;
        this.is_external_service = "0";

        this.promo_code = promo_code;
        this.isWalletSelectd = is_deduct;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Addons are sent as a JSON array
        _addons = "[" + _addons + "]";

    }

    @Override
    protected Void doInBackground(Void... voids) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;

        try {
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String lang = storageManager.getCurrentLanguage();

            URL url = new URL("https://www.beinmob.com/bein_app/New_Services/v2/submit_payment_info");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);
            conn.setRequestProperty("language", lang);

            HashMap<String, String> params = new HashMap<String, String>();

            String token = storageManager.getToken();
            // The token is sent even when null or empty. username is added only for a non-empty
            // token.
            params.put("token", token);

            if (token != null&&!token.isEmpty()){
                String userName = LocalStorageManager.getInstance().getUsername();
                params.put("username",userName);
            }

            params.put("package_id", _package_id);
            params.put("device_id", _device_id);

            params.put("service_id", _service_id);
            params.put("addons", _addons);
            params.put("entity_product_id", _entity_product_id);

            // customer_id comes from the constructor rather than storage and is omitted when null
            // or empty, like promo_code and postal_code below.
            if (_customer_id!=null&&!_customer_id.isEmpty())
                params.put("customer_id", _customer_id);

            if (promo_code!=null&&!promo_code.isEmpty())
                params.put("promo_code", promo_code);

            if (postcode!=null&&!postcode.isEmpty())
                params.put("postal_code", postcode);


            params.put("use_wallet", isWalletSelectd?"1":"0");



            // A null flag omits is_external_service entirely. Only the exact value "1" also sends
            // delivery_city and delivery_address.
            if(is_external_service!=null) {
                params.put("is_external_service", is_external_service);
                if(is_external_service.equals("1")){
                    params.put("delivery_city", delivery_city);
                    params.put("delivery_address", delivery_address);
                }
            }


            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The finally block closes the writer and stream even if writing the body fails,
            // before the IOException reaches the outer catch.
            try {
                writer.write(StaticMethods.getPostDataString(params));
                writer.flush();
            } finally {
                writer.close();
                os.close();
            }
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Created only after a status code has been received, so a non-200 reply yields an
            // empty response rather than null.
            baseResponse = new BaseResponse<SubmitPaymentResponse>();

            if(responseCode == HttpURLConnection.HTTP_OK){
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } finally {
                    reader.close();
                }

                JSONObject jsonObject = new JSONObject(result.toString());
                Log.d("resu", "doInBackground: -->" + jsonObject);
                Log.d("resu", "doInBackground: -->"+ jsonObject);

                String code = jsonObject.getString("response_code");
                String msg = jsonObject.getString("message");

                // Code and message are set first, so a reply without a data object or
                // payment_link still carries them.
                baseResponse.setResponseCode(code);
                baseResponse.setMessage(msg);
                JSONObject dataObj = jsonObject.getJSONObject("data");
                // A missing data object or payment_link throws JSONException, which is caught
                // below and leaves the response without data.
                String payment_link = dataObj.getString("payment_link");

                SubmitPaymentResponse response = new SubmitPaymentResponse();
                response.setPayment_link(payment_link);
                baseResponse.setData(response);


            }


        } catch(IOException | JSONException exception){
            exception.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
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
