/*
 * Asks the payment options endpoint which card, wallet and VAT details apply to a purchase and
 * parses them into a PaymentOptions object. Tasks are made only through the nested Builder: its
 * setters store one kind of purchase input and then call build(), which constructs the task, and
 * the constructor starts it immediately. doInBackground sends the smartcard, customer and token
 * together with whichever optional fields are non-empty, then fills the BaseResponse step by step.
 * onPostExecute passes that result to the listener if one is set. The result is null for an
 * IOException or a status other than 200.
 */
package com.calviza.beIN.api;

import android.annotation.SuppressLint;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.payment.options.CardInfo;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.beans.payment.options.VatInfo;
import com.calviza.beIN.beans.payment.options.WalletInfo;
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

@SuppressLint("StaticFieldLeak")
public class GetPaymentOptions extends BaseAsyncTask<Void, Void, BaseResponse<PaymentOptions>> {

    private ResponseListener<PaymentOptions> onResponseListener;
    /**
     * Any of these except the smartcard may be null; null or empty ones are left out of the POST
     * body.
     */
    private String _smartcard_id, _package_ids, installment_month_id, amount, event_product_id, use_wallet;

    /**
     * Private so that tasks come only from Builder.build(); the request starts as soon as the
     * object is constructed.
     */
    private GetPaymentOptions(String smartcard_id, String package_ids, String installment_month_id,
                             String amount, String event_product_id, String use_wallet) {

        _smartcard_id = smartcard_id;
        _package_ids = package_ids;
        this.installment_month_id = installment_month_id;
        this.amount = amount;
        this.event_product_id = event_product_id;
        this.use_wallet = use_wallet;
        execute();

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<PaymentOptions> doInBackground(Void... params) {
        BaseResponse<PaymentOptions> baseResponse = null;
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL("https://mobile-api.example/app_services/New_Services/v2/get_payment_options");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);


            HashMap<String, String> postParams = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String user_id = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            conn.setRequestProperty("language",localStorageManager.getCurrentLanguage());
            postParams.put("customer_id", user_id);
            postParams.put("token", token);
            // username goes with the token only when the token is non-empty.
            if (token != null && !token.isEmpty())
                postParams.put("username", LocalStorageManager.getInstance().getUsername());
            postParams.put("smartcard_id", _smartcard_id);
            // Example: new Builder("SC").setPackageIds("5") leaves amount, installment_month_id,
            // event_product_id and use_wallet null, so the body carries only customer_id, token,
            // smartcard_id and package_ids, plus username when a token exists.
            if (_package_ids != null && !_package_ids.isEmpty())
                postParams.put("package_ids", _package_ids);
            if (amount != null && !amount.isEmpty())
                postParams.put("amount", amount);
            if (installment_month_id != null && !installment_month_id.isEmpty())
                postParams.put("installment_month_id", installment_month_id);
            if (event_product_id != null && !event_product_id.isEmpty())
                postParams.put("event_product_id", event_product_id);
            if (use_wallet != null && !use_wallet.isEmpty())
                postParams.put("use_wallet", use_wallet);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(postParams));

            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                String output;

                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                br.close();

