package com.batch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Batch push SDK, which no registry serves. It keeps the notification interceptor
 * the app registers and builds and posts, through Android's NotificationManager, the pushes that a
 * run hands to {@link Push#deliver}. A push may carry an in-app message, shown when the push is
 * opened, or kept pending while do-not-disturb is on. It talks to no push service: the push token
 * is made on this device.
 * Payload keys read here: "title", "body" (the notification), "message_title", "message" (the
 * in-app message); every key, "action_name" included, is handed on to the interceptor.
 */
public final class Batch {

    private Batch() {
    }

    public static final class Push {
        static final String PAYLOAD_EXTRA = "com.batch.android.push.payload";
        private static final String CHANNEL_ID = "batch_push";
        private static final AtomicInteger nextId = new AtomicInteger(1);
        private static BatchNotificationInterceptor interceptor;
        private static String pushToken;
        private static Application watchedApplication;

        private Push() {
        }

        public static void setNotificationInterceptor(BatchNotificationInterceptor notificationInterceptor) {
            interceptor = notificationInterceptor;
        }

        /**
         * The token this install registered under; it is made at the first registration.
         */
        public static synchronized String getLastKnownPushToken() {
            if (pushToken == null) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) sb.append(String.format("%02x", b));
                pushToken = sb.toString();
            }
            return pushToken;
        }

        /**
         * Wraps the tap target so that opening it is seen as the opening of this push.
         */
        public static PendingIntent makePendingIntent(Context context, Intent intent, Bundle extras) {
            Intent target = new Intent(intent);
            target.putExtra(PAYLOAD_EXTRA, new Bundle(extras));
            return PendingIntent.getActivity(context, nextId.getAndIncrement(), target,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * The push service's delivery: builds the notification, lets the registered interceptor
         * change or drop it, and posts it. Returns the notification id, or 0 if it was dropped.
         */
        public static int deliver(Context context, Bundle payload) {
            Context app = context.getApplicationContext();
            watchOpens(app);
            getLastKnownPushToken();
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon
                    : android.R.drawable.ic_dialog_info;
            String title = payload.getString("title");
            if (title == null) title = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
            Intent open = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (open == null) open = new Intent().setPackage(app.getPackageName());
            int id = nextId.getAndIncrement();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(payload.getString("body"))
                    .setAutoCancel(true)
                    .setContentIntent(makePendingIntent(app, open, payload));
            if (interceptor != null) {
                builder = interceptor.getPushNotificationCompatBuilder(app, builder, payload, id);
            }
            if (builder == null) return 0;
            Notification notification = builder.build();
            manager.notify(id, notification);
            return id;
        }

        /**
         * Notices activities opened from a push's tap target and hands on its in-app message.
         */
        private static synchronized void watchOpens(Context app) {
            if (!(app instanceof Application) || app == watchedApplication) return;
            watchedApplication = (Application) app;
            watchedApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    Intent intent = activity.getIntent();
                    Bundle payload = intent == null ? null : intent.getBundleExtra(PAYLOAD_EXTRA);
                    if (payload == null) return;
                    intent.removeExtra(PAYLOAD_EXTRA);
                    if (payload.getString("message") != null) {
                        Messaging.received(activity, new BatchMessage(payload.getString("message_title"),
                                payload.getString("message")));
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    public static final class Messaging {
        private static boolean doNotDisturb;
        private static BatchMessage pendingMessage;

        private Messaging() {
        }

        /**
         * While enabled, in-app messages are kept (the latest one) instead of shown.
         */
        public static synchronized void setDoNotDisturbEnabled(boolean enabled) {
            doNotDisturb = enabled;
        }

        public static synchronized BatchMessage popPendingMessage() {
            BatchMessage message = pendingMessage;
            pendingMessage = null;
            return message;
        }

        public static void show(Activity activity, BatchMessage message) {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            new AlertDialog.Builder(activity)
                    .setTitle(message.getTitle())
                    .setMessage(message.getBody())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        static void received(Activity activity, BatchMessage message) {
            synchronized (Messaging.class) {
                if (doNotDisturb) {
                    pendingMessage = message;
                    return;
                }
            }
            show(activity, message);
        }
    }
}
