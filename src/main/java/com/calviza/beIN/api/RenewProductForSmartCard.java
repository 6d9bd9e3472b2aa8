/*
 * Posts a renewal request for a smart card package as a form-encoded HTTP POST and hands the
 * parsed payment link to a listener. Callers fill a Builder, whose build() copies its values into
 * a task made through the private constructor and starts it at once, so every field is set before
 * doInBackground reads it. doInBackground combines the task fields with the user ID, token,
 * username, language and fingerprint read from LocalStorageManager, writes them as the request
 * body, and turns an HTTP 200 JSON reply into a BaseResponse carrying a SubmitPaymentResponse.
 * onPostExecute passes that result, which may be null, to the listener if one is set.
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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewProductForSmartCard extends BaseAsyncTask<Void,Void, BaseResponse<SubmitPaymentResponse>> {

    /**
     * Receives the result in onPostExecute; while it is null the result is dropped.
     */
    private ResponseListener<SubmitPaymentResponse> onResponseListener ;
    private String smartcardId;
    private String packageId;
    private String option;
    private String promoCode;
    /**
     * Sent as use_wallet; the Builder stores "1" or "0" here, or leaves it null if its setter was
     * never called.
     */
    private String useWallet;
    private String payment_option_id;

    public void setSmartcardId(String smartcardId) {
        this.smartcardId = smartcardId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setUseWallet(String useWallet) {
        this.useWallet = useWallet;
    }

    public void setPayment_option_id(String payment_option_id) {
        this.payment_option_id = payment_option_id;
    }

    /**
     * Private, so instances come only from Builder.build(), which also starts execution.
     */
    private RenewProductForSmartCard(){
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<SubmitPaymentResponse> doInBackground(Void... params) {
        String result = "";
        // Stays null unless the server answers HTTP 200, and a null value is passed to the
        // listener unchanged.
        BaseResponse<SubmitPaymentResponse> baseResponse = null;
        try{
            URL url = new URL("https://www.mobileapi.example/mobile_app/New_Services/v2/renew_product_for_smartcard");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 50000 ms, that is 50 seconds each.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // device is not declared in this class, so it comes from the base task.
            conn.setRequestProperty("os", device);

            HashMap<String,String> data = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String mCustomerID =  localStorageManager.getUserID();
            String mToken = LocalStorageManager.getInstance().getToken();
            String mLang = LocalStorageManager.getInstance().getCurrentLanguage();
            conn.setRequestProperty("language", mLang);
            data.put("customer_id", mCustomerID);
            data.put("token", mToken);
            // The username goes along only with a non-empty token, while customer_id and token are
            // put in every case.
            if(mToken != null && !mToken.isEmpty()){
                data.put("username", LocalStorageManager.getInstance().getUsername());
            }
            // smartcard_id and package_id are put even when null, unlike the optional keys below,
            // which are skipped when null or empty.
            data.put("smartcard_id", smartcardId);
            data.put("package_id", packageId);
            if(option != null && !option.isEmpty()){
                data.put("payment_option", option);
            }
            if(payment_option_id != null && !payment_option_id.isEmpty()){
                data.put("payment_option_id", payment_option_id);
            }
            if(promoCode != null && !promoCode.isEmpty())
                data.put("promo_code", promoCode);
            if(useWallet != null && !useWallet.isEmpty()){
                data.put("use_wallet", useWallet);
            }
            // Only a null fingerprint is skipped, so an empty one is still sent.
            String finger = localStorageManager.getFingerPrint();
            if(null != finger){
                data.put("finger_print",finger);
            }
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            // StaticMethods.getPostDataString serializes the map, and the writer encodes it as
            // UTF-8.
            writer.write(StaticMethods.getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // Any other status skips reading and parsing, so the method returns null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                // readLine drops line breaks, so a reply split over several lines is joined into
                // one string, which JSON parsing tolerates.
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                result = responseStrBuilder.toString();
                streamReader.close();
                conn.disconnect();
                // Created before parsing, so a body that is not JSON returns an empty BaseResponse
                // rather than null.
                baseResponse = new BaseResponse<>();
                JSONObject json_data = new JSONObject(result);
                // getString and getJSONObject throw when a key is missing. A reply without data or
                // payment_link therefore ends in the catch, after the code and message are set.
                String mResponseCode = json_data.getString("response_code");
                String mMessage = json_data.getString("message");
                baseResponse.setResponseCode(mResponseCode);
                baseResponse.setMessage(mMessage);
                JSONObject dataJsonObject = json_data.getJSONObject("data");
                if (dataJsonObject != null){
                    String paymentLink = dataJsonObject.getString("payment_link");
                    SubmitPaymentResponse submitPaymentResponse = new SubmitPaymentResponse();
                    submitPaymentResponse.setPayment_link(paymentLink);
                    baseResponse.setData(submitPaymentResponse);
                }
            }
        } catch(IOException|JSONException e){
            // Failures are only logged: an IO error before the reply returns null, and a JSON
            // error returns the partly filled response.
            e.printStackTrace();
        }
        return baseResponse;
    }


    @Override
    protected void onPostExecute(BaseResponse<SubmitPaymentResponse> baseResponse) {
        super.onPostExecute(baseResponse);
        // With no listener set, the result is discarded.
        if(getOnResponseListener() != null){
            getOnResponseListener().onResponse(baseResponse);
        }
    }

    public ResponseListener<SubmitPaymentResponse> getOnResponseListener() {
        return onResponseListener;
    }

    /**
     * build() has already started the task, so the listener must be set before onPostExecute runs
     * or it never hears the result.
     */
    public void setOnResponseListener(ResponseListener<SubmitPaymentResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    /**
     * Collects the request values; any setter left uncalled leaves its value null, which the task
     * treats as absent for the optional keys.
     */
    public static class Builder {
        private String smartcardId;
        private String packageId;
        private String option;
        private String paymentOptionId;
        private String promoCode;
        private String useWallet;
        public Builder() {
        }
        public Builder setSmartcardId(final String value) {
            this.smartcardId = value;
            return this;
        }
        public Builder setPackageId(final String value) {
            this.packageId = value;
            return this;
        }
        public Builder setOption(final String value) {
            this.option = value;
            return this;
        }

        public Builder setPaymentOptionId(final String value) {
            this.paymentOptionId = value;
            return this;
        }
        public Builder setPromoCode(final String value) {
            this.promoCode = value;
            return this;
        }
        /**
         * Converts the flag to its form value: true gives "1" and false gives "0".
         */
        public Builder setUseWallet(final boolean value) {
            this.useWallet = (value) ? "1" : "0";
            return this;
        }
        /**
         * Each call builds and executes a new task, so one Builder can start several requests, and
         * the returned task is already running.
         */
        public RenewProductForSmartCard build() {
            RenewProductForSmartCard renewProduct = new RenewProductForSmartCard();
            renewProduct.setOption(this.option);
            renewProduct.setPromoCode(this.promoCode);
            renewProduct.setPackageId(this.packageId);
            renewProduct.setSmartcardId(this.smartcardId);
            renewProduct.setUseWallet(this.useWallet);
            renewProduct.setPayment_option_id(this.paymentOptionId);
            renewProduct.execute();
            return renewProduct;
        }
    }

}
