/*
 * Fetches the product list for the current session and, as a side effect, stores VAT details in
 * LocalStorageManager. The constructor keeps the promo flag, country id and ISO code and starts
 * the task right away. doInBackground posts session values and parses data.products into Product
 * objects. It reads data.vat_info or substitutes a zero VAT amount, saves the VAT JSON, and
 * returns a BaseResponse wrapping a ProductsResponse, which onPostExecute forwards to the
 * listener.
 */
package com.calviza.beIN.api;

import android.util.Log;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductsResponse;
import com.calviza.beIN.beans.VatInfo;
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

/**
 * Looks up the available products and the VAT info for the given country and promo selection.
 */
public class ProductsLookup extends BaseAsyncTask<Void, Void, BaseResponse<ProductsResponse>> {

    private ResponseListener<ProductsResponse> onResponseListener;
    /**
     * Sent on every request exactly as passed in.
     */
    private final String _is_promo_selected;
    private final String _country_id;
    private final String _country_iso;

    public ProductsLookup(String countryId, String isPromoSelected, String countryIso) {

        this._country_id = countryId;
        this._is_promo_selected = isPromoSelected;
        this._country_iso = countryIso;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(BaseResponse<ProductsResponse> productsResponseBaseResponse) {
        super.onCancelled(productsResponseBaseResponse);
    }

    @Override
    protected BaseResponse<ProductsResponse> doInBackground(Void... voids) {

        StringBuilder response = new StringBuilder();
        BaseResponse<ProductsResponse> baseResponse = null;
        // Declared outside the try so the finally block can disconnect on every path once a
        // connection exists, including after an IOException.
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.mobile-service.example/app/New_Services/v2/product_lookup");//endpoint

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            //build query
            HashMap<String, String> params = new HashMap<>();

            LocalStorageManager lm = LocalStorageManager.getInstance();
            String _customer_id = lm.getUserID();
            String _token = lm.getToken();
            conn.setRequestProperty("language",lm.getCurrentLanguage());
            params.put("customer_id", _customer_id);
            params.put("token", _token);
            // The username is added only for a non-empty token. customer_id and token are always
            // put as read.
            if(!(_token == null || _token.isEmpty()))
                params.put("username",LocalStorageManager.getInstance().getUsername());

            params.put("is_promo_selected",_is_promo_selected);

            // country_id and country_iso are added only when the stored token is empty. A
            // signed-in session sends neither.
            if(_token.isEmpty()){
                params.put("country_id", _country_id);
                params.put("country_iso", _country_iso);
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Created before the status check, so a non-200 reply or an empty body returns a
            // BaseResponse with nothing set instead of null.
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();
                // An empty body skips parsing entirely, and the caller gets an empty BaseResponse.
                if (response.length() != 0)
                {
                    try {
                        // The full reply is written to the debug log before parsing.
                        Log.d("response", "response =>" + response.toString());
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String response_code = jsonObject.getString("response_code");
                        String message = jsonObject.getString("message");

                        // data and products are read before the code and message are stored. A
                        // missing data object or products array therefore leaves the BaseResponse
                        // with no code, message or data.
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        JSONArray jsonArrayProduct = jsonObjectData.getJSONArray("products");

                        baseResponse.setResponseCode(response_code);
                        baseResponse.setMessage(message);

                        ArrayList<Product> productArrayList = new ArrayList<>();
                        // One Product per array element, in order. An empty array still produces a
                        // ProductsResponse with an empty list.
                        for (int i = 0; i < jsonArrayProduct.length(); i++) {
                            JSONObject productObject = jsonArrayProduct.getJSONObject(i);
                            Product product = new Product();
                            product.fromJson(productObject);
                            productArrayList.add(product);
                        }
                        VatInfo vatInfo;
                        // VAT is always saved to LocalStorageManager once the products have
                        // parsed. With vat_info present, the reply's own JSON is stored. When the
                        // key is absent, or the value is not an object, a VatInfo with amount 0.0
                        // is stored instead.
                        if (jsonObjectData.has("vat_info")) {

                            try {
                                JSONObject jsonProductsVatObject = jsonObjectData.getJSONObject("vat_info");
                                vatInfo = new VatInfo();
                                vatInfo.fromJson(jsonProductsVatObject);
                                // The raw vat_info object from the reply is saved, not a
                                // re-serialized copy of the parsed VatInfo.
                                lm.saveVatInfo(jsonProductsVatObject);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Replaces any partially filled VatInfo with a fresh one at 0.0,
                                // so the saved and returned VAT always agree.
                                vatInfo = new VatInfo();
                                vatInfo.setVATAmount(0.0);
                                lm.saveVatInfo(vatInfo.toJson());
                            }

                        }
                        else{
                            vatInfo = new VatInfo();
                            vatInfo.setVATAmount(0.0);
                            lm.saveVatInfo(vatInfo.toJson());
                        }
                        // Products and VAT are combined only after both are complete. A
                        // JSONException earlier means no ProductsResponse is set, and no VAT is
                        // saved.
                        ProductsResponse productsResponse=new ProductsResponse();
                        productsResponse.setProducts(productArrayList);
                        productsResponse.setVatInfo(vatInfo);

                        baseResponse.setData(productsResponse);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return baseResponse;

    }

    @Override
    protected void onPostExecute(BaseResponse<ProductsResponse> response) {
        super.onPostExecute(response);
        // The listener gets null only when an IOException is thrown before the BaseResponse is
        // created. Otherwise it gets an object that may carry no data.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(response);

    }

    public ResponseListener<ProductsResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ProductsResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
