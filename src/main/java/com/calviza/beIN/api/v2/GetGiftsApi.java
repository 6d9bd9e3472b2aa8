/*
 * Fetches the gifts on offer for the signed-in customer by POSTing the customer id, session token
 * and, when a token exists, the username, then parses the JSON reply into Gift objects with their
 * channel icons. The constructor starts the task at once. doInBackground returns the parsed
 * BaseResponse, which onPostExecute passes to the listener if one is set. The baseResponse field
 * is assigned only once an HTTP 200 body has been read, so on any other status or an IOException
 * the listener receives null.
 */
package com.calviza.beIN.api.v2;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.GiftsListData;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.Gift;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftsApi extends BaseAsyncTask<Void, Void, BaseResponse<GiftsListData>> {

    /**
     * Stays null until a 200 reply has been read; it is then created before parsing, so a JSON
     * failure yields a non-null object with nothing set rather than null.
     */
    BaseResponse<GiftsListData> baseResponse;
    private ResponseListener<GiftsListData> onResponseListener;


    /**
     * The task starts from the constructor, so the listener must be set on the new instance right
     * away; onPostExecute skips the callback when it is still null.
     */
    public GetGiftsApi() {

        execute();
    }




    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


    @Override
    protected BaseResponse<GiftsListData> doInBackground(Void... voids) {
        URL url;
        HttpURLConnection urlConnection;
        String response = "";
        try {


            url = new URL("https://www.app-backend.example/app/New_Services/v2/get_gifts");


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
            // The username is read on every call but added to the body only when the token is
            // non-null and non-empty.
            String userName = localStorageManager.getUsername();

            urlConnection.setRequestProperty("language", localStorageManager.getCurrentLanguage());


            postData.put("customer_id", customerId);
            postData.put("token", token);


            if (token != null && !token.isEmpty()) {
                postData.put("username", userName);
            }





            // The body is written and both the writer and the stream are closed before connect()
            // and getResponseCode(), so the status read below is the server's answer to this form.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(postData));
            writer.flush();
            writer.close();
            os.close();

            urlConnection.connect();

            int responseCode1 = urlConnection.getResponseCode();
            // Only an HTTP 200 reply is read and parsed; other statuses leave baseResponse null.
            if (responseCode1 == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                urlConnection.disconnect();
                try {
                    baseResponse = new BaseResponse<>();
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    // The list starts empty and is attached in every parsed case, so a reply
                    // without "data" gives the listener an empty gift list together with the code
                    // and message.
                    List<Gift> giftList =new ArrayList<>();
                    if(jsonObject.has("data")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // Inside "data" the "gifts" array is required; if it is missing, the whole
                        // parse is abandoned at the outer catch.
                        JSONArray giftArray = dataObj.getJSONArray("gifts");
                        for (int i = 0; i < giftArray.length(); i++) {
                            Gift gift = new Gift();
                            // Every field below is read with getString, which throws when a key is
                            // absent. So one gift missing, for example, "Price" abandons the whole
                            // list: the outer catch leaves baseResponse created but with no data,
                            // code or message.
                            JSONObject giftObject = giftArray.getJSONObject(i);
                            String id = giftObject.getString("ID");
                            String productID = giftObject.getString("ProductID");
                            String entityType = giftObject.getString("EntityType");
                            String displayName = giftObject.getString("DisplayName");
                            String productName = giftObject.getString("ProductName");
                            String price = giftObject.getString("Price");
                            String description = giftObject.getString("Description");
                            String longDesc = giftObject.getString("LongDesc");
                            String shortDesc = giftObject.getString("ShortDesc");
                            String salePrice = giftObject.getString("AljazeeraSalePrice");
                            String STBModelID = giftObject.getString("STBModelID");
                            String STBName = giftObject.getString("STBName");
                            String STBDesc = giftObject.getString("STBDesc");
                            String STBURL = giftObject.getString("STBURL");
                            String STBPrice = giftObject.getString("STBPrice");
                            String totalAmount = giftObject.getString("TotalAmount");
                            String service = giftObject.getString("Service");
                            String serviceCharges = giftObject.getString("ServiceCharges");
                            String serviceDesc = giftObject.getString("ServiceDesc");
                            String serviceURL = giftObject.getString("ServiceURL");
                            String channelsImage = giftObject.getString("ChannelsImage");


                            gift.setId(id);
                            gift.setProductID(productID);
                            gift.setEntityType(entityType);
                            gift.setDisplayName(displayName);
                            gift.setProductName(productName);
                            gift.setPrice(price);
                            gift.setDescription(description);
                            gift.setLongDesc(longDesc);
                            gift.setShortDesc(shortDesc);
                            gift.setAljazeeraSalePrice(salePrice);
                            gift.setSTBModelID(STBModelID);
                            gift.setSTBName(STBName);
                            gift.setSTBDesc(STBDesc);
                            gift.setSTBURL(STBURL);
                            gift.setSTBPrice(STBPrice);
                            gift.setTotalAmount(totalAmount);
                            gift.setService(service);
                            gift.setServiceCharges(serviceCharges);
                            gift.setServiceDesc(serviceDesc);
                            gift.setServiceURL(serviceURL);
                            gift.setChannelsImage(channelsImage);



                            // Channel icons sit in their own try, so a gift whose "ChannelIcons"
                            // array is missing or malformed is still added, just without icons.
                            // For example, with three gifts where the second lacks the array, all
                            // three reach the list and only the second has no icon list set.
                            try {
                                JSONArray channelIcons = giftObject.getJSONArray("ChannelIcons");
                                ArrayList<ChannelIcon> channelIconArrayList = new ArrayList<>();
                                // If an icon entry lacks "channel_name" or "image_url", the loop
                                // stops there and setChannelsIcon is not called, so icons already
                                // parsed for that gift are discarded too.
                                for (int j = 0; j < channelIcons.length(); j++) {
                                    JSONObject channelIconObject = channelIcons.getJSONObject(j);
                                    ChannelIcon channelIcon = new ChannelIcon();

                                    String channelName = channelIconObject.getString("channel_name");
                                    String imageUrl = channelIconObject.getString("image_url");

                                    channelIcon.setChannelName(channelName);
                                    channelIcon.setImageUrl(imageUrl);
                                    channelIconArrayList.add(channelIcon);

                                }
                                gift.setChannelsIcon(channelIconArrayList);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            giftList.add(gift);
                        }


                    }

                    // The gift list, the code and the message are all set only after every gift
                    // has parsed, so all three stay unset when parsing fails midway.
                    GiftsListData listOfGifts = new GiftsListData();
                    listOfGifts.setGifts(giftList);

                    baseResponse.setData(listOfGifts);



                    baseResponse.setResponseCode(responseCode);
                    baseResponse.setMessage(message);


                } catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }


        // Returns null unless a 200 reply was read; otherwise it returns the object built above,
        // fully or partly filled.
        return baseResponse;
    }


    @Override
    protected void onPostExecute(BaseResponse<GiftsListData> giftsListDataBaseResponse) {
        super.onPostExecute(giftsListDataBaseResponse);
        // The callback is skipped when no listener was set; the argument is passed through
        // unchanged, including null.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(giftsListDataBaseResponse);


    }


    public ResponseListener<GiftsListData> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<GiftsListData> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }


}
