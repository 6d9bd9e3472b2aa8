/*
 * Looks up the details of a promo code for the signed-in customer, either against a country and
 * product or against a smartcard, and parses the reply into a list of PromoCodeData entries. The
 * two static factories are the only way to build the task, and each passes null for the fields
 * that do not apply. The private constructor stores them and starts execution at once.
 * doInBackground posts the form and parses an HTTP 200 JSON reply into a BaseResponse, which
 * onPostExecute forwards to the listener; when no 200 reply was read, the listener gets null.
 */
package com.calviza.beIN.api.v2;

import android.util.Log;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.PromoCodeData;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.DeviceItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
import com.calviza.beIN.beans.ServiceItem;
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

public class GetPromoCodeDetials extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<PromoCodeData>>> {

    /**
     * Each factory sets only one of smartcard_id and country_id; doInBackground sends each
     * optional field only when it is non-null and non-empty.
     */
    private String smartcard_id;
    private String promotion_type;
    private String promo_code;
    private String country_id;
    private final  String productId;

    private ResponseListener<ArrayList<PromoCodeData>> onResponseListener;

    /**
     * Builds a lookup keyed by country and product; smartcard_id is null, so no smartcard_id
     * parameter is sent.
     */
    public static  GetPromoCodeDetials newInstanceWithCountryId(String countryId,String promotionType,
                                                                String promoCode,String productId){
        return  new GetPromoCodeDetials(null,countryId,promotionType,promoCode,productId);
    }

    /**
     * Builds a lookup keyed by smartcard; country_id and productId are null, so neither country_id
     * nor product_id is sent.
     */
    public static  GetPromoCodeDetials newInstanceWithSmartCard(String smartcardId,String promotionType,
                                                                String promoCode){
        return  new GetPromoCodeDetials(smartcardId,null,promotionType,promoCode,null);
    }



