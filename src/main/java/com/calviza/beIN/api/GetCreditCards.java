/*
 * Loads the customer's saved payment cards from the remote service and hands them to a listener.
 * The constructor starts the task at once, with no arguments. doInBackground posts the stored
 * customer id, token and username, then turns each element of data.credit_cards into a CardInfo
 * with its id, payment type, card type, caption, expiry and default flag. The filled BaseResponse
 * is returned from doInBackground and forwarded by onPostExecute to the listener set through
 * setOnResponseListener.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.payment.options.CardInfo;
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

/**
 * Get the saved Credit Cards
 */
public class GetCreditCards extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<CardInfo>>> {

    private ResponseListener<ArrayList<CardInfo>> onResponseListener;

    /**
     * constructor
     */
    public GetCreditCards() {
        // Starts the task during construction; every request value comes from LocalStorageManager
        // when the background work runs, not when the object is created.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<ArrayList<CardInfo>> doInBackground(Void... params) {
        // Stays null only if an IOException happens before the status code is read.
        BaseResponse<ArrayList<CardInfo>> baseResponse = null;
        try {

            /**An HTTP url connection.**/
            final HttpURLConnection conn = (HttpURLConnection) new URL("https://www.mobile-service.example/app/New_Services/v2/get_credit_cards").openConnection();

            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);


            /**A map of parameters to send to the server.**/
            HashMap<String, String> parameters = new HashMap<String, String>();

            LocalStorageManager localStorageManager= LocalStorageManager.getInstance();
            String token = localStorageManager.getToken();
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            // customer_id comes from the stored user id; username is sent only when the token is
            // non-empty.
            parameters.put("customer_id", localStorageManager.getUserID());
            parameters.put("token", token);
            if (token != null && !token.isEmpty())
                parameters.put("username", LocalStorageManager.getInstance().getUsername());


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
            // BaseResponse rather than null.
            baseResponse = new BaseResponse<ArrayList<CardInfo>>();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                /**The input stream for reading the data.**/
                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                /**All the data that we will read.**/
                String data = "";

                // Lines are joined with no separator, so line breaks in the body are dropped
                // before parsing.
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

                    String response_code = jobject.getString("response_code");
                    String message = jobject.getString("message");
                    // Both data and credit_cards are looked up before the code and message are
                    // stored, so if either is missing, the response carries no code or message at
                    // all.
                    JSONObject data_object = jobject.getJSONObject("data");
                    JSONArray creditsCardsJSONArray = data_object.getJSONArray("credit_cards");
                    baseResponse.setResponseCode(response_code);
                        baseResponse.setMessage(message);

                    ArrayList<CardInfo> cardInfos = new ArrayList<>();
                    for (int i = 0; i < creditsCardsJSONArray.length(); i++) {

                        JSONObject cardObject = creditsCardsJSONArray.getJSONObject(i);

                        // Every card key is required. One missing key throws out of the loop, so
                        // setData is skipped and no cards are returned, not even ones already
                        // parsed.
                        String cardID = cardObject.getString("ID");
                        String paymentType = cardObject.getString("PaymentType");
                        String cardType = cardObject.getString("CardType");
                        String caption = cardObject.getString("Caption");
                        String expiry = cardObject.getString("Expiry");
                        // getBoolean also accepts the strings "true" and "false" in any case;
                        // other values throw.
                        boolean isDefult = cardObject.getBoolean("IsDefault");

                        CardInfo cardInfo = new CardInfo();
                        cardInfo.setCardID(cardID);
                        cardInfo.setPaymentType(paymentType);
                        cardInfo.setCardType(cardType);
                        cardInfo.setCaption(caption);
                        cardInfo.setExpiry(expiry);
                        cardInfo.setIsDefult(isDefult);
                        cardInfos.add(cardInfo);

                    }
                    baseResponse.setData(cardInfos);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (IOException e) {
            // Reading response failed
            e.printStackTrace();
        }
        // An IOException while reading the body still returns the empty response created above.
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<CardInfo>> baseResponse) {
        super.onPostExecute(baseResponse );
        // The listener call is wrapped, so an exception thrown from onResponse is printed instead
        // of propagating out of onPostExecute.
        if (getOnResponseListener() != null) {
            try {
                getOnResponseListener().onResponse(baseResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public ResponseListener<ArrayList<CardInfo>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<CardInfo>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

}
