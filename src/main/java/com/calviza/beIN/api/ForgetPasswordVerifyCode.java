/*
 * Sends a code and an enk value to the forget-password verify-code endpoint and hands the parsed
 * reply to a listener. The constructor stores both values and starts the task at once.
 * doInBackground posts them as a form body and, on HTTP 200, fills baseResponse with
 * response_code, message and a ForgotPasswordVerfiyCodeResponse built from the username, enk and
 * enkm fields of data. onPostExecute then passes baseResponse to the listener if one is set;
 * baseResponse stays null when the status is not 200 or the request throws.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.ForgotPasswordVerfiyCodeResponse;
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

public class ForgetPasswordVerifyCode extends BaseAsyncTask<Void
    , Void, Void> {


    /**
     * Read only in onPostExecute, so a listener set after construction receives the result only if
     * it is set before that step runs.
     */
    private ResponseListener<ForgotPasswordVerfiyCodeResponse> onResponseListener;
    private String response_code, message;
    private BaseResponse<ForgotPasswordVerfiyCodeResponse> baseResponse;

    /**
     * Request values sent as the code and enk form fields, fixed at construction.
     */
    private String _code,_enk;
    public ForgetPasswordVerifyCode(String _code,String _enk) {
        this._code=_code;
        this._enk=_enk;
        // Starting the task here means that constructing the object alone sends the request.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        StringBuilder result = new StringBuilder();
        BufferedReader reader;
        HttpURLConnection urlConnection;
        URL url;
        try {
            url = new URL("https://mobile-api.example/app/New_Services/v2/forget_password_verify_code");

            urlConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 50000 ms, so a connect or read that stalls for 50 seconds throws a
            // timeout, which the IOException handler below logs.
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);

            urlConnection.setDoOutput(true);

            // device is inherited and not assigned in this class; it is sent as the os header.
            urlConnection.setRequestProperty("os", device);

            HashMap<String,String> params= new HashMap<>();
            params.put("code",_code);
            params.put("enk",_enk);


            //header
            urlConnection.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());
            OutputStream os = urlConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            // The form body is written and the stream closed before connect() and
            // getResponseCode(), since the body must be complete before the reply is read.
            bufferedWriter.write(StaticMethods.getPostDataString(params));
            bufferedWriter.flush();
            bufferedWriter.close();
            os.close();

            urlConnection.connect();

            int responseCodePost = urlConnection.getResponseCode();
            // Any other status skips parsing, leaving baseResponse null for the listener.
            if (responseCodePost == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String response="";

                try {
                    while ((response = reader.readLine()) != null) {
                        result.append(response);
                    }
                } finally {
                    reader.close();
                }

                try {
                    // Created only after a 200 reply, so the listener gets null for every other
                    // outcome.
                    baseResponse= new BaseResponse<>();

                    JSONObject object = new JSONObject(result.toString());

                    response_code = object.getString("response_code");
                    message = object.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    // getJSONObject throws JSONException when data is missing, so the listener
                    // then still gets the code and message set above, with no data.
                    JSONObject jsonData= object.getJSONObject("data");
                    if(jsonData!=null){
                        String username= jsonData.getString("username");
                        String enk= jsonData.getString("enk");
                        String enkm= jsonData.getString("enkm");

                        ForgotPasswordVerfiyCodeResponse forgotPasswordVerfiyCodeResponse= new ForgotPasswordVerfiyCodeResponse();
                        forgotPasswordVerfiyCodeResponse.setUsername(username);
                        forgotPasswordVerfiyCodeResponse.setEnk(enk);
                        forgotPasswordVerfiyCodeResponse.setEnkm(enkm);

                        baseResponse.setData(forgotPasswordVerfiyCodeResponse);
                    }
                    // Returning inside the try still runs the finally below, so the connection is
                    // disconnected on this path too.
                    return null;

                } catch (JSONException err) {
                    err.printStackTrace();
                } finally {
                    urlConnection.disconnect();
                }

            }

        } catch (IOException e) {
            // Network and stream failures are only logged; onPostExecute still runs and passes
            // whatever baseResponse holds, often null.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        // baseResponse may be null or may lack data, so the listener has to handle both cases.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }

        try {
            if (response_code .equals("1")) {

            }

        } catch (Exception e) {
        }
    }

    public ResponseListener<ForgotPasswordVerfiyCodeResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ForgotPasswordVerfiyCodeResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
