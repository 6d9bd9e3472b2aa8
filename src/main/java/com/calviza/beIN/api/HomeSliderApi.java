/*
 * Fetches the home screen slider images for a phone or tablet layout, on a background task that
 * the constructor starts. doInBackground posts device_type, plus the username when a token is
 * stored. From the data object it builds a HomeSlider holding a lastupdated stamp and a list of
 * Image entries. isLastUpdateChanged compares that stamp with the one kept in LocalStorageManager.
 * When the server's stamp is newer, each image link and tablet landscape link is evicted from the
 * Picasso cache. onPostExecute passes the result, which may be null, to the listener.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.slider.HomeSlider;
import com.calviza.beIN.beans.slider.Image;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSliderApi extends BaseAsyncTask<Void, Void, BaseResponse<HomeSlider>> {
    /**
     * Chooses the device_type form value sent to the server: tablet or phone.
     */
    private final boolean isTablet;
    private ResponseListener<HomeSlider> onResponseListener;

    public HomeSliderApi(boolean isTablet) {
        this.isTablet = isTablet;
        // Runs at construction, so isTablet must already be assigned here for the background step
        // to read it.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseResponse<HomeSlider> doInBackground(Void... params) {
        URL url;
        try {
            url = new URL("https://www.tvservices.example/tv_app/New_Services/v2/get_home_slider");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("os", device);

            HashMap<String, String> map = new HashMap<>();

            LocalStorageManager manager = LocalStorageManager.getInstance();
            String localLang = manager.getCurrentLanguage();
            manager.getUserID();
            String token = manager.getToken();

            conn.setRequestProperty("language", localLang);
            // device_type is always sent. The token itself is not posted; it only decides whether
            // the username is added.
            map.put("device_type", isTablet ? "tablet" : "phone");

            if (token != null && !token.isEmpty()) {
                map.put("username", LocalStorageManager.getInstance().getUsername());
            }


            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(StaticMethods.getPostDataString(map));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            int responseCode = conn.getResponseCode();

            // Any status other than 200, or an IOException, ends in return null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String response = "";
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                conn.disconnect();

                BaseResponse<HomeSlider> baseResponse = new BaseResponse<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String response_code = jsonObject.getString("response_code");
                    String message = jsonObject.getString("message");
                    // Code and message are set only after this block. A missing lastupdated,
                    // images, link, tablet_landscape_link or order therefore throws JSONException
                    // and returns a response with no code, message or data.
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        HomeSlider homeSlider = new HomeSlider();

                        String lastUpdated = dataObject.getString("lastupdated");
                        homeSlider.setLastUpdated(lastUpdated);

                        // Computed once before the loop. The call also saves the new stamp, so
                        // eviction happens on this fetch only, and a later fetch with the same
                        // stamp sees no change.
                        boolean isLastUpdateChanged = isLastUpdateChanged(lastUpdated);

                        JSONArray imagesArray = dataObject.getJSONArray("images");
                        List<Image> images = new ArrayList<>();
                        for (int i = 0; i < imagesArray.length(); i++) {
                            JSONObject imageObject = imagesArray.getJSONObject(i);
                            String link = imageObject.getString("link");
                            String tablet_landscape_link = imageObject.getString("tablet_landscape_link");
                            int order = imageObject.getInt("order");

                            Image item = new Image();
                            item.setLink(link);
                            item.setTabletLandscapeLink(tablet_landscape_link);
                            item.setOrder(order);
                            images.add(item);

                            // Picasso.invalidate drops the cached copy for that URL, so the next
                            // load fetches the image again even if the link text is unchanged.
                            if (isLastUpdateChanged) {
                                Picasso.get().invalidate(link);
                                Picasso.get().invalidate(tablet_landscape_link);
                            }
                        }

                        // Images keep the server's array order. The order field is stored on each
                        // item but not used to sort here.
                        homeSlider.setImages(images);

                        baseResponse.setData(homeSlider);

                    }

                    baseResponse.setResponseCode(response_code);
                    baseResponse.setMessage(message);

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

    /**
     * Returns true only when a stamp is already stored and the server stamp parses as strictly
     * later; in that case the stored stamp is replaced. For example, stamps that differ only in
     * the seconds field, 00 stored and 05 from the server, return true and save the 05 value.
     */
    private boolean isLastUpdateChanged(String lastUpdated) {
        String lastUpdateValue = LocalStorageManager.getInstance().getImageSliderLastUpdate();
        // On a first run nothing is stored, so the server stamp is saved and false is returned,
        // which means no cache eviction.
        if (lastUpdateValue != null && !lastUpdateValue.isEmpty()) {
            // Both stamps must match yyyy-MM-dd HH:mm:ss. Locale.ENGLISH keeps parsing from
            // depending on the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                Date localDate = sdf.parse(lastUpdateValue);
                Date remoteDate = sdf.parse(lastUpdated);
                // An equal or older stamp returns false and keeps the stored value. A parse
                // failure on either stamp is caught, also returns false, and leaves the stored
                // stamp unchanged.
                if (remoteDate.getTime() > localDate.getTime()) {
                    LocalStorageManager.getInstance().setImageSliderLastUpdate(lastUpdated);
                    return true;
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LocalStorageManager.getInstance().setImageSliderLastUpdate(lastUpdated);
        }

        return false;
    }

    @Override
    protected void onPostExecute(BaseResponse<HomeSlider> baseResponse) {
        super.onPostExecute(baseResponse);
        // The listener is read only here, so it must be set before the task finishes; with no
        // listener the result is dropped.
        if (getOnResponseListener() != null) {
            getOnResponseListener().onResponse(baseResponse);
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(BaseResponse<HomeSlider> baseResponse) {
        super.onCancelled(baseResponse);
    }


    public ResponseListener<HomeSlider> getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(ResponseListener<HomeSlider> onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

}
