package com.calviza.beIN.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.dialogs.filter.FilterDialog;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.login.SignInDialogFragment;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A user's steps on the main screen for the tests of its tabs: sign in, pick list items, filter. */
public final class Steps {
    private Steps() {
    }

    /** Lets app time pass while the requests run on their threads, until the condition holds. */
    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isAdded() && f.getView() != null)
                    return type.cast(f);
            return null;
        });
    }

    /**
     * Signs in from the login screen (opened as a push action that needs a sign-in opens it, when
     * pushAction is given) and opens the main screen it starts. The requests that the main screen
     * makes while it opens run once it shows, as over a network: the stand-in answers faster than
     * the main screen opens under Robolectric.
     */
    public static MainActivity signIn(String username, String password, String pushAction) throws InterruptedException {
        Intent start = pushAction == null ? new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                : PushNotificationsActions.goToActionNeedLogin(RuntimeEnvironment.getApplication(), pushAction);
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        if (pushAction == null)
            login.findViewById(R.id.login_btn).performClick();
        View dialog = shown(login, SignInDialogFragment.class).requireView();
        ((EditText) dialog.findViewById(R.id.username_editText)).setText(username);
        ((EditText) dialog.findViewById(R.id.password_editText)).setText(password);
        dialog.findViewById(R.id.sign_in_btn).performClick();
        Intent main = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        requests.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        return activity;
    }

    /** The view of item n of a list, once the list shows it. */
    public static View item(RecyclerView list, int n) throws InterruptedException {
        list.scrollToPosition(n);
        return waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            return holder == null ? null : holder.itemView;
        });
    }

    /** The screen's filter button, then choice n and its option m, then confirm. */
    public static void filter(FragmentActivity activity, Fragment screen, int choice, int option) throws InterruptedException {
        screen.requireView().findViewById(R.id.filer_btn).performClick();
        View dialog = shown(activity, FilterDialog.class).requireView();
        RecyclerView choices = dialog.findViewById(R.id.choices);
        item(choices, choice).findViewById(R.id.root).performClick();
        item(item(choices, choice).findViewById(R.id.sub_filter_recyclerView), option).performClick();
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    /** Waits for the list to show that many rows (a filter publishes its rows later). */
    public static void assertRows(int expected, RecyclerView list) throws InterruptedException {
        try {
            waitFor(() -> list.getAdapter().getItemCount() == expected);
        } catch (AssertionError e) {
            assertEquals(expected, list.getAdapter().getItemCount());
        }
    }
}
