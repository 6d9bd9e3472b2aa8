package com.calviza.beIN;

import android.app.Application;

import com.batch.android.Batch;
import com.calviza.beIN.ui.login.location.DeviceCheck;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.notifications.NotificationInterceptor;
import com.squareup.picasso.Picasso;

/**
 * The app: sets up local storage, the device check, the push interceptor and the image loader
 * before any screen starts. The font fields are asset paths.
 */
public class BeINApplication extends Application {

    public static String arabicFont = "fonts/arabic_regular.ttf";
    public static String arabicFont_Book = "fonts/arabic_book.ttf";
    public static String arabicFont_bold = "fonts/arabic_bold.ttf";

    @Override
    public void onCreate() {
        super.onCreate();
        LocalStorageManager.init(this);
        DeviceCheck.initialize(this);
        Batch.Push.setNotificationInterceptor(new NotificationInterceptor());
        // Picasso.get() takes its context from a content provider in Picasso's own manifest, which
        // this build does not merge, so the image loader is handed the app here.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // an earlier start of the app in this process set it
        }
    }
}
