/*
 * Requests the plans available for a given smartcard and package, optionally with a promo code,
 * and passes them to a listener. The constructor stores the card id, package and promo code and
 * starts the task at once. doInBackground posts session values from LocalStorageManager plus
 * package details, then parses data.product_plans into ProductPlanItem objects. It stores the
 * result in the baseResponse field, which onPostExecute hands to the listener after the background
 * work completes.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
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

public class ProductPlanForSmartCard extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Shared between doInBackground and onPostExecute. It is null if an IOException is thrown
     * before the status is read, and an empty BaseResponse for any status other than 200.
     */
    private BaseResponse<ArrayList<ProductPlanItem>> baseResponse;
    private String response_code;
    private String message;
    private ResponseListener<ArrayList<ProductPlanItem>> onResponseListener;
    private String _smartcard_id;
    /**
     * The package whose entity type, promo flag and product id are sent. It is dereferenced
     * without a check, so it must be non-null.
     */
    Product renewalPackageItem;
    String promo_code="";

    public ProductPlanForSmartCard(String smartcard_id, Product packageItem, String promo_code) {
        this._smartcard_id = smartcard_id;
        renewalPackageItem = packageItem;
        this.promo_code=promo_code;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {

            URL url = new URL("https://api.mobile-service.example/app/New_Services/v2/get_product_plan_for_smartcard");//endpoint

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            //build query
            HashMap<String, String> params = new HashMap<>();

            LocalStorageManager lm = LocalStorageManager.getInstance();
            String _user_token = lm.getToken();
            conn.setRequestProperty("language",lm.getCurrentLanguage());
            params.put("customer_id", lm.getUserID());
            params.put("token", _user_token);
            // The username is added only when the token is non-empty. customer_id and token are
            // always put as read.
            if(!(_user_token == null || _user_token.isEmpty()))
                params.put("username",LocalStorageManager.getInstance().getUsername());

            params.put("smartcard_id", _smartcard_id);
            // A null promo code becomes an empty string, so the promo_code key is always sent.
            if(promo_code ==null)
                promo_code="";
            params.put("promo_code", promo_code);

            params.put("entity_type", renewalPackageItem.getEntityType());
            params.put("is_promo_selected", renewalPackageItem.getIsPromo() ? "true" : "false");
            // Example: a promo package sends is_promo_selected=true plus its product_id. A
            // non-promo package sends false and no product_id.
            if (renewalPackageItem.getIsPromo())
                params.put("product_id", renewalPackageItem.getProductID());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // getResponseCode() waits for the reply to the body written above. Only status 200
            // leads to parsing.
            int responseCode = conn.getResponseCode();
            baseResponse = new BaseResponse<>();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                String response = "";
                // The finally block closes the reader even if a read fails mid-stream. That
                // IOException then reaches the outer catch, and disconnect is skipped.
                try {
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } finally {
                    br.close();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    response_code = jsonObject.getString("response_code");
                    message = jsonObject.getString("message");
                    // Code and message are set before "data" and "product_plans" are read, so a
                    // missing key leaves only the data unset.
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    JSONArray jsonProductPlanDetailArray = jsonObjectData.getJSONArray("product_plans");

                    ArrayList<ProductPlanItem> productArrayList = new ArrayList<>();
                    // Each element becomes one ProductPlanItem, in order. Example: an array of
                    // three plans gives a list of size three, and an empty array gives an empty
                    // list.
                    for (int i = 0; i < jsonProductPlanDetailArray.length(); i++) {
                        JSONObject planObject = jsonProductPlanDetailArray.getJSONObject(i);
                        ProductPlanItem item = new ProductPlanItem();
                        item.fromJson(planObject);
                        productArrayList.add(item);
                    }
                    // Data is set only after every element parsed. A JSONException inside the loop
                    // leaves data unset.
                    baseResponse.setData(productArrayList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after both the 200 and non-200 paths, but not when an IOException is thrown
            // above.
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener receives the field as doInBackground left it, which may be null.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
        try {
            if (response_code.equals("1")) {

            } else {

            }
        } catch (Exception e) {
        }

    }

    public ResponseListener<ArrayList<ProductPlanItem>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<ProductPlanItem>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
