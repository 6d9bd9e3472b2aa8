/*
 * Runs when the Firebase instance ID token changes. It logs the current token and saves it under
 * "device_id" in the private "deviceid" preferences, replacing the previous value. commit() writes
 * the value synchronously.
 */
package com.calviza.beIN.services;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInitializationService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMInitializationService";

    @SuppressLint("LongLogTag")
    @Override
    public void onTokenRefresh() {

        // Get Instance ID token//
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "FCM Device Token:" + fcmToken);
        SharedPreferences deviceid = getSharedPreferences("deviceid",MODE_PRIVATE);
        deviceid.edit().putString("device_id",fcmToken).commit();

    }
}
