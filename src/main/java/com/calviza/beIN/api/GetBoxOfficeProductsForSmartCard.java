/*
 * Requests the box office products offered for one smartcard and delivers them, each with its
 * channel time slots, to a listener. The constructor stores the smartcard id and starts the task.
 * doInBackground posts the token, username, smartcard id and customer id. It then maps each
 * element of data.box_office_products, field by field, into a BoxOfficeProductsItem, and that
 * element's ChannelSlots array into ChannelSlots objects. The outcome is kept in the baseResponse
 * field and read by onPostExecute, which passes it to the listener set through
 * setOnResponseListener; doInBackground itself always returns null.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.BoxOfficeProductsItem;
import com.calviza.beIN.beans.ChannelSlots;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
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

public class GetBoxOfficeProductsForSmartCard extends BaseAsyncTask<Void, Void, Void> {

    private ResponseListener<ArrayList<BoxOfficeProductsItem>> onResponseListener;

    /**
     * Set from the reply so onPostExecute can see it; null until a 200 reply with response_code
     * has been parsed.
     */
    private String response_code;
    /**
     * Holds the same message that is stored in baseResponse.
     */
    private String message;
    private String _token;
    private String _customer_id;
    private String _smartcard_id;

    /**
     * Null only when an IOException occurs before the response code is known.
     */
    private BaseResponse<ArrayList<BoxOfficeProductsItem>> baseResponse;

    /**
     * execute() is called last, after the smartcard id is stored, because the background work
     * reads that field.
     */
    public GetBoxOfficeProductsForSmartCard(String smartcard_id) {
        _smartcard_id = smartcard_id;
        execute();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            /**An HTTP url connection.**/
            final HttpURLConnection conn = (HttpURLConnection) new URL("https://www.mobile-service.example/app/New_Services/v2/get_boxoffice_products_for_smartcard").openConnection();

            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);


            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            /**A map of parameters to send to the server.**/
            HashMap<String, String> parameters = new HashMap<String, String>();

            String userID = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            parameters.put("token", token);
            // username is sent only when the token is non-empty.
            if (token != null && !token.isEmpty())
                parameters.put("username", LocalStorageManager.getInstance().getUsername());
            parameters.put("smartcard_id", _smartcard_id);
            parameters.put("customer_id", userID);



            /**Get the writer for writing the post string.**/
            final OutputStream outputStream = conn.getOutputStream();
            /**Initialize a buffered writer to write data.**/
            final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

            /**Write the post string.**/
            bufferedWriter.write(StaticMethods.getPostDataString(parameters));
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            conn.connect();

            /**The response code.**/
            final int responseCode = conn.getResponseCode();
            // Created before the status check, so a non-200 reply reaches the listener as an empty
            // response while a network failure gives null, and callers can tell the two apart.
            baseResponse=new BaseResponse<ArrayList<BoxOfficeProductsItem>>();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                /**The input stream for reading the data.**/
                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                /**All the data that we will read.**/
                String data = "";

                // Lines are joined with no separator, so line breaks in the body are lost before
                // parsing.
                while (true) {

                    /**Read the string line by line.**/
                    final String line = bufferedReader.readLine();

                    if (line == null) {
                        break;
                    }


                    /**Adding the data read to the one read before.**/
                    data += line;
                }
                bufferedReader.close();
                conn.disconnect();

                try {

                    JSONObject jobject = new JSONObject(data);


                    response_code = jobject.getString("response_code");
                    message = jobject.getString("message");
                    // Code and message are set before these lookups, so a reply without "data" or
                    // "box_office_products" still carries them.
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    JSONObject data_object = jobject.getJSONObject("data");
                    JSONArray box_office_products = data_object.getJSONArray("box_office_products");

                    ArrayList<BoxOfficeProductsItem> products = new ArrayList<>();
                    for (int i = 0; i < box_office_products.length(); i++) {

                        JSONObject productObject = box_office_products.getJSONObject(i);

                        // Every key read here except PromoText is required. One missing key throws
                        // JSONException out of the loop, so setData is skipped and the products
                        // parsed before it are lost.
                        String product_ID = productObject.getString("ProductID");
                        String product_type_ID = productObject.getString("ProductTypeID");
                        String entityType = productObject.getString("EntityType");
                        String displayName = productObject.getString("DisplayName");
                        String description = productObject.getString("Description");
                        String channel_Logo = productObject.getString("ChannelLogo");
                        // getBoolean accepts true or false, or the strings "true" and "false" in
                        // any case; any other value throws.
                        boolean isPromo = productObject.getBoolean("IsPromo");
                        // PromoText is optional: when it is absent, promoText stays null, the
                        // stack trace is printed and the product is still added.
                        String promoText = null;
                        try {
                            promoText = productObject.getString("PromoText");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        boolean alwaysDisplay = productObject.getBoolean("AlwaysDisplay");
                        String unit = productObject.getString("Unit");
                        String price = productObject.getString("Price");

                        BoxOfficeProductsItem boxOfficeProductsItem = new BoxOfficeProductsItem();
                        boxOfficeProductsItem.setId(product_ID);
                        boxOfficeProductsItem.setProductTypeID(product_type_ID);
                        boxOfficeProductsItem.setEntityType(entityType);
                        boxOfficeProductsItem.setDisplayName(displayName);
                        boxOfficeProductsItem.setDescription(description);

                        boxOfficeProductsItem.setIsPromo(isPromo);
                        boxOfficeProductsItem.setPromoText(promoText);
                        boxOfficeProductsItem.setAlwaysDisplay(alwaysDisplay);
                        boxOfficeProductsItem.setChannelLogo(channel_Logo);
                        boxOfficeProductsItem.setUnit(unit);
                        boxOfficeProductsItem.setPrice(price);


                        ArrayList<ChannelSlots> channelSlots = new ArrayList<>();
                        // ChannelSlots must be present but may be an empty array, which gives the
                        // product an empty slot list.
                        JSONArray channelSlotsJSONArray = productObject.getJSONArray("ChannelSlots");
                        for (int j = 0; j < channelSlotsJSONArray.length(); j++) {
                            JSONObject channelSlotsJSONObject = channelSlotsJSONArray.getJSONObject(j);
                            String slotDate = channelSlotsJSONObject.getString("SlotDate");
                            String slotTimes = channelSlotsJSONObject.getString("SlotTimes");
                            // SlotDate and SlotTimes are kept as raw strings; no date or time
                            // parsing happens here.
                            channelSlots.add(new ChannelSlots(slotDate, slotTimes));

                        }
                        boxOfficeProductsItem.setChannelSlots(channelSlots);
                        products.add(boxOfficeProductsItem);

                    }
                    // Reached only when every product and slot has parsed, so data is either the
                    // full list or unset.
                    baseResponse.setData(products);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (IOException e) {
            // Reading response failed
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener receives null only after an early IOException; otherwise it gets a response
        // whose fields reflect how far parsing got.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
        try {
            if (response_code.equals("1")) {
            }
        } catch (Exception e) {

        }
    }


    public ResponseListener<ArrayList<BoxOfficeProductsItem>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<BoxOfficeProductsItem>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
