/*
 * Looks up the installment month options for one smartcard, on a background task that the
 * constructor starts. doInBackground posts the stored customer ID, the token, the username when a
 * token exists, and the smartcard ID. It then parses data.installment_months into a list of
 * InstallmetMonthsResponse entries. The task's own result is Void; the outcome is kept in the
 * baseResponse field, and onPostExecute hands that field to the listener.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.InstallmetMonthsResponse;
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

public class InstallmentsMonthLookup extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Assigned only after getResponseCode succeeds, so it stays null when the connection fails
     * before a status arrives. A non-200 status leaves it empty.
     */
    private BaseResponse<ArrayList<InstallmetMonthsResponse>> baseResponse;
    private ResponseListener<ArrayList<InstallmetMonthsResponse>> onResponseListener;
    private String _smartcard_id;
    /**
     * Copied from the reply for use in onPostExecute. Both stay null when the reply never arrives
     * or fails to parse.
     */
    private String response_code, message;

    public InstallmentsMonthLookup(String smartcard_id) {
        // Must be assigned before execute, because the background step reads it to build the
        // request.
        _smartcard_id = smartcard_id;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        URL url;
        try {
            url = new URL("https://www.tvservices.example/tv_app/New_Services/v2/installment_months_lookup");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);
            HashMap<String, String> map = new HashMap<String, String>();

            LocalStorageManager manager = LocalStorageManager.getInstance();

            String customerID = manager.getUserID();
            String token = manager.getToken();
            String localLang = manager.getCurrentLanguage();

            conn.setRequestProperty("language", localLang);
            map.put("customer_id", customerID);
            map.put("token", token);
            if (token != null && !token.isEmpty()) {
                map.put("username", LocalStorageManager.getInstance().getUsername());
            }
            // smartcard_id is the only value that varies per call; the other fields come from
            // stored session data.
            map.put("smartcard_id", _smartcard_id);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(map));

            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            int responseCode = conn.getResponseCode();
            baseResponse = new BaseResponse<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String response = "";
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                conn.disconnect();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    response_code = jsonObject.getString("response_code");
                    message = jsonObject.getString("message");

                    // Code and message are set before data is parsed, so a JSONException in data
                    // still leaves them on the response, with no data.
                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

                    // data and installment_months are both required; if either is missing, no list
                    // is attached.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray array = data.getJSONArray("installment_months");

                    ArrayList<InstallmetMonthsResponse> arrayList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject monthObject = array.getJSONObject(i);
                        String ID = monthObject.getString("ID");
                        String DisplayText = monthObject.getString("DisplayText");


                        // Amount and Plan are kept as strings without parsing, unlike WalletAmount
                        // below.
                        String Amount = monthObject.getString("Amount");
                        String Plan = monthObject.getString("Plan");

                        // WalletAmount is optional and read as a string. It defaults to 0, and a
                        // non-numeric value such as "abc" also leaves 0; the entry is still added.
                        double walletAmount = 0;
                        if (monthObject.has("WalletAmount")) {
                            String amount = monthObject.getString("WalletAmount");
                            try {
                                walletAmount = Double.parseDouble(amount);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }

                        InstallmetMonthsResponse monthsResponse = new InstallmetMonthsResponse();
                        monthsResponse.setID(ID);
                        monthsResponse.setDisplayText(DisplayText);
                        monthsResponse.setAmount(Amount);
                        monthsResponse.setWalletAmount(walletAmount);
                        monthsResponse.setPlan(Plan);

                        arrayList.add(monthsResponse);
                    }



                    // Only a fully parsed array is attached. One entry missing ID, DisplayText,
                    // Amount or Plan throws before this line and leaves data unset.
                    baseResponse.setData(arrayList);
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

        // The listener may receive null, or a response with no data, on the failure paths
        // described above.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);

        }

        try {
            if (response_code.equals("1")) {
            }
        } catch (Exception e) {
        }

    }

    public ResponseListener<ArrayList<InstallmetMonthsResponse>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<InstallmetMonthsResponse>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
