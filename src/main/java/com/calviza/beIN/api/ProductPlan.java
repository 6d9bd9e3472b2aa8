/*
 * Fetches the plans for a product and returns them to a listener. The constructor saves the
 * country, product and device id and starts the task immediately. doInBackground posts the session
 * values from LocalStorageManager together with product details, then parses data.product_plans
 * into ProductPlanItem objects. It returns the BaseResponse as the task result, and onPostExecute
 * forwards it to the listener, so no instance field carries the result between threads.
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

public class ProductPlan extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<ProductPlanItem>>> {

    /**
     * Filled from the reply during doInBackground and copied into the returned BaseResponse.
     */
    private String response_code;
    private String message;
    private String _customer_id;
    private String _token;
    private String _country_id;
    private Product product;
    private String device_id = "";
    private ResponseListener<ArrayList<ProductPlanItem>> onResponseListener;

    public ProductPlan(String countryId, Product product, String device_id) {

        this._country_id = countryId;
        this.product = product;
        this.device_id = device_id;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<ArrayList<ProductPlanItem>> doInBackground(Void... voids) {

        StringBuilder response = new StringBuilder();
        // Stays null if an IOException is thrown before the status is read. In that case the
        // listener receives null.
        BaseResponse<ArrayList<ProductPlanItem>> baseResponse = null;
        try {
            URL url = new URL("https://api.mobile-service.example/app/New_Services/v2/product_plan");//endpoint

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
            // The username is added only for a non-empty token. customer_id and token are always
            // put as read.
            if(!(_user_token == null || _user_token.isEmpty()))
                params.put("username",LocalStorageManager.getInstance().getUsername());

            // Each product field is read in its own try block. A null product or a failing getter
            // therefore leaves out only that key, and the request is still sent.
            try {
                params.put("entity_type", product.getEntityType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Example: a promo product sends is_promo_selected=true and, below, its
                // product_id. A non-promo product sends false and no product_id.
                params.put("is_promo_selected", product.getIsPromo() ? "true" : "false");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Omitted only when null, so an empty device id is still sent.
            if (device_id != null)
                params.put("device_id", device_id);
            if (product != null && product.getIsPromo())
                params.put("product_id", product.getProductID());

            // country_id is added only when the stored token is empty. A non-empty token sends no
            // country.
            if(_user_token.isEmpty())
                params.put("country_id", _country_id);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            int responseCode = conn.getResponseCode();

            // Created before the status check, so a non-200 reply returns a BaseResponse with no
            // code, message or data rather than null.
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();
                // The connection is closed here only after the whole body has been read on the 200
                // path.
                conn.disconnect();

                //response data
                JSONObject jsonObject = new JSONObject(response.toString());
                response_code = jsonObject.getString("response_code");
                message = jsonObject.getString("message");
                baseResponse.setResponseCode(response_code);
                baseResponse.setMessage(message);
                // A missing data object or product_plans array throws a JSONException, caught
                // below. Code and message then remain set, but data does not.
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                JSONArray jsonProductPlanDetailArray = jsonObjectData.getJSONArray("product_plans");

                ArrayList<ProductPlanItem> productArrayList = new ArrayList<>();
                // Each array element becomes one ProductPlanItem, in array order. An empty array
                // gives an empty list, not null.
                for (int i = 0; i < jsonProductPlanDetailArray.length(); i++) {
                    JSONObject planObject = jsonProductPlanDetailArray.getJSONObject(i);
                    ProductPlanItem item = new ProductPlanItem();
                    item.fromJson(planObject);
                    productArrayList.add(item);
                }
                baseResponse.setData(productArrayList);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return baseResponse;

    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<ProductPlanItem>> response) {
        super.onPostExecute(response);
        // Anything the listener throws is caught and printed, so it does not propagate out of
        // onPostExecute.
        if (getOnResponseListener() != null)
            try {
                getOnResponseListener().onResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    public ResponseListener<ArrayList<ProductPlanItem>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<ProductPlanItem>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
