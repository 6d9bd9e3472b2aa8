/*
 * Fetches the promotion packages for a smartcard and turns each returned product into a Product,
 * including optional discount fields and channel icons. The parsed BaseResponse is kept in a field
 * rather than returned: doInBackground always returns null, and onPostExecute reads the field and
 * passes it to the listener. The constructor starts the task, so the listener has to be attached
 * before onPostExecute runs. The field is null only when an IOException occurs before the status
 * code is read; any status yields a BaseResponse, which stays empty unless the reply was 200 and
 * parsed.
 */
package com.calviza.beIN.api;

import android.annotation.SuppressLint;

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

@SuppressLint("StaticFieldLeak")
public class GetPromotionsForSmartcard extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Written on the background thread and read in onPostExecute; it stays empty, not null, when
     * the status is not 200.
     */
    private BaseResponse<ArrayList<Product>> baseResponse;

    private String _smartcard_id;
    private String _customer_id;
    private String _token;
    private String _is_promo_selected;

    private ResponseListener<ArrayList<Product>> onResponseListener;

    /**
     * Copies of the reply's code and message, set in the same step as the BaseResponse fields.
     */
    private String response_code;
    private String message;

    public GetPromotionsForSmartcard(String smartcard_id,String is_promo_selected) {
        this._smartcard_id = smartcard_id;
        this._is_promo_selected = is_promo_selected;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL("https://mobile-api.example/app_services/New_Services/v2/get_promotions_packages");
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
            postParams.put("token", token);
            if (token != null && !token.isEmpty())
                postParams.put("username", LocalStorageManager.getInstance().getUsername());
            postParams.put("customer_id", user_id);
            postParams.put("smartcard_id", _smartcard_id);
            // is_promo_selected is passed through exactly as the caller gave it.
            postParams.put("is_promo_selected", _is_promo_selected);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(postParams));

            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Created before the status check, so a non-200 reply still gives the listener a
            // non-null BaseResponse with no code, message or data.
            baseResponse = new BaseResponse<>();
            String output;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                StringBuilder sb;
                sb = new StringBuilder();
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                br.close();
                conn.disconnect();

                try {
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    // Code and message are stored before data is read, so a reply without data or
                    // products still carries them.
                    response_code = jsonObject.getString("response_code");
                    message = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray packageArray = dataObject.getJSONArray("products");
                    ArrayList<Product> packages = new ArrayList<>();
                    // Each required key below is read with getString or getBoolean. If any product
                    // lacks one, the JSONException leaves the loop and setData is never called, so
                    // earlier products are lost too and the listener sees no data.
                    for (int i = 0; i < packageArray.length(); i++) {
                        JSONObject productObject = packageArray.getJSONObject(i);
                        String productID = productObject.getString("ProductID");
                        String productTypeID = productObject.getString("ProductTypeID");
                        String productEntityTypeId = productObject.getString("ProductEntityTypeId");
                        String entityType = productObject.getString("EntityType");
                        String displayName = productObject.getString("DisplayName");
                        String description = productObject.getString("Description");
                        String channelsImage = productObject.getString("ChannelsImage");
                        boolean isPromo = productObject.getBoolean("IsPromo");
                        // PromoText is optional: a missing key is caught here and leaves promoText
                        // null.
                        String promoText = null;
                        try {
                            promoText = productObject.getString("PromoText");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        boolean alwaysDisplay = productObject.getBoolean("AlwaysDisplay");
                        String unit = productObject.getString("Unit");
                        String price = productObject.getString("Price");
                        Product product = new Product();
                        // fromJson runs first, so the setters after it decide the final values of
                        // the fields they set.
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
                        // These three keys are read only when present, and each failure is caught
                        // on its own, leaving just that field unset.
                        if(productObject.has("DescriptionHeader")) {
                            try {
                                product.setDescriptionHeader(productObject.getString("DescriptionHeader"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(productObject.has("DiscountAmount")) {
                            try {
                                product.setDiscountAmount(productObject.getString("DiscountAmount"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(productObject.has("DiscountP")) {
                            try {
                                product.setDiscountP(productObject.getString("DiscountP"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Icons keep the array order. If any icon lacks channel_name or image_url,
                        // setChannelsIcon is skipped, so the product gets none of its icons.
                        if(productObject.has("ChannelIcons")) {
                            try {
                                JSONArray channelIcons = productObject.getJSONArray("ChannelIcons");
                                ArrayList<ChannelIcon> channelIconsList = new ArrayList<>();
                                for(int j = 0;j < channelIcons.length();j++)
                                {
                                    JSONObject channelIconsObject = channelIcons.getJSONObject(j);
                                    ChannelIcon channelIcon = new ChannelIcon();
                                    channelIcon.setChannelName(channelIconsObject.getString("channel_name"));
                                    channelIcon.setImageUrl(channelIconsObject.getString("image_url"));
                                    channelIconsList.add(channelIcon);
                                }
                                product.setChannelsIcon(channelIconsList);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        packages.add(product);
                    }
                    baseResponse.setData(packages);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        // The result travels in the baseResponse field, so nothing is returned.
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }


    public ResponseListener<ArrayList<Product>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<Product>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
