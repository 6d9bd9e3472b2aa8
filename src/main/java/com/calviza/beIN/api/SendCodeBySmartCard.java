/*
 * Requests a code for a smart card number and passes the enk value from the reply to a listener.
 * The constructor stores the number and starts the task at once, so the listener has to be set
 * before onPostExecute runs. doInBackground posts the number with the language header, parses an
 * HTTP 200 JSON reply into the baseResponse field and keeps the response code in a second field,
 * and onPostExecute then hands that field to the listener. The writer, the reader and the
 * connection are closed in finally blocks, so each is released even when an IO error occurs.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.SendCodeResponse;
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

public class SendCodeBySmartCard extends BaseAsyncTask<Void,Void,Void> {

    /**
     * Sent as smartcard_number, and a null number goes into the map unchanged.
     */
    private String _smartcard_number;
    private ResponseListener<SendCodeResponse> onResponseListener;
    /**
     * Written in doInBackground and read in onPostExecute; null unless a 200 reply arrived.
     */
    private BaseResponse<SendCodeResponse> baseResponse;
    /**
     * Copy of the reply's response_code; null unless a 200 reply was parsed at least that far.
     */
    private  String response_code;

    public SendCodeBySmartCard(String smartcardNumber){
        this._smartcard_number = smartcardNumber;
        execute();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }



    @Override
    protected Void doInBackground(Void... params) {
        String result = "";
        HttpURLConnection conn = null;
        try{
            URL url = new URL("https://www.mobileapi.example/mobile_app/New_Services/v2/send_code_by_smartcard");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);
            HashMap<String,String> data = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            String mLang = localStorageManager.getCurrentLanguage();
            conn.setRequestProperty("language", mLang);
            data.put("smartcard_number",this._smartcard_number);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The finally block closes the writer, and with it the stream it wraps, even if
            // writing fails.
            try {
                writer.write(StaticMethods.getPostDataString(data));
                writer.flush();
            } finally {
                writer.close();
            }
            os.close();
            conn.connect();
            // Any other status skips parsing, so baseResponse stays null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                try {
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);
                } finally {
                    streamReader.close();
                }
                result = responseStrBuilder.toString();
                try {
                    // Created before parsing, so malformed JSON leaves an empty response rather
                    // than null.
                    baseResponse = new BaseResponse<>();
                    JSONObject _json = new JSONObject(result);
                    String mResponseCode = _json.getString("response_code");
                    String mMessage = _json.getString("message");
                    response_code = mResponseCode;
                    baseResponse.setResponseCode(mResponseCode);
                    baseResponse.setMessage(mMessage);
                    // getJSONObject throws when data is missing, which lands in the catch after
                    // the code and message are set.
                    JSONObject dataJsonObject = _json.getJSONObject("data");
                    if(dataJsonObject != null){
                        String enk = dataJsonObject.getString("enk");
                        SendCodeResponse sendCodeResponse = new SendCodeResponse();
                        sendCodeResponse.setEnk(enk);
                        baseResponse.setData(sendCodeResponse);
                    }
                }
                catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        } catch(IOException e){
            e.printStackTrace();
        } finally {
            // Runs on success, on a non-200 status and on IO failure, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        if(getOnResponseListener() != null){
            getOnResponseListener().onResponse(baseResponse);
        }
        try {
            if(response_code.equals("1")){

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public ResponseListener<SendCodeResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<SendCodeResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
