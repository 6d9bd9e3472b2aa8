/*
 * Posts a smartcard's renewal-product query with the stored user's credentials on a background
 * thread. It parses the JSON reply into a list of Product objects and hands the wrapped result to
 * a listener. The constructor stores the three request strings and calls execute() at once, so
 * doInBackground fills baseResponse and onPostExecute later passes it to whatever listener is set
 * by then. baseResponse is the only state shared between the two phases. It stays null if an
 * IOException happens before the status is read, stays empty on a non-200 status, and gets data
 * only when every required product field parses.
 */
package com.calviza.beIN.api;

import android.util.Log;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.subscribe.channels.ChannelIcon;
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

public class GetRenewalProductsForSmartcard extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Read only in onPostExecute, so it must be set before that callback runs; while it is null
     * the result is simply not delivered.
     */
    private ResponseListener<ArrayList<Product>> onResponseListener;
    /**
     * Copied from the reply's top-level fields and used only to fill baseResponse.
     */
    private String response_code, message;
    private BaseResponse<ArrayList<Product>> baseResponse;
    /**
     * Sent unchanged as the form fields smartcard_id, is_promo_selected and only_promo; nothing
     * here checks or converts them.
     */
    private String _smartcard_id, _is_promo_selected, onlyPromo;

    public GetRenewalProductsForSmartcard(String smartcard_id, String is_promo_selected, String only_promo) {
        this._smartcard_id = smartcard_id;
        this._is_promo_selected = is_promo_selected;
        this.onlyPromo = only_promo;
        // Starts the task from the constructor, so creating the object is enough to send the
        // request.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL("https://www.beinmob.com/bein_app/New_Services/v2/get_renewal_products_for_smartcard");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(50000);
            connection.setConnectTimeout(50000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // device is inherited and goes out as the os header next to the language header set
            // below.
            connection.setRequestProperty("os", device);
            HashMap<String, String> postData = new HashMap<>();


            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String customer_id = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            connection.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());
            postData.put("token", token);
            // username is added only for a non-null, non-empty token, while the token itself is
            // always put into the form, even when null or empty.
            if (token != null && !token.isEmpty())
                postData.put("username", LocalStorageManager.getInstance().getUsername());
            postData.put("customer_id", customer_id);
            postData.put("smartcard_id", _smartcard_id);
            postData.put("is_promo_selected", _is_promo_selected);
            postData.put("only_promo", onlyPromo);


            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // The body is written and its streams closed before getResponseCode, which sends the
            // request and waits for the status.
            writer.write(StaticMethods.getPostDataString(postData));
            writer.flush();
            writer.close();
            os.close();
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Created only after the status is known, so an IOException before this point leaves
            // baseResponse null for the listener, and any non-200 status leaves it empty.
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                StringBuilder serverResponse = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                try {
                    while ((line = br.readLine()) != null) {
                        serverResponse.append(line);
                    }
                } finally {
                    br.close();
                    connection.disconnect();
                }

                try {
                    JSONObject jsonObject = new JSONObject(serverResponse.toString());
                    // response_code and message are required: if either is missing, the outer
                    // catch skips everything below and the listener gets a response with no code
                    // or message.
                    response_code = jsonObject.getString("response_code");
                    // response_id is optional; only its presence is checked
                    try {
                        jsonObject.getString("response_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message = jsonObject.getString("message");
                    // Code and message are copied into baseResponse before data and products are
                    // fetched, so a body missing either one still carries them.
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    // A missing data object or products array lands in the outer catch, so the
                    // response keeps its code and message but has no data.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray products = data.getJSONArray("products");
                    ArrayList<Product> productList = new ArrayList<>();


                    // Each product's required fields are read with getString or getBoolean, and
                    // one missing field in any product throws to the outer catch and discards the
                    // whole list. For example, three products where the second lacks Price yield
                    // no data at all, not one product.
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject productObject = products.getJSONObject(i);
                        String productID = productObject.getString("ProductID");
                        String productTypeID = productObject.getString("ProductTypeID");
                        String productEntityTypeId = productObject.getString("ProductEntityTypeId");
                        try {
                            Log.d("eventsList", "handleResponse: ProductEntityTypeId=>" + productEntityTypeId);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        String entityType = productObject.getString("EntityType");
                        String displayName = productObject.getString("DisplayName");
                        String description = productObject.getString("Description");
                        String channelsImage = productObject.getString("ChannelsImage");
                        boolean isPromo = productObject.getBoolean("IsPromo");
                        // PromoText is optional: when the key is absent the value stays null and
                        // the product is still built.
                        String promoText = null;
                        try {
                            promoText = productObject.getString("PromoText");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        boolean alwaysDisplay = productObject.getBoolean("AlwaysDisplay");
                        String unit = productObject.getString("Unit");
                        String price = productObject.getString("Price");

                        Product product = new Product();
                        // fromJson runs first, so the explicit setters below overwrite whatever it
                        // read for the same fields.
                        product.fromJson(productObject);
                        product.setProductID(productID);
                        product.setProductTypeID(productTypeID);
                        product.setProductEntityTypeId(productEntityTypeId);
                        product.setEntityType(entityType);
                        product.setDisplayName(displayName);
                        product.setDescription(description);
                        product.setIsPromo(isPromo);
                        product.setPromoText(promoText);
                        product.setAlwaysDisplay(alwaysDisplay);
                        product.setUnit(unit);
                        product.setPrice(price);
                        product.setChannelsImage(channelsImage);
                        try {
                            // These three optional fields are set only when their key exists;
                            // otherwise they are left as fromJson set them.
                            if (productObject.has("DescriptionHeader"))
                                product.setDescriptionHeader(productObject.getString("DescriptionHeader"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (productObject.has("DiscountAmount"))
                                product.setDiscountAmount(productObject.getString("DiscountAmount"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (productObject.has("DiscountP"))
                                product.setDiscountP(productObject.getString("DiscountP"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // ChannelIcons is optional per product: a missing array, or a bad
                            // entry at any index, skips setChannelsIcon and drops the icons
                            // already built, but the product is still added.
                            JSONArray channelIcons = productObject.getJSONArray("ChannelIcons");
                            ArrayList<ChannelIcon> icons = new ArrayList<>();
                            for (int j = 0; j < channelIcons.length(); j++) {
                                JSONObject channelIconObject = channelIcons.getJSONObject(j);
                                ChannelIcon channelIcon = new ChannelIcon();
                                channelIcon.setChannelName(channelIconObject.getString("channel_name"));
                                channelIcon.setImageUrl(channelIconObject.getString("image_url"));
                                icons.add(channelIcon);
                            }
                            product.setChannelsIcon(icons);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        productList.add(product);

                    }
                    // Reached only when every product parsed; an empty products array gives an
                    // empty list rather than no data.
                    baseResponse.setData(productList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The result travels through the baseResponse field; the return value is always null.
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener receives baseResponse as doInBackground left it, which on failure can be
        // null or carry no data.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }


    public ResponseListener<ArrayList<Product>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<Product>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

}