    /**
     * Private so callers go through a factory; execute() runs before the constructor returns, so
     * the listener must be set on the returned instance immediately, or onPostExecute finds none
     * and drops the result.
     */
    private GetPromoCodeDetials(String smartcard_id,String country_id,String promotion_type,String promo_code,
                                String productId) {
        this.smartcard_id = smartcard_id;
        this.promotion_type = promotion_type;
        this.promo_code = promo_code;
        this.country_id = country_id;
        this.productId = productId;

        execute();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected BaseResponse<ArrayList<PromoCodeData>> doInBackground(Void... voids) {
        URL url;
        HttpURLConnection urlConnection;
        StringBuilder response =  new StringBuilder("");
        // Stays null for a non-200 status or an IOException; it is only created once a 200 body
        // has been read.
        BaseResponse<ArrayList<PromoCodeData>> baseResponse = null;
        try {


            url = new URL("https://www.app-backend.example/app/New_Services/v2/get_promo_details");


            urlConnection = (HttpURLConnection) url.openConnection();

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
            String userName = localStorageManager.getUsername();

            urlConnection.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            postData.put("customer_id", customerId);
            postData.put("token", token);


            if (token != null && !token.isEmpty()) {
                postData.put("username", userName);
            }

            // An empty string counts as absent here, just like null, so
            // newInstanceWithCountryId("5", type, code, "") sends country_id but no product_id.
            if(productId!=null && !productId.isEmpty()) {
                postData.put("product_id", productId);
            }

            if(smartcard_id!=null && !smartcard_id.isEmpty()) {
                postData.put("smartcard_id", smartcard_id);
            }
            // promotion_type and promo_code are put in every request, even when null.
            postData.put("promotion_type", promotion_type);

            postData.put("promo_code", promo_code);

            if(country_id!=null && !country_id.isEmpty()) {
                postData.put("country_id", country_id);
            }


            // only the parameter names are logged, the values include the session token
            Log.d("response","promo params =>"+postData.keySet());

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(postData));
            writer.flush();
            writer.close();
            os.close();

            urlConnection.connect();

            int responseCode1 = urlConnection.getResponseCode();
            if (responseCode1 == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();
                urlConnection.disconnect();

                try {
                    // Created before parsing, so a malformed reply skips the return inside the try
                    // and falls through to the final return with a BaseResponse that has nothing
                    // set.
                    baseResponse = new BaseResponse<>();
                    Log.d("response","response promo details =>"+response);
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String responseCode = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");

                    ArrayList<PromoCodeData> promoDetials = new ArrayList<>();
                    if(jsonObject.has("data")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // either case leaves the list empty while the code and message are still
                        // set.
                        if(!dataObj.isNull("promo_details")) {
                            JSONArray promoDetailsArray = dataObj.getJSONArray("promo_details");


                            for (int i = 0; i < promoDetailsArray.length(); i++) {
                                PromoCodeData promoCodeData = new PromoCodeData();
                                JSONObject promoDetialObject = promoDetailsArray.getJSONObject(i);

                                // Each optional part is parsed only when its key is present and
                                // not JSON null, so an entry may carry any mix of product, device,
                                // service, plan and add-on; absent parts leave their setter
                                // uncalled.
                                if (promoDetialObject.has("product") && !promoDetialObject.isNull("product")) {


                                    JSONObject productObject = promoDetialObject.getJSONObject("product");
                                    Product productData = new Product();
                                    productData.fromJson(productObject);
                                    promoCodeData.setPackageProduct(productData);

                                }

                                if(promoDetialObject.has("device") && !promoDetialObject.isNull("device")) {

                                    JSONObject deviceObject = promoDetialObject.getJSONObject("device");

                                    DeviceItem deviceItem = new DeviceItem();
                                    deviceItem.fromJson(deviceObject);
                                    promoCodeData.setDeviceItem(deviceItem);
                                }

                                if(promoDetialObject.has("PromotionType") && !promoDetialObject.isNull("PromotionType")) {

                                    // This local promotion_type shadows the field of the same
                                    // name; the field keeps the value passed to the factory.
                                    String promotion_type = promoDetialObject.getString("PromotionType");
                                    promoCodeData.setPromotionType(promotion_type);
                                }

                                if(promoDetialObject.has("HasError") && !promoDetialObject.isNull("HasError")) {

                                    // getBoolean throws a JSONException when the value cannot be
                                    // read as a boolean, which abandons the whole response through
                                    // the outer catch.
                                    boolean HasError = promoDetialObject.getBoolean("HasError");
                                    promoCodeData.setHasError(HasError);
                                }

                                if(promoDetialObject.has("ErrorMessage") && !promoDetialObject.isNull("ErrorMessage")) {

                                    String ErrorMessage = promoDetialObject.getString("ErrorMessage");
                                    promoCodeData.seErrorMessage(ErrorMessage);
                                }

                                if(promoDetialObject.has("service") && !promoDetialObject.isNull("service")) {
                                    JSONObject serviceObject = promoDetialObject.getJSONObject("service");
                                    ServiceItem serviceItem = new ServiceItem();
                                    serviceItem.fromJson(serviceObject);
                                    promoCodeData.setServiceItem(serviceItem);

                                }

                                if(promoDetialObject.has("packagedetail") && !promoDetialObject.isNull("packagedetail")) {

                                    JSONArray productPlanArray = promoDetialObject.getJSONArray("packagedetail");
                                    // Only the first plan is kept: a "packagedetail" array of
                                    // three entries yields the plan at index 0, and an empty array
                                    // leaves the plan unset.
                                    if(productPlanArray.length()>0) {
                                        JSONObject productPlanObject = productPlanArray.getJSONObject(0);
                                        ProductPlanItem productPlanItem = new ProductPlanItem();
                                        productPlanItem.fromJson(productPlanObject);
                                        promoCodeData.setProductPlanItem(productPlanItem);

                                    }
                                }

                                if(promoDetialObject.has("addOns") && !promoDetialObject.isNull("addOns")) {

                                    JSONArray addOnsArray = promoDetialObject.getJSONArray("addOns");
                                    // Add-ons follow the same rule, so only addOns[0] becomes the
                                    // entry's AddonItem.
                                    if(addOnsArray.length()>0) {
                                        JSONObject addOnObject = addOnsArray.getJSONObject(0);
                                        AddonItem addonItem = new AddonItem();
                                        addonItem.fromJson(addOnObject);
                                        promoCodeData.setAddonItem(addonItem);
                                    }
                                }
                                promoDetials.add(promoCodeData);
                            }
                        }
                    }
                    // The list is attached even when empty, and the code and message are set only
                    // after every entry has parsed.
                    baseResponse.setData(promoDetials);
                    baseResponse.setResponseCode(responseCode);
                    baseResponse.setMessage(message);
                    return baseResponse;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }


        // Reached with null when no 200 body was read, or with the unfilled object when parsing
        // threw.
        return baseResponse;
    }


    @Override
    protected void onPostExecute(BaseResponse<ArrayList<PromoCodeData>> promoCodeDataBaseResponse) {
        super.onPostExecute(promoCodeDataBaseResponse);
        // Forwards the result as it is, including null, and only when a listener is set.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(promoCodeDataBaseResponse);


    }


    public ResponseListener<ArrayList<PromoCodeData>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<PromoCodeData>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(BaseResponse<ArrayList<PromoCodeData>> arrayListBaseResponse) {
        super.onCancelled(arrayListBaseResponse);
    }


}
