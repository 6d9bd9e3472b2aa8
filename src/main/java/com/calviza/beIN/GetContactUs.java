/*
 * Posts to the contact-centre endpoint on a background thread, parses the returned JSON list into
 * ContactCenterResponse objects and passes the wrapped result to the listener on the main thread.
 * The constructor calls execute(), so doInBackground starts at once, and onPostExecute hands
 * whatever it returned, null included, to onResponseListener if one is set. Language, token and
 * username come from the LocalStorageManager singleton, which the application initialises at
 * startup.
 */
package com.calviza.beIN;

import com.calviza.beIN.api.BaseAsyncTask;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.ContactCenterResponse;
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
 * Fetches the contact centres (phone numbers and social accounts, each with the ISO code of its
 * country) and hands them back as the task result. The result is null when the request fails or
 * the status is not 200.
 */
public class GetContactUs extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<ContactCenterResponse>>> {

    /**
     * Read only in onPostExecute; if it is still null then, the result is dropped without notice.
     */
    private ResponseListener<ArrayList<ContactCenterResponse>> onResponseListener;

    public GetContactUs() {
        // AsyncTask runs each instance once, so every lookup needs a new GetContactUs.
        // onPostExecute runs on the main thread, so a listener set right after construction on
        // that thread is in place before the result arrives.
        execute();
    }

    @Override
    protected BaseResponse<ArrayList<ContactCenterResponse>> doInBackground(Void... voids) {
        BaseResponse<ArrayList<ContactCenterResponse>> baseResponse = null;
        try {
            URL url = new URL("https://mobile-api.example/app/New_Services/v2/get_contact_centers");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both limits are 50000 ms, so a stalled server can hold the background thread for up
            // to 50 seconds on connect and again on each read.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> requestParams = new HashMap<>();
            LocalStorageManager storageManager = LocalStorageManager.getInstance();
            String token = storageManager.getToken();
            conn.setRequestProperty("language", storageManager.getCurrentLanguage());
            // Signed-out users may read the list too: token and username go only with a token.
            if (token != null && !token.isEmpty()) {
                requestParams.put("token", token);
                requestParams.put("username", storageManager.getUsername());
            }

            // With no stored token the map is empty, so the body written here carries no fields at
            // all.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(requestParams));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            // Any other status, such as 401 or 500, skips parsing and leaves baseResponse null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                baseResponse = new BaseResponse<>();
                // readLine strips line breaks, so a multi-line body is joined into one string;
                // JSON needs no whitespace between tokens, so parsing is unaffected.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String input;
                while ((input = br.readLine()) != null) {
                    sb.append(input);
                }
                br.close();
                conn.disconnect();

                // From here a JSONException keeps the response already created: a body that is not
                // JSON gives an empty BaseResponse rather than null, and a failure inside the loop
                // gives code and message with no data.
                JSONObject root = new JSONObject(sb.toString());
                baseResponse.setResponseCode(root.getString("response_code"));
                baseResponse.setMessage(root.getString("message"));

                // Without a data key the response has code and message but no list; once data is
                // present, contact_centers must exist or the JSONException path is taken.
                if (root.has("data")) {
                    JSONArray arrData = root.getJSONObject("data").getJSONArray("contact_centers");
                    ArrayList<ContactCenterResponse> items = new ArrayList<>();
                    for (int i = 0; i < arrData.length(); i++) {
                        JSONObject item = arrData.getJSONObject(i);
                        // All five fields are required, so one missing key in any entry drops the
                        // whole list, not just that entry.
                        ContactCenterResponse contactCenter = new ContactCenterResponse(
                                item.getString("id"), item.getString("name"), item.getString("name_ar"),
                                item.getString("number"), item.getString("type"));
                        // An entry without a country keeps a null ISO code.
                        contactCenter.setCountry_iso(item.isNull("country_iso") ? null : item.getString("country_iso"));
                        items.add(contactCenter);
                    }
                    baseResponse.setData(items);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null after an IOException or a non-200 status; otherwise the response as far as parsing
        // got.
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<ContactCenterResponse>> listBaseResponse) {
        super.onPostExecute(listBaseResponse);
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(listBaseResponse);
        }
    }

    public ResponseListener<ArrayList<ContactCenterResponse>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<ContactCenterResponse>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
