/*
 * Uploads the front and back images of an identity document for a customer and reports whether
 * each side was accepted. The constructor only stores its arguments, so nothing is sent until the
 * caller invokes execute, which leaves room to set the listener first. doInBackground posts the
 * customer id and both images with a language header. It parses the code, the message and a data
 * object holding a flag for each side into the baseResponse field, and onPostExecute hands that
 * field to the listener.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.UploadDocumentResponse;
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

public class UploadDocuments extends BaseAsyncTask<Void, Void, Void> {

    private String response_code;
    /**
     * Copied from the reply during parsing and also placed into baseResponse.
     */
    private String message;
    /**
     * The two images as strings, sent under id_front_base64 and id_back_base64.
     */
    private String _id_front_bytes,_id_back_bytes,_customer_id;

    private ResponseListener<UploadDocumentResponse> onResponseListener;
    private BaseResponse<UploadDocumentResponse> baseResponse;

    /**
     * Unlike a constructor that starts the request itself, this one does not call execute; the
     * caller must start the task.
     */
    public UploadDocuments(String customer_id, String id_front_bytes, String id_back_bytes) {
        _customer_id = customer_id;
        _id_front_bytes = id_front_bytes;
        _id_back_bytes = id_back_bytes;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String ACTION_URL = "https://www.service.example/app/New_Services/v2/upload_customer_document";
            URL url;
            url = new URL(ACTION_URL);
            HttpURLConnection httpURLConnection = null;
            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setReadTimeout(300000);          //5 minutes
            httpURLConnection.setConnectTimeout(300000);       //5 minutes
            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("os", BaseAsyncTask.device);
            // No token or username is added, and the customer id comes from the constructor
            // argument, not from LocalStorageManager.
            HashMap<String, String> parameters = new HashMap();
            String language = LocalStorageManager.getInstance().getCurrentLanguage();
            httpURLConnection.setRequestProperty("language", language);
            parameters.put("customer_id", _customer_id);
            parameters.put("id_front_base64", _id_front_bytes);
            parameters.put("id_back_base64", _id_back_bytes);

            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The whole body, including both images, is built as a single string in memory before
            // it is written.
            writer.write(StaticMethods.getPostDataString(parameters));

            writer.flush();
            writer.close();
            os.close();
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Any other status leaves baseResponse null for the listener.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String response = "";
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                httpURLConnection.disconnect();

                try {
                    JSONObject object = new JSONObject(response);
                    response_code = object.getString("response_code");
                    message = object.getString("message");

                    // Created only after both code and message have parsed, so a reply missing
                    // either one leaves baseResponse null, while response_code may already be set.
                    baseResponse = new BaseResponse<UploadDocumentResponse>();
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    // getJSONObject throws JSONException when "data" is absent or is not an
                    // object; the reply then goes to the catch with code and message set but no
                    // data attached.
                    JSONObject data= object.getJSONObject("data");
                    if (data != null) {
                        UploadDocumentResponse uploadDocumentResponse = new UploadDocumentResponse();
                        // Both flags are read as strings, and a missing flag also reaches the
                        // catch before setData. Example: data
                        // {"front_id_validated":"1","back_id_validated":"0"} gives IDFront 1 and
                        // IDBack 0.
                        String front_id_validated = data.getString("front_id_validated");
                        String back_id_validated = data.getString("back_id_validated");

                        uploadDocumentResponse.setIDFront(front_id_validated);
                        uploadDocumentResponse.setIDBack(back_id_validated);

                        baseResponse.setData(uploadDocumentResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The listener receives null unless an HTTP 200 body parsed at least as far as "message".
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }

        try {
            if (response_code.equals("1")) {

            }
        } catch (Exception e) {
        }
    }

    public ResponseListener<UploadDocumentResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<UploadDocumentResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
