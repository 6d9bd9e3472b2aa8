/*
 * Customizes each Batch push notification before it is shown. When the push extras carry an
 * "action_name" value, the tap target becomes an intent to SplashActivity holding that action and
 * whether the app was in the foreground. Without that value the builder is returned unchanged, so
 * Batch keeps its default tap behaviour.
 */
package com.calviza.beIN.util.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.batch.android.Batch;
import com.batch.android.BatchNotificationInterceptor;
import com.calviza.beIN.ui.splash.SplashActivity;
import com.calviza.beIN.util.StaticMethods;

/**
 * A Batch notification interceptor to customize notifications to display.
 */
public class NotificationInterceptor extends BatchNotificationInterceptor {

    @Nullable
    @Override
    public NotificationCompat.Builder getPushNotificationCompatBuilder(@NonNull Context context, @NonNull NotificationCompat.Builder builder, @NonNull Bundle extras, int notificationId) {
        // A missing key gives null, which skips the intent override below.
        String custom_action=extras.getString("action_name");

        // Debug logging of every payload key and value; it does not touch the builder.
        for (String key: extras.keySet()) {
            Object extraVal = extras.get(key);
            Log.d("custom_action", "pushIntentExtras ---.>"+key+"<------- ->"+extraVal);
        }

        Log.d("custom_action", "getPushNotifi: custom_action=>"+custom_action);
        Intent intent = null;
        if(custom_action!=null)
        {
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra(PushNotificationsActions.Action, custom_action);
            // The foreground state is read now, while the notification is built, not when the user
            // taps it.
            intent.putExtra(PushNotificationsActions.IsAppInForground, StaticMethods.isAppInForground(context));
        }
        if (intent != null) {
            // The notification is not ongoing, so the user can swipe it away.
            builder.setOngoing(false);
            // The push extras are passed with the intent so Batch can link the tap to this push.
            builder.setContentIntent(Batch.Push.makePendingIntent(context,intent,extras));
        }
        return builder;
    }
}
