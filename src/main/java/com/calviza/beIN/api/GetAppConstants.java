/*
 * Fetches app-wide constants, stores them locally and delivers them to a listener. The constructor
 * keeps a BaseActivity, used only to show a dialog when the server answers with a status other
 * than 200, and starts the task. doInBackground posts the token and, when that is non-empty, the
 * username. On HTTP 200 it parses data.app_constants into an AppConstants, saves its toJSON form
 * through setAppConstant and sets it as baseResponse's data. onPostExecute passes baseResponse to
 * the listener if one is set: it is empty on a non-200 reply and null if an IOException occurs
 * before the status is read.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.AppConstants;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.dialogs.MessageDialog;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppConstants extends BaseAsyncTask<Void
        , Void, Void> {

    /**
     * Used only on the non-200 path, for its fragment manager when showing the error dialog.
     */
    private final BaseActivity activity;
    private ResponseListener<AppConstants> onResponseListener;
    private String response_code, message;
    private BaseResponse<AppConstants> baseResponse;

    /**
     * Constructing the object starts the request right away.
     */
    public GetAppConstants(BaseActivity activity) {
        this.activity = activity;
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
            url = new URL("https://mobile-api.example/app/New_Services/v2/get_app_constants");

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);

            urlConnection.setDoOutput(true);

            urlConnection.setRequestProperty("os", device);

            HashMap<String, String> params = new HashMap<>();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            // Unlike the account requests, no customer_id is sent: only the token, plus the
            // username when the token is present.
            String security_token = localStorageManager.getToken();

            urlConnection.setRequestProperty("language", LocalStorageManager.getInstance().getCurrentLanguage());
            params.put("token", security_token);
            if (security_token != null && !security_token.isEmpty()) {
                params.put("username", LocalStorageManager.getInstance().getUsername());
            }

            OutputStream os = urlConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            bufferedWriter.write(StaticMethods.getPostDataString(params));
            bufferedWriter.flush();
            bufferedWriter.close();
            os.close();

            urlConnection.connect();
            int responseCodePost = urlConnection.getResponseCode();
            // Created before the status check, so a non-200 reply gives the listener an empty
            // BaseResponse.
            baseResponse = new BaseResponse<>();
            if (responseCodePost == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String response = "";

                while ((response = reader.readLine()) != null) {
                    result.append(response);
                }
                reader.close();
                urlConnection.disconnect();

                try {

                    JSONObject object = new JSONObject(result.toString());
                    response_code = object.getString("response_code");
                    message = object.getString("message");

                    JSONObject data = object.getJSONObject("data");

                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    if (data != null) {
                        // app_constants is required inside data; if it is missing, the
                        // JSONException leaves baseResponse with the code and message but no data,
                        // and nothing is saved.
                        JSONObject appConstantsObject = data.getJSONObject("app_constants");
                        AppConstants appConstants = new AppConstants();
                        appConstants.fromJSON(appConstantsObject.toString());

                        // Saved before setData, so the stored copy and the delivered object come
                        // from the same parse.
                        localStorageManager.setAppConstant(appConstants.toJSON());

                        baseResponse.setData(appConstants);
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                }

            } else {
                // Show the status code and body of the failed request
                InputStream errorStream = urlConnection.getErrorStream();
                // getErrorStream returns null when the server sent no error body. The fallback
                // getInputStream throws IOException for statuses of 400 and above, which the outer
                // catch logs, so no dialog appears in that case.
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : urlConnection.getInputStream()));
                String response = "";
                while ((response = errorReader.readLine()) != null) {
                    result.append(response);
                }
                try {
                    // The dialog's title is the status between equals signs and its body the reply
                    // text: for a 500 reply the title reads "=500= ". Any failure while showing
                    // the dialog is caught and logged.
                    MessageDialog.newInstance("=" + responseCodePost + "= ", " = " + result, "ok").show(activity.getSupportFragmentManager(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (IOException e) {
            // Network failures are only logged; onPostExecute still runs with whatever
            // baseResponse holds.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onCancelled(Void unused) {
        super.onCancelled(unused);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        // baseResponse may be null, empty or without data, so the listener has to check each case.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }

        try {
            if (response_code.equals("1")) {

            }

        } catch (Exception e) {
        }
    }

    public ResponseListener<AppConstants> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<AppConstants> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