                try {
                    // Response code and message are set before the data block is read. If "data"
                    // or "payment_options" is missing, the listener gets a BaseResponse with code
                    // and message but no data.
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    String response_code = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        JSONObject paymentOptionsObject = dataObject.getJSONObject("payment_options");
                        PaymentOptions paymentOptions = new PaymentOptions();
                        CardInfo cardInfo = null;
                        try {
                            // has() together with isNull() keeps a missing or JSON-null CardInfo
                            // as a null field. Each section has its own try, so a bad CardInfo
                            // does not stop WalletInfo or VatInfo from being read.
                            if (paymentOptionsObject.has("CardInfo") && !paymentOptionsObject.isNull("CardInfo")) {
                                cardInfo = new CardInfo();
                                JSONObject cardInfoObject = paymentOptionsObject.getJSONObject("CardInfo");
                                // All six values are read before any setter runs, so if one key is
                                // missing the JSONException leaves cardInfo as a new, empty
                                // CardInfo rather than null or half-filled.
                                String ID = cardInfoObject.getString("ID");
                                String payment_type = cardInfoObject.getString("PaymentType");
                                String card_type = cardInfoObject.getString("CardType");
                                String caption = cardInfoObject.getString("Caption");
                                String expiry = cardInfoObject.getString("Expiry");
                                boolean is_default = cardInfoObject.getBoolean("IsDefault");
                                cardInfo.setCardID(ID);
                                cardInfo.setPaymentType(payment_type);
                                cardInfo.setCardType(card_type);
                                cardInfo.setCaption(caption);
                                cardInfo.setExpiry(expiry);
                                cardInfo.setIsDefult(is_default);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        WalletInfo walletInfo = null;
                        try {
                            if (paymentOptionsObject.has("WalletInfo") && !paymentOptionsObject.isNull("WalletInfo")) {
                                walletInfo = new WalletInfo();
                                JSONObject walletInfoObject = paymentOptionsObject.getJSONObject("WalletInfo");
                                // Same order as for the card: both values are read first, so a
                                // missing one leaves an empty WalletInfo, not null.
                                boolean isWalletAvailable = walletInfoObject.getBoolean("IsWalletAvailable");
                                String actualBalance = walletInfoObject.getString("ActualBalance");
                                walletInfo.setActualBalance(actualBalance);
                                walletInfo.setIsWalletAvailable(isWalletAvailable);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        VatInfo vatInfo = null;
                        try {
                            if (paymentOptionsObject.has("VatInfo") && !paymentOptionsObject.isNull("VatInfo")) {
                                vatInfo = new VatInfo();
                                JSONObject vatInfoObject = paymentOptionsObject.getJSONObject("VatInfo");
                                // A missing Percentage or PercetageDisplay key likewise leaves an
                                // empty VatInfo.
                                String percentage = vatInfoObject.getString("Percentage");
                                String percentageDisplayString = vatInfoObject.getString("PercetageDisplay");
                                vatInfo.setPercentage(percentage);
                                vatInfo.setPercentageDisplay(percentageDisplayString);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Absent sections are stored as null, so a listener has to check card,
                        // wallet and VAT separately.
                        paymentOptions.setCardInfo(cardInfo);
                        paymentOptions.setWalletInfo(walletInfo);
                        paymentOptions.setVatInfo(vatInfo);
                        baseResponse.setData(paymentOptions);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Runs after any status code, but is skipped when an IOException is thrown earlier in
            // the block.
            conn.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return baseResponse;

    }

    @Override
    protected void onPostExecute(BaseResponse<PaymentOptions> baseResponse) {
        super.onPostExecute(baseResponse);
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }

    public ResponseListener<PaymentOptions> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<PaymentOptions> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    /**
     * Each setter, not only build(), constructs and starts a new request and returns it instead of
     * the Builder. Calling a second setter on the same Builder sends another request that also
     * carries the values stored by the first.
     */
    public static class Builder {

        private String smartCardId;
        private String packageIds;
        private String installmentMonthId;
        private String eventProductId;
        private String amount;
        private String use_wallet;

        public Builder(String smartcard_id) {
            this.smartCardId = smartcard_id;
        }

        public GetPaymentOptions setPackageIds(String packageIds) {
            this.packageIds = packageIds;
            return build();
        }

        public GetPaymentOptions setPackageIds(String packageIds, boolean use_wallet) {
            this.packageIds = packageIds;
            // use_wallet goes out as "1" or "0". Setters without the flag leave it as before,
            // which is null on a fresh Builder, so then it is not sent.
            this.use_wallet = use_wallet ? "1" : "0";
            return build();
        }

        /**
         * The event type ID is stored in packageIds and so is sent as package_ids, next to
         * event_product_id. Example: setDailyPassId("7", "42", true) sends package_ids=7,
         * event_product_id=42 and use_wallet=1.
         */
        public GetPaymentOptions setDailyPassId(String eventTypeId, String eventProductId, boolean use_wallet) {
            this.packageIds = eventTypeId;
            this.eventProductId = eventProductId;
            this.use_wallet = use_wallet ? "1" : "0";
            return build();
        }

        public GetPaymentOptions setInstallmentMonthId(String installmentMonthId) {
            this.installmentMonthId = installmentMonthId;
            return build();
        }

        public GetPaymentOptions setInstallmentMonthId(String installmentMonthId, boolean use_wallet) {
            this.installmentMonthId = installmentMonthId;
            this.use_wallet = use_wallet ? "1" : "0";
            return build();
        }

        public GetPaymentOptions setAmount(String amount) {
            this.amount = amount;
            return build();
        }

        /**
         * Can also be called directly; it sends the smartcard and whatever earlier setters stored,
         * and each call starts a separate task.
         */
        public GetPaymentOptions build() {
            return new GetPaymentOptions(
                    smartCardId,
                    packageIds,
                    installmentMonthId,
                    amount,
                    eventProductId,
                    use_wallet
            );
        }


    }
}
