/*
 * Signs a user in on a background task that the constructor starts, and stores the session in
 * LocalStorageManager when the sign-in succeeds. doInBackground sends app version, OS version,
 * device model, push token, os and language as headers, and the username and password as form
 * data. A response_code of "1" builds a LoginResponse with the access token, customer ID and VAT
 * info. It also saves the token, credentials, account name, customer ID and VAT info locally. Any
 * other code marks no active user. The outcome is kept in the baseResponse field and passed to the
 * listener in onPostExecute.
 */
package com.calviza.beIN.api;

import com.batch.android.Batch;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.LoginResponse;
import com.calviza.beIN.beans.VatInfo;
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

public class Login extends BaseAsyncTask<Void, Void, Void> {

    private BaseResponse<LoginResponse> baseResponse;
    private ResponseListener<LoginResponse> onResponseListener;
    private String _username, _password;
    private String app_current_version, androidOS, deviceName;
    private String response_code, message;

    /**
     * All values are stored before execute, because the background step reads them when it builds
     * the request.
     */
    public Login(String username, String password, String app_current_version, String androidOS, String deviceName) {
        _username = username;
        _password = password;
        this.app_current_version = app_current_version;
        this.androidOS = androidOS;
        this.deviceName = deviceName;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        URL url;
        try {

            url = new URL("https://www.tvservices.example/tv_app/New_Services/v2/login");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            conn.setDoOutput(true);



            conn.setRequestProperty("app-version", app_current_version);
            conn.setRequestProperty("os-version", androidOS);
            conn.setRequestProperty("device-model", deviceName);
            // The Batch SDK's last known push token is sent as a header, alongside the device
            // details.
            conn.setRequestProperty("device_token", Batch.Push.getLastKnownPushToken());


            conn.setRequestProperty("os", device);
            HashMap<String, String> map = new HashMap<String, String>();

            LocalStorageManager manager = LocalStorageManager.getInstance();


            String localLang = manager.getCurrentLanguage();
            conn.setRequestProperty("language", localLang);

            map.put("username", _username);
            map.put("password", _password);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(map));

            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Created only after a status arrives, so a connection failure leaves it null for the
            // listener. A non-200 status gives an empty response and changes no stored state.
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String response = "";
                // Stays empty unless data carries customer_id, so a reply without that field saves
                // and returns an empty customer ID.
                String customerId = "";


                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                conn.disconnect();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    response_code = jsonObject.getString("response_code");
                    message = jsonObject.getString("message");
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    // Only "1" counts as success. Any other code skips data entirely and clears
                    // the active-user flag.
                    if (response_code.equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String access_token = data.getString("access_token");
                        if (data.has("customer_id")) {
                            customerId = data.getString("customer_id");
                        }


                        // account_name is required on success. If it is missing, JSONException
                        // aborts before anything is stored, so no session or VAT info is saved and
                        // the active-user flag is left as it was.
                        String account_name = data.getString("account_name");
                        LocalStorageManager localStorageManager = LocalStorageManager.getInstance();

                        VatInfo vatInfo;
                        // When vat_info is absent, a VatInfo with VAT amount 0 is saved instead.
                        // The stored VAT info is therefore replaced on each successful login
                        // rather than kept from an earlier one.
                        if (data.has("vat_info")) {
                            JSONObject vatInfoObj = data.getJSONObject("vat_info");
                            vatInfo = new VatInfo();
                            vatInfo.fromJson(vatInfoObj);
                            localStorageManager.saveVatInfo(vatInfoObj);
                        } else {
                            vatInfo = new VatInfo();
                            vatInfo.setVATAmount(0);

                            localStorageManager.saveVatInfo(vatInfo.toJson());
                        }

                        LoginResponse loginResponse = new LoginResponse();
                        loginResponse.setAccess_token(access_token);
                        loginResponse.setCustomer_id(customerId);
                        loginResponse.setVatInfo(vatInfo);

                        if (response_code != null && response_code.equals("1")) {
                            //save token, username and password
                            localStorageManager.addToken(access_token);
                            localStorageManager.addUsername(_username);
                            localStorageManager.addPassword(_password);
                            localStorageManager.addAccountname(account_name);
                            localStorageManager.addUserID(customerId);
                            localStorageManager.setHasActiveUser(true);
                            // Biometric status is set to true only when biometrics were already
                            // enabled; otherwise it is left unchanged.
                            if (localStorageManager.isBiometricEnabled()) {
                                localStorageManager.setBiometricStatus(true);
                            }

                        } else {
                            //if it is failed login update
                            localStorageManager.setHasActiveUser(false);

                        }

                        // Data is attached only on success, so listeners can tell a failed login
                        // by a code other than "1" and missing data.
                        baseResponse.setData(loginResponse);
                    } else {
                        //if it is failed login update
                        LocalStorageManager.getInstance().setHasActiveUser(false);
                    }
                } catch (JSONException e) {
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

        // The listener may receive null, or a response without data, on network, status or parse
        // failures.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }

        try {
            if (response_code.equals("1")) {
            }
        } catch (Exception e) {
        }
    }

    public ResponseListener<LoginResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<LoginResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
