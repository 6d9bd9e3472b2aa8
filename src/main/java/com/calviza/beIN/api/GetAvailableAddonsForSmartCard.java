/*
 * Requests the add-ons available for one smartcard from the remote service and hands the parsed
 * list to a listener. The constructor stores the smartcard id and starts the task. doInBackground
 * posts the stored token, username, customer id and smartcard id. On HTTP 200 it fills the
 * baseResponse field with the code, the message and one AddonItem per entry of data.addons.
 * onPostExecute then passes that field to the listener set through setOnResponseListener; the two
 * phases share results through fields, and doInBackground itself always returns null.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.BaseResponse;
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

public class GetAvailableAddonsForSmartCard extends BaseAsyncTask<Void, Void, Void> {

    private ResponseListener<ArrayList<AddonItem>> onResponseListener;
    /**
     * Stays null unless the server answered HTTP 200. It is created just before parsing, so a JSON
     * failure after that point still leaves a non-null but partly filled response.
     */
    private BaseResponse<ArrayList<AddonItem>> baseResponse;
    /**
     * Kept as a field, apart from baseResponse, so onPostExecute can read it; it is null until a
     * 200 reply with a response_code key is parsed.
     */
    private String response_code;

    private final String _smartcard_id;

    /**
     * execute() runs at the end of construction, after the smartcard id is stored, so a listener
     * can only be attached once the task has already started.
     */
    public GetAvailableAddonsForSmartCard(String _smartcard_id) {
        this._smartcard_id = _smartcard_id;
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
            final HttpURLConnection conn = (HttpURLConnection) new URL("https://www.mobile-service.example/app/New_Services/v2/get_available_addons_for_smartcard").openConnection();

            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);


            /**A map of parameters to send to the server.**/
            HashMap<String, String> parameters = new HashMap<String, String>();


            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String userID = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            parameters.put("token", token);
            // The username is sent only alongside a non-empty token; with a null or empty token,
            // only token, customer_id and smartcard_id go into the map.
            if (token != null && !token.isEmpty())
                parameters.put("username", LocalStorageManager.getInstance().getUsername());
            parameters.put("customer_id", userID);
            parameters.put("smartcard_id", _smartcard_id);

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

            if (responseCode == HttpURLConnection.HTTP_OK) {

                /**The input stream for reading the data.**/
                InputStream inputStream = conn.getInputStream();
                // Lines are appended with no separator, so line breaks in the body are dropped: a
                // body split as {"a": and 1} on two lines is read as {"a":1}.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                /**All the data that we will read.**/
                String data = "";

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
                    baseResponse=new BaseResponse<ArrayList<AddonItem>>();
                    JSONObject jobject = new JSONObject(data);
                    response_code = jobject.getString("response_code");
                    String message = jobject.getString("message");
                    // data is looked up before the code and message are stored, so a reply without
                    // a data object leaves baseResponse with neither, although the response_code
                    // field is already set.
                    JSONObject data_object = jobject.getJSONObject("data");
                    baseResponse.setResponseCode(response_code);
                        baseResponse.setMessage(message);
                    ArrayList<AddonItem> addonsItems = new ArrayList<>();
                    JSONArray addonsJSONArray = data_object.getJSONArray("addons");

                    // If any addons element is not a JSON object, the loop aborts and setData is
                    // never called, so items already parsed are dropped.
                    for (int i = 0; i < addonsJSONArray.length(); i++) {

                        JSONObject addonObject = addonsJSONArray.getJSONObject(i);

                        AddonItem addonItem = new AddonItem();
                        addonItem.fromJson(addonObject);
                        addonsItems.add(addonItem);

                    }
                    baseResponse.setData(addonsItems);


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
        // The listener receives null when an IOException occurred or the status was not 200.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
        try {
            if (response_code.equals("1")) {
            }
        } catch (Exception e) {

        }
    }


    public ResponseListener<ArrayList<AddonItem>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<AddonItem>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
