/*
 * Posts a smartcard number to the endpoint that sends a verification code for that card. It then
 * parses a reply whose data block carries card, STB, mobile, email, account and validation fields
 * plus a user_country object. The constructor starts the task. doInBackground writes into the
 * baseResponse and response_code fields, and onPostExecute passes baseResponse to the listener.
 * The country object is mapped to a CountryLookupItem, which is attached to a
 * VerificationCodeForSmartCardResponse that becomes the response data.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.VerificationCodeForSmartCardResponse;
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

public class SendVerificationCodeForSmartCard extends BaseAsyncTask<Void, Void, Void> {

    private String _smartcard_number, message;
    private String response_code;
    /**
     * Typed on VerificationCodeForSmartCardResponse, matching the data this task attaches after a
     * fully parsed reply.
     */
    private ResponseListener<VerificationCodeForSmartCardResponse> onResponseListener;
    private BaseResponse<VerificationCodeForSmartCardResponse> baseResponse;

    public SendVerificationCodeForSmartCard(String smartcard_number) {
        this._smartcard_number = smartcard_number;
        // The task starts here, so the listener is attached to the new instance afterwards and
        // must be in place before onPostExecute reads it.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL("https://api.example/mobile_app/New_Services/v2/send_verification_code_for_smartcard");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Each timeout is 50000 ms, so a connect or read that stalls for 50 seconds gives up
            // and lands in the IOException branch.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            LocalStorageManager prefs = LocalStorageManager.getInstance();
            String lang = prefs.getCurrentLanguage();
            String token = prefs.getToken();
            conn.setRequestProperty("language", lang);

            postDataParams.put("token", token);
            // username travels only with a non-empty token. A null token is still put under
            // "token".
            if (token != null && !token.isEmpty())
                postDataParams.put("username", LocalStorageManager.getInstance().getUsername());
            postDataParams.put("smartcard_number", _smartcard_number);
            postDataParams.put("customer_id", prefs.getUserID());

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(postDataParams));

            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();
            // Created once a status code is known, so a reply with a status other than 200 reaches
            // the listener as an empty BaseResponse, not null.
            baseResponse = new BaseResponse<VerificationCodeForSmartCardResponse>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                // readLine removes line breaks, so the parser receives the whole reply as a single
                // line.
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                reader.close();
                conn.disconnect();

                try {
                    JSONObject responseObj = new JSONObject(responseBuilder.toString());
                    response_code = responseObj.getString("response_code");
                    message = responseObj.getString("message");

                    // Code and message are stored before data is parsed, so any later parse error
                    // still leaves them on the response.
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);
                    // getJSONObject throws a JSONException when data is absent or is not an
                    // object. Control then skips to the catch with no data set.
                    JSONObject dataObj = responseObj.getJSONObject("data");

                    if (dataObj == null)
                        return null;

                    // Every one of these keys is required. One missing key throws, and the
                    // response keeps only code and message.
                    String smartcardnumber = dataObj.getString("Smartcardnumber");
                    String smartcard = dataObj.getString("Smartcard");
                    String stbCode = dataObj.getString("STBCode");
                    String mobileNumber = dataObj.getString("MobileNumber");
                    String mobileCode = dataObj.getString("MobileCode");
                    String emailAddress = dataObj.getString("EmailAddress");
                    String emailCode = dataObj.getString("EmailCode");
                    String username = dataObj.getString("Username");
                    String password = dataObj.getString("Password");
                    String confirmPassword = dataObj.getString("ConfirmPassword");
                    String countryCode = dataObj.getString("CountryCode");
                    String mobilePlaceHolder = dataObj.getString("MobilePlaceHolder");
                    String emailPlaceHolder = dataObj.getString("EmailPlaceHolder");
                    String phoneCode = dataObj.getString("PhoneCode");
                    String validationType = dataObj.getString("ValidationType");
                    // user_country is also required, and each of its ID, Name,
                    // IsDirectSaleAllowed, PhoneCode and ISO2 entries must be present.
                    JSONObject user_countryObj = dataObj.getJSONObject("user_country");

                    String country_id = user_countryObj.getString("ID");
                    String country_name = user_countryObj.getString("Name");
                    String isDirectSaleAllowed = user_countryObj.getString("IsDirectSaleAllowed");
                    String user_countryPhoneCode = user_countryObj.getString("PhoneCode");
                    String iso2 = user_countryObj.getString("ISO2");
                    // The country item is built first so that setUserCountry can attach it to the
                    // main response below.
                    CountryLookupItem countryLookupItem = new CountryLookupItem();
                    countryLookupItem.setId(country_id);
                    countryLookupItem.setName(country_name);
                    countryLookupItem.setIsDirectSaleAllowed(isDirectSaleAllowed);
                    countryLookupItem.setPhoneCode(user_countryPhoneCode);
                    countryLookupItem.setISO2(iso2);
                    // The key is matched exactly as spelled here. Its own try block means a value
                    // that getBoolean cannot read only leaves the flag unset, instead of dropping
                    // the whole data block.
                    try {
                        if (user_countryObj.has("PostCodeReqired")) {
                            boolean postCodeRequired = user_countryObj.getBoolean("PostCodeReqired");
                            countryLookupItem.setPostCodeRequired(postCodeRequired);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    VerificationCodeForSmartCardResponse verificationCodeResponse = new VerificationCodeForSmartCardResponse();
                    verificationCodeResponse.setSmartcardnumber(smartcardnumber);
                    verificationCodeResponse.setSmartcard(smartcard);
                    verificationCodeResponse.setSTBCode(stbCode);
                    verificationCodeResponse.setMobileNumber(mobileNumber);
                    verificationCodeResponse.setMobileCode(mobileCode);
                    verificationCodeResponse.setEmailAddress(emailAddress);
                    verificationCodeResponse.setEmailCode(emailCode);
                    verificationCodeResponse.setUsername(username);
                    verificationCodeResponse.setPassword(password);
                    verificationCodeResponse.setConfirmPassword(confirmPassword);
                    verificationCodeResponse.setCountryCode(countryCode);
                    verificationCodeResponse.setMobilePlaceHolder(mobilePlaceHolder);
                    verificationCodeResponse.setEmailPlaceHolder(emailPlaceHolder);
                    verificationCodeResponse.setPhoneCode(phoneCode);
                    verificationCodeResponse.setValidationType(validationType);
                    verificationCodeResponse.setUserCountry(countryLookupItem);
                    // enkm is optional and is copied only when present.
                    if (dataObj.has("enkm")) {
                        verificationCodeResponse.setEnkm(dataObj.getString("enkm"));
                    }
                    // Data is attached only after every required field has parsed, so the listener
                    // sees either complete data or none.
                    baseResponse.setData(verificationCodeResponse);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The Void result carries nothing; the outcome is held in baseResponse.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // baseResponse is null here only when an IOException happened before the status code was
        // read.
        if (getOnResponseListener() != null) getOnResponseListener().onResponse(baseResponse);
        try {
            if (response_code.equals("1")) {

            } else {

            }

        } catch (Exception ex) {


        }


    }

    public ResponseListener<VerificationCodeForSmartCardResponse> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<VerificationCodeForSmartCardResponse> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
