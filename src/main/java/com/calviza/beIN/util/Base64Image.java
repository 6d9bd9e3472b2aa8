/*
 * Turns an image file into a Base64 string of its JPEG bytes, either directly through the static
 * encode or on a background thread through an AsyncTask that reports the result to a listener. It
 * can also decode a Base64 string back into raw bytes.
 */
package com.calviza.beIN.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Image extends AsyncTask<String, Integer, String> {
    private OnEncodeFinishedListener onEncodeFinishedListener;


    /**
     * The task starts as soon as it is built, and an AsyncTask runs only once, so each instance
     * encodes exactly one path.
     */
    public Base64Image(String path, OnEncodeFinishedListener listener) {
        this.onEncodeFinishedListener = listener;
        execute(path);
    }

    /**
     * Returns null when the file cannot be decoded as an image. Otherwise the image is
     * recompressed as JPEG at quality 100, and Base64.DEFAULT wraps the output into lines.
     */
    public static String encode(String path) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }


    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    @Override
    protected String doInBackground(String... strings) {
        // Runs off the main thread because decoding and compressing can be slow.
        return Base64Image.encode(strings[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
       if (getOnEncodeFinishedListener()!=null){
           getOnEncodeFinishedListener().onEncodeFinished(result);
       }
    }


    public interface OnEncodeFinishedListener {
        public void onEncodeFinished(String result);
    }

    public OnEncodeFinishedListener getOnEncodeFinishedListener() {
        return onEncodeFinishedListener;
    }

    public void setOnEncodeFinishedListener(OnEncodeFinishedListener onEncodeFinishedListener) {
        this.onEncodeFinishedListener = onEncodeFinishedListener;
    }
}
