package com.calviza.beIN.util.logs;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

/**
 * Records screen events in the log, tagged with the screen that reported them.
 */
public class EventLogHelper {

    private static final String TAG = "EventLog";
    private final String screen;

    private EventLogHelper(String screen) {
        this.screen = screen;
    }

    public static EventLogHelper getInstance(FragmentActivity activity) {
        return new EventLogHelper(activity == null ? "" : activity.getClass().getSimpleName());
    }

    public void addLog(EventLogContants event) {
        Log.i(TAG, event.name() + " (" + screen + ")");
    }
}
