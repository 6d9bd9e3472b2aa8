/*
 * Asks the server whether gifting is enabled for the current user, on a background task that the
 * constructor starts. doInBackground posts the stored token, plus the username when a token
 * exists, as form data with language and os headers. It parses the JSON reply into a
 * BaseResponse<Boolean> and also saves the gift_enabled flag in LocalStorageManager. onPostExecute
 * passes the result, which may be null, to the listener. The listener is read only at that point,
 * so callers set it right after construction.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftStatusApi extends BaseAsyncTask<Void, Void, BaseResponse<Boolean>> {
    private ResponseListener<Boolean> onResponseListener;


    public GiftStatusApi() {
        // The task starts as soon as the object is built, so the caller never makes a separate
        // start call.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<Boolean> doInBackground(Void... params) {

        URL url;
        try {
            url = new URL("https://www.tvservices.example/tv_app/New_Services/v2/is_gift_enabled");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds, so a stalled connect or read gives up after 50
            // seconds and ends in the IOException path.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);
            HashMap<String, String> map = new HashMap<String, String>();

            LocalStorageManager manager = LocalStorageManager.getInstance();


            String localLang = manager.getCurrentLanguage();
            String token = manager.getToken();


            conn.setRequestProperty("language", localLang);
            // The token key is put even when the stored token is null. The username is added only
            // for a non-empty token, so an anonymous request carries just the token key.
            map.put("token", token);
            if (token != null && !token.isEmpty()) {
                map.put("username", LocalStorageManager.getInstance().getUsername());
            }

            // The body is written and its streams closed before getResponseCode, which sends the
            // request and waits for the reply.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(map));

            writer.flush();
            writer.close();
            os.close();


            conn.connect();
            int responseCode = conn.getResponseCode();


            // Any status other than 200 skips parsing and falls through to return null, as an
            // IOException does.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String response = "";
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                conn.disconnect();

                BaseResponse<Boolean> baseResponse = new BaseResponse<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // response_code and message are required. If either is missing, the outer
                    // catch returns the still-empty BaseResponse rather than null.
                    String response_code = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    try {
                        // data is optional. When it is absent, or gift_enabled is missing or not a
                        // boolean, the response keeps its code and message but has no data, and
                        // the stored flag is not changed.
                        if (jsonObject.has("data")) {

                            JSONObject data = jsonObject.getJSONObject("data");
                            boolean gift_enabled = data.getBoolean("gift_enabled");

                            // Saved before returning, so later readers of LocalStorageManager see
                            // the value even when no listener is set.
                            LocalStorageManager.getInstance().setGiftEnabled(gift_enabled);
                            baseResponse.setData(gift_enabled);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    return baseResponse;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return baseResponse;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse<Boolean> baseResponse) {
        super.onPostExecute(baseResponse);
        // A null result reaches this point for network errors and non-200 replies, so listeners
        // must accept null.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }
    }


    public ResponseListener<Boolean> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<Boolean> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
