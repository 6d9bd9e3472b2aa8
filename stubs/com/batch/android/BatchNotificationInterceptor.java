package com.batch.android;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * Stand-in for the Batch push SDK's notification interceptor: Batch.Push.deliver hands every push
 * notification it built to the registered interceptor before posting it. A subclass returns the
 * builder to post (changed or not), or null to drop the notification; this base posts it as built.
 */
public abstract class BatchNotificationInterceptor {

    public NotificationCompat.Builder getPushNotificationCompatBuilder(Context context, NotificationCompat.Builder builder, Bundle extras, int notificationId) {
        return builder;
    }
}
