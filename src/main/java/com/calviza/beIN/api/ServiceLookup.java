/*
 * Fetches the list of services available to the device from a remote endpoint and hands it to a
 * listener. The constructor stores the country and device ids and starts the task at once.
 * doInBackground builds a form-encoded POST from those ids plus the user id, token, username and
 * language kept in LocalStorageManager, then parses the JSON reply into ServiceItem objects.
 * onPostExecute passes the resulting BaseResponse, which may be null or only partly filled, to the
 * listener registered with setOnResponseListener.
 */
package com.calviza.beIN.api;

import android.util.Log;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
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

public class ServiceLookup extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<ServiceItem>>> {
    private final String _country_id;
    private final String _device_id;
    private ResponseListener<ArrayList<ServiceItem>> onResponseListener;

    /**
     * execute() runs from the constructor, so the request is already under way when the caller
     * gets the object. The listener is only read in onPostExecute, so it has to be set before that
     * runs.
     */
    public ServiceLookup(String country_id, String device_id){
        this._country_id = country_id;
        this._device_id = device_id;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<ArrayList<ServiceItem>> doInBackground(Void... voids) {
        StringBuilder result = new StringBuilder();
        BaseResponse<ArrayList<ServiceItem>> baseResponse = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://www.beinmob.com/bein_app/New_Services/v2/service_lookup");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // device is inherited from BaseAsyncTask and is sent as a header alongside the
            // language.
            conn.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<String, String>();
            String customer_id = LocalStorageManager.getInstance().getUserID();
            String token = LocalStorageManager.getInstance().getToken();
            String lang = LocalStorageManager.getInstance().getCurrentLanguage();

            conn.setRequestProperty("language", lang);
            params.put("customer_id", customer_id);
            params.put("token", token);
            // The username is added only for a logged-in session, that is a non-empty token.
            if (token != null && !token.isEmpty()) {
                String userName = LocalStorageManager.getInstance().getUsername();
                params.put("username", userName);
            }

            params.put("device_id", _device_id);
            // Without a session the country decides which services are listed
            if(token == null || token.isEmpty()){
                params.put("country_id", _country_id);
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            // getResponseCode sends the request and reads the status. The BaseResponse is created
            // only once that succeeds.
            int responseCode = conn.getResponseCode();
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();

                Log.d("response", "response =>" + result);
                JSONObject jsonObject = new JSONObject(result.toString());
                String code = jsonObject.getString("response_code");
                String msg = jsonObject.getString("message");

                JSONObject dataObj = jsonObject.getJSONObject("data");
                JSONArray data = dataObj.getJSONArray("services");

                baseResponse.setResponseCode(code);
                baseResponse.setMessage(msg);

                // Each element of services becomes one ServiceItem, in array order. An empty array
                // gives an empty list, not null.
                ArrayList arrayList = new ArrayList<ServiceItem>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    ServiceItem item = new ServiceItem();
                    item.fromJson(json);
                    arrayList.add(item);
                }

                baseResponse.setData(arrayList);
            }
        } catch(IOException | JSONException exception){
            exception.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<ServiceItem>> arrayListBaseResponse) {
        super.onPostExecute(arrayListBaseResponse);
        if(getOnResponseListener()!=null)
            getOnResponseListener().onResponse(arrayListBaseResponse);
    }


    public ResponseListener<ArrayList<ServiceItem>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<ServiceItem>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
