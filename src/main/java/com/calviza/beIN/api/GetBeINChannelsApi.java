/*
 * Fetches the channel list for one day and delivers it to a listener as a BaseResponse of Channel
 * objects. The constructor stores the date and starts the task. doInBackground posts the stored
 * token, username and customer id, the device's system language and the formatted date, then
 * builds one Channel per element of data.channels through Channel.fromJson. The result travels as
 * doInBackground's return value into onPostExecute, which forwards it to the listener set through
 * setOnResponseListener.
 */
package com.calviza.beIN.api;

import android.content.res.Resources;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.api.tv.Channel;
import com.calviza.beIN.beans.BaseResponse;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*这个api请求返回channels
 * the entry to request the channels api
*/
public class GetBeINChannelsApi extends BaseAsyncTask<Void, Void, BaseResponse<ArrayList<Channel>>> {

    /**
     * Formatted only on the background thread; the constructor does not check it, and a failure
     * while formatting only drops the date parameter.
     */
    private final Date date;
    private ResponseListener<ArrayList<Channel>> onResponseListener;


    /**
     * constructor
     *@param date  day sent to the server as "date" (yyyy-MM-dd)
     */
    public GetBeINChannelsApi(Date date) {
        this.date = date;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<ArrayList<Channel>> doInBackground(Void... params) {
        // Remains null for an IOException before the body is read and for any non-200 status,
        // because it is created only after the whole body has been read.
        BaseResponse<ArrayList<Channel>> baseResponse = null;
        try {
        /**An HTTP url connection.**/
        HttpURLConnection conn;
            conn =(HttpURLConnection) new URL("https://www.mobile-service.example/app/New_Services/v2/get_bein_channels").openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("os", device);

            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();

            /**A map of parameters to send to the server.**/
            HashMap<String, String> parameters = new HashMap<String, String>();


            String userID = localStorageManager.getUserID();
            String token = localStorageManager.getToken();
            // Two language values go out: this header comes from the stored app language, while
            // the language form parameter below comes from the device's system locale, so the two
            // can differ.
            conn.setRequestProperty("language", localStorageManager.getCurrentLanguage());

            parameters.put("token", token);
            // username is added only when the token is non-empty.
            if (token != null && !token.isEmpty())
                parameters.put("username", LocalStorageManager.getInstance().getUsername());
            parameters.put("customer_id", userID);
            parameters.put("language", Resources.getSystem().getConfiguration().locale.getLanguage());
            try {
                // The pattern yyyy-MM-dd with Locale.ENGLISH gives a four-digit year and two-digit
                // month and day in ASCII digits, whatever the user's locale. If formatting throws,
                // the date key is simply absent and the request is still sent.
                parameters.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date));
            } catch (Exception e) {
                e.printStackTrace();
            }

            /**Get the writer for writing the post string.**/
            OutputStream os = conn.getOutputStream();
            /**Initialize a buffered writer to write data.**/
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            /**Write the post string.**/
            bufferedWriter.write(StaticMethods.getPostDataString(parameters));
            bufferedWriter.flush();
            bufferedWriter.close();
            os.close();

            // getOutputStream has already opened the connection, so this call has no further
            // effect; getResponseCode is what waits for the reply.
            conn.connect();

            /**The response code.**/
            int responseCode = conn.getResponseCode();

            // Returns null here, so the listener cannot tell a server error status from a network
            // failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return baseResponse;
            }

            /**The input stream for reading the data.**/
            InputStream is = conn.getInputStream();
            BufferedReader buff = new BufferedReader(new InputStreamReader(is));
            /**All the data that we will read.**/
            StringBuilder response = new StringBuilder();
            String line;

            while (true) {

                /**Read the string line by line.**/
                line = buff.readLine();

                if (line == null) {
                    break;
                }


                /**Adding the data read to the one read before.**/
                response.append(line);
            }
            buff.close();
            conn.disconnect();
            // From here on, a JSONException returns a non-null response whose contents depend on
            // how far parsing got.
            baseResponse = new BaseResponse<>();

            JSONObject jObjectResponse = new JSONObject(response.toString());
            String response_code = jObjectResponse.getString("response_code");
            String message = jObjectResponse.getString("message");
            // A missing data object throws before the code and message are stored, leaving an
            // empty BaseResponse.
            JSONObject dataObject = jObjectResponse.getJSONObject("data");
            baseResponse.setResponseCode(response_code);
                baseResponse.setMessage(message);

            // If channels is missing or an element is not an object, setData is never reached, and
            // the code and message are the only values filled in.
            JSONArray jArrayChannels = dataObject.getJSONArray("channels");
            ArrayList<Channel> arrayListChannels = new ArrayList<Channel>();
            for (int i = 0; i < jArrayChannels.length(); i++) {
                JSONObject jObjectChannelInstance = jArrayChannels.getJSONObject(i);
                Channel channel = new Channel();
                channel.fromJson(jObjectChannelInstance);
                arrayListChannels.add(channel);
            }
            baseResponse.setData(arrayListChannels);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseResponse;
    }

    @Override
    protected void onPostExecute(BaseResponse<ArrayList<Channel>> baseResponse) {
        super.onPostExecute(baseResponse );
        // baseResponse may be null here; when a listener is set, it is called either way.
        if (getOnResponseListener() != null)
            getOnResponseListener().onResponse(baseResponse);
    }


    public ResponseListener<ArrayList<Channel>> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<ArrayList<Channel>> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }


    /**
     * Fired if the asynchronous operation was cancelled before it could be completed.
     *
     * @param result The resulting value.
     */
    @Override
    protected void onCancelled(BaseResponse<ArrayList<Channel>> result) {
        super.onCancelled(result);
    }

    /**
     * Fired if the asynchronous operation was cancelled before it could be completed.
     *
     * @see #cancel(boolean)
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
