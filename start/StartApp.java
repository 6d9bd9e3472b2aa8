/*
 * Drives the app's launcher activity step by step and records what each step leaves on screen.
 * start() turns -Dstart.steps into a list headed by "launch", runs each one through open() or
 * perform(), then settle(), and prints and renders the result with show(). settle() runs the main
 * looper and calls follow(), which copies the activities the app started or finished onto `stack`;
 * the last entry of `stack` is the screen every step acts on. Every AsyncTask passes through
 * request(), so `requests` tells settle() whether background work is still pending. `asked` and
 * `chooser` hold system prompts that open() records instead of showing, until allow, deny or pick
 * answers them.
 */
package com.calviza.beIN.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start (README, run by start.sh): launches the app's launcher activity under Robolectric with the
 * server stand-in running, follows the activities it starts, and drives it with the steps in
 * -Dstart.steps (one a line): tap:ID, type:ID=TEXT, item:ID=N[/ID], back, wait:MS, code:ID=RECIPIENT,
 * location:LAT,LNG, allow, deny, page[:QUERY], pick:PATH. After launch and after each step it prints the screen and saves
 * target/start/NN-STEP.png. The geocoder answers a position's country from a table (TableGeocoder). Surefire's default includes don't match this class: it runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TableGeocoder.class)
public class StartApp {
    /** An activity that runs, with the start that made it and the activity that started it. */
    private static final class Shown {
        /**
         * Drives the activity's lifecycle; null for the entries that only record a permission
         * prompt or a file chooser.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * The intent and request code it was started with; a request code of -1, as for the
         * launch, means no result is sent back.
         */
        final ShadowActivity.IntentForResult start;
        /**
         * The activity on top when this one started; follow() sends this one's result back only if
         * that activity is the one that returns to the top.
         */
        final Activity caller;
        /**
         * Set once a newer activity covers this one and it has been paused and stopped; open(),
         * end() and follow() read it so that no lifecycle call is made twice.
         */
        boolean stopped;
        Shown(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult start, Activity caller) {
            this.controller = controller; this.start = start; this.caller = caller;
        }
    }

    /**
     * The extra names that the system's permission request intent carries; the allow/deny answer
     * sends back both keys.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * Activities in the order they opened, with the top one last; top() fails when it is empty,
     * which is why start() stops before show() once nothing is left.
     */
    private final List<Shown> stack = new ArrayList<>();
    private final File out = new File("target/start");
    private Application app;
    private Shown asked; // the system's permission prompt that shows, answered by allow/deny
    private Shown chooser; // the system's file chooser that shows, answered by pick:PATH
    /**
     * Number of toasts already printed, so show() reports only a toast that appeared since the
     * last screen.
     */
    private int toasts;
    /**
     * Rises in request() before a task is queued and falls when its run ends, even if the run
     * throws.
     */
    private final AtomicInteger requests = new AtomicInteger(); // background tasks waiting, running or handed over
    /**
     * Non-null only while open() builds an activity.
     */
    private List<Runnable> held; // while an activity opens: the tasks it starts, run once it shows

    @Test
    public void start() throws Exception {
        // A qualifier string here replaces the @Config qualifiers for this run only.
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        app = RuntimeEnvironment.getApplication();
        out.mkdirs();
        for (File f : out.listFiles()) f.delete();
        // The server has to answer before the launcher's first call goes out.
        StandIn.ensureRunning();
        // Sends every AsyncTask through request() so that its work is counted.
        ShadowPausedAsyncTask.overrideExecutor(this::request);
        String launcher = System.getProperty("start.activity", "com.calviza.beIN.ui.splash.SplashActivity");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, launcher);
        // Blank lines are dropped, and "launch" is put first so that the launch is settled,
        // printed and saved like any other step.
        List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("start.steps", "").split("\n")));
        steps.removeIf(s -> s.trim().isEmpty());
        steps.add(0, "launch");
        for (int n = 0; n < steps.size(); n++) {
            String step = steps.get(n).trim(), failure;
            try {
                // Step 0 opens the launcher intent directly with request code -1; each other step
                // returns null on success or a message saying what went wrong.
                failure = n == 0 ? open(new ShadowActivity.IntentForResult(main, -1)) : perform(step);
                // Only wait:MS asks for a minimum time on the app's clock; for example, wait:2000
                // calls settle(2000), which is given 15.4 s of real time.
                if (failure == null) settle(step.startsWith("wait:") ? Long.parseLong(step.substring(5)) : 0);
            } catch (Throwable e) {
                e.printStackTrace(System.out);
                failure = "threw " + e;
            }
            // A step that fails, or that throws, ends the run here, so later steps never act on a
            // screen in an unexpected state.
            if (failure != null) {
                System.out.println("STEP FAILED: " + step + ": " + failure);
                AssertionError stop = new AssertionError("STEP FAILED: " + step + ": " + failure);
                // An empty stack trace leaves the step and its reason as the whole report.
                stop.setStackTrace(new StackTraceElement[0]);
                throw stop;
            }
            // Once the app has finished every activity, the run ends without failing.
            if (stack.isEmpty()) {
                System.out.println("=== " + String.format(Locale.ROOT, "%02d", n) + " " + step + ": the app has no activity left");
                return;
            }
            show(String.format(Locale.ROOT, "%02d-%s", n, step.replaceAll("[^A-Za-z0-9_.,=+-]", "_")));
        }
    }

    // ---- steps

    private String perform(String step) throws Exception {
        // A step without ':' is all verb; "item:list=2/delete" gives verb "item", arg
        // "list=2/delete", id "list" and value "2/delete".
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.substring(id.length()).replaceFirst("^=", "");
        switch (verb) {
            case "tap": { View v = find(id); return v == null ? "no view '" + id + "' shown" : tap(v); }
            case "type": { View v = find(id); return v == null ? "no view '" + id + "' shown" : type(v, value); }
            case "code": {
                View v = find(id);
                if (v == null) return "no view '" + id + "' shown";
                // The recipient is matched against the outbox ignoring case, and the last code
                // sent to it is typed.
                String code = StandIn.lastCodeSentTo(value);
                return code == null ? "the stand-in sent no code to " + value : type(v, code);
            }
            case "item": return item(id, value);
            case "back": {
                List<Dialog> dialogs = dialogs();
                // Down and then up go to the top-most dialog of the top activity, or to the
                // activity itself if no dialog shows.
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialogs.isEmpty()) top().dispatchKeyEvent(e); else dialogs.get(dialogs.size() - 1).dispatchKeyEvent(e);
                }
                return null;
            }
            case "push": { // the push service delivers a push with this action; the user taps its notification
                Bundle data = new Bundle();
                data.putString("action_name", arg);
                // The code takes the returned number as the notification's id, with 0 meaning
                // nothing was shown.
                int shown = com.batch.android.Batch.Push.deliver(app, data);
                if (shown == 0) return "the push was not shown";
                Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(shown);
                // The notification's saved intent is started as a new task; follow() opens it
                // during the settle that comes next.
                app.startActivity(new Intent(shadowOf(note.contentIntent).getSavedIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return null;
            }
            case "page": { // the host plays the browser: the shown WebView's page (with ?ARG), its title to the page's script interface
                List<View> webs = new ArrayList<>();
                collect(top().getWindow().getDecorView(), WebView.class, webs);
                webs.removeIf(w -> !w.isShown());
                if (webs.isEmpty()) return "no page shown";
                WebView web = (WebView) webs.get(0);
                // For example, page:code=1 fetches the WebView's URL with "?code=1" appended; with
                // no argument the URL is fetched as it is.
                String url = web.getUrl() + (arg.isEmpty() ? "" : "?" + arg), html;
                // The page is fetched by this JVM itself, not by the WebView, so its title comes
                // from the server's real answer.
                try (java.io.InputStream in = new java.net.URL(url).openStream()) { html = new String(in.readAllBytes(), "UTF-8"); }
                java.util.regex.Matcher found = java.util.regex.Pattern.compile("<title>(.*?)</title>").matcher(html);
                String title = found.find() ? found.group(1) : "";
                System.out.println("(page " + url + ": \"" + title + "\")");
                // The page's client is told that loading finished, as it would be after a real
                // load.
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
                Object js = shadowOf(web).getJavascriptInterface("HTMLOUT");
                if (js == null) return "the page has no script interface HTMLOUT";
                // Each method marked @JavascriptInterface on the HTMLOUT object gets the title;
                // setAccessible lets it be called even if its class is not public.
                for (java.lang.reflect.Method m : js.getClass().getDeclaredMethods()) {
                    if (m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) { m.setAccessible(true); m.invoke(js, title); }
                }
                return null;
            }
            case "pick": { // the user picks a file of this machine in the file chooser the app opened
                // A relative path is resolved against the working directory.
                File f = new File(arg).getAbsoluteFile();
                if (chooser == null) return "no file chooser open";
                if (!f.isFile()) return "no file " + f;
                // The chosen file goes back to the activity that opened the chooser as a file:
                // URI, answering its request.
                shadowOf(chooser.caller).receiveResult(chooser.start.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
                chooser = null;
                return null;
            }
            // The step is only checked here; settle() in start() does the waiting. "wait:500"
            // passes, but "wait:5=1" and "wait:" fail.
            case "wait": return value.isEmpty() && id.matches("\\d+") ? null : "wait takes milliseconds";
            case "location": {
                String[] ll = arg.split(",");
                if (ll.length != 2) return "location takes LAT,LNG";
                // the screen's own LocationManager (its context, e.g. a locale one, has its own) and the app's
                List<LocationManager> managers = new ArrayList<>();
                // An activity whose context wraps its own services can hold a different
                // LocationManager from the app's; if both are the same object, it is added once.
                for (Context c : new Context[] {top(), app}) {
                    LocationManager m = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
                    if (!managers.contains(m)) managers.add(m);
                }
                for (LocationManager m : managers) {
                    ShadowLocationManager shadow = shadowOf(m);
                    shadow.setLocationEnabled(true);
                    // Both providers are enabled and get the same fix, stamped as current on the
                    // wall clock and on the app's clock, so the app gets it whichever provider it
                    // listens to.
                    for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                        Location l = new Location(provider);
                        l.setLatitude(Double.parseDouble(ll[0].trim()));
                        l.setLongitude(Double.parseDouble(ll[1].trim()));
                        l.setAccuracy(10);
                        l.setTime(System.currentTimeMillis());
                        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                        shadow.setProviderEnabled(provider, true);
                        shadow.simulateLocation(l);
                    }
                }
                return null;
            }
            case "allow":
            case "deny": {
                // open() sets `asked` when the app requested permissions; only the most recent
                // request is kept.
                if (asked == null) return "no permission asked";
                String[] names = asked.start.intent.getStringArrayExtra(PERMISSION_NAMES);
                int[] results = new int[names.length];
                Arrays.fill(results, verb.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                // The app's permission state is changed to match the answer, so later permission
                // checks agree with the result that was delivered.
                if (verb.equals("allow")) shadowOf(app).grantPermissions(names); else shadowOf(app).denyPermissions(names);
                Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
                // The result goes to the activity that asked, as the system's prompt would send
                // it.
                shadowOf(asked.caller).receiveResult(asked.start.intent, Activity.RESULT_OK, answer);
                asked = null;
                return null;
            }
            default: return "unknown step (tap:ID type:ID=TEXT item:ID=N[/ID] back wait:MS code:ID=RECIPIENT location:LAT,LNG allow deny page[:QUERY] pick:PATH)";
        }
    }

    /** Clicks the view or its nearest clickable ancestor, as a finger would; a disabled one ignores it. */
    private static String tap(View v) {
        // Starts from the view itself and walks up through its parents to the first clickable one.
        View t = v;
        while (t != null && !t.isClickable()) t = t.getParent() instanceof View ? (View) t.getParent() : null;
        // If nothing up the chain is clickable, the view itself gets the click.
        if (t == null) t = v;
        // A disabled target is reported but does not fail the step.
        if (!t.isEnabled()) System.out.println("(" + name(t) + " is disabled: the tap does nothing)");
        else t.performClick();
        return null;
    }

    /** Sets a text field's text; into a group of boxes (a one-time code field) one character a box. */
    private static String type(View v, String text) {
        if (v instanceof TextView) {
            // Focus comes first, so any focus listener runs as if the user had moved into the
            // field.
            v.requestFocus();
            ((TextView) v).setText(text);
            // Puts the cursor after the text, where typing would leave it.
            if (v instanceof EditText) ((EditText) v).setSelection(((EditText) v).length());
            return null;
        }
        List<View> boxes = new ArrayList<>();
        collect(v, EditText.class, boxes);
        if (boxes.isEmpty()) return name(v) + " takes no text";
        for (int i = 0; i < boxes.size(); i++) {
            // With a single box it gets the whole text; otherwise box i gets character i, and
            // extra boxes are cleared. For example, four boxes and "12" give "1", "2", "" and "",
            // while "123456" fills only "1" to "4".
            String part = boxes.size() == 1 ? text : i < text.length() ? text.substring(i, i + 1) : "";
            boxes.get(i).requestFocus();
            ((EditText) boxes.get(i)).setText(part);
        }
        return null;
    }

    /** Picks item N of a list (RecyclerView, ListView, GridView, Spinner), or taps a view by id inside it. */
    private String item(String id, String value) {
        View v = find(id);
        if (v == null) return "no view '" + id + "' shown";
        // "3/delete" gives item 3 and view id "delete" inside it; "3" alone picks item 3. A value
        // that is not a number throws, and start() reports it as a failed step.
        String inside = value.contains("/") ? value.substring(value.indexOf('/') + 1) : null;
        int n = Integer.parseInt(value.replaceFirst("/.*", ""));
        View row;
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            if (list.getAdapter() == null || n >= list.getAdapter().getItemCount()) return id + " has no item " + n;
            // Scrolls and then lays out so that the item at that position gets bound; before that,
            // an item that was off screen has no holder.
            list.scrollToPosition(n);
            layout(list.getRootView());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            if (holder == null) return id + " shows no item " + n;
            row = holder.itemView;
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (n >= list.getCount()) return id + " has no item " + n;
            // A spinner without an inner id only changes its selection; it gets no item click.
            if (v instanceof AbsSpinner && inside == null) { list.setSelection(n); return null; }
            list.setSelection(n);
            layout(list.getRootView());
            // Child views count from the first visible position; for example, item 12 with item 10
            // first on screen is child 2.
            row = list.getChildAt(n - list.getFirstVisiblePosition());
            if (row == null) return id + " shows no item " + n;
            // An item click goes through the list's item click listener, not through the row's own
            // click.
            if (inside == null) { list.performItemClick(row, n, list.getItemIdAtPosition(n)); return null; }
        } else return id + " is no list";
        if (inside != null) {
            View t = find(row, inside);
            return t == null ? "no view '" + inside + "' in item " + n + " of " + id : tap(t);
        }
        // A row that can't be clicked passes the tap to its first clickable descendant in
        // depth-first order, if there is one.
        if (!row.isClickable()) {
            List<View> clickable = new ArrayList<>();
            collect(row, View.class, clickable);
            clickable.removeIf(c -> !c.isClickable());
            if (!clickable.isEmpty()) row = clickable.get(0);
        }
        return tap(row);
    }

    // ---- running the app

    /** Runs the main looper on (100 ms steps; at real pace while a background task runs) until no activity
     *  starts or ends, no background task waits or runs and nothing is due (or 5 s of quiet with timers still
     *  ticking), at least `ms` on the app's clock. */
    private void settle(long ms) throws InterruptedException {
        // Under the paused looper nothing runs until it is idled, so this loop is what moves the
        // app forward.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // `start` and `quiet` are on the app's clock, `end` on the wall clock: 15 s plus a fifth
        // of `ms`, so settle(10000) gives up after 17 s.
        long start = SystemClock.uptimeMillis(), quiet = start, end = System.currentTimeMillis() + 15000 + ms / 5;
        boolean background = false;
        while (System.currentTimeMillis() < end) {
            // Moves the app's clock forward and runs what fell due; the step is 20 ms after
            // background work was seen, so its replies are handled soon.
            looper.idleFor(Duration.ofMillis(background ? 20 : 100));
            background = requests.get() > 0;
            long now = SystemClock.uptimeMillis();
            // Any activity change, or any counted task still pending, counts as activity and
            // restarts the quiet time.
            if (follow() || background) quiet = now;
            boolean idle = looper.isIdle() && looper.getNextScheduledTaskTime().isZero();
            // Returns once `ms` has passed on the app's clock and nothing has happened for 300 ms
            // with nothing scheduled, or for 5000 ms while timers are still scheduled.
            if (now - start >= ms && now - quiet >= (idle ? 300 : 5000)) return;
            // Real time has to pass for background threads to progress, since idling the looper
            // only moves the app's clock.
            if (background) Thread.sleep(20);
        }
        System.out.println("(still busy after " + (15000 + ms / 5) / 1000 + " s)");
    }

    /** Every AsyncTask goes through here: counted until its run (which posts its result) ends, one at a time as
     *  AsyncTask.execute() runs them. */
    private void request(Runnable task) {
        // Counted before it is queued, so settle() sees it as pending even before it starts.
        requests.incrementAndGet();
        Runnable counted = () -> {
            try { task.run(); } finally { requests.decrementAndGet(); }
        };
        // While open() builds an activity, tasks are held until its setup ends; otherwise they go
        // to the serial executor, one after another.
        if (held != null) held.add(counted); else AsyncTask.SERIAL_EXECUTOR.execute(counted);
    }

    private Activity top() {
        // Throws if no activity is left, so every caller needs a non-empty `stack`.
        return stack.get(stack.size() - 1).controller.get();
    }

    /** Starts the activities the app asked for and ends those that finished; true if anything changed. */
    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // Takes in turn each start the app recorded since the last call, including starts made
        // while one was being opened.
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            changed = true;
            String failure = open(started);
            if (failure != null) System.out.println("(" + failure + ")");
        }
        Shown before = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Works from the top down, so that a removal does not shift the indexes still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) { end(i); changed = true; }
        }
        // When the old top is gone, the one now on top comes back: it restarts, gets its result,
        // and only then resumes, the order a device uses.
        if (before != null && !stack.isEmpty() && !stack.contains(before)) {
            Shown back = stack.get(stack.size() - 1);
            back.controller.restart();
            // A result is sent only for a start that asked for one and only to the activity that
            // made it.
            if (before.start.requestCode >= 0 && before.caller == back.controller.get()) {
                ShadowActivity child = shadowOf(before.controller.get());
                shadowOf(back.controller.get()).receiveResult(before.start.intent, child.getResultCode(), child.getResultIntent());
            }
            back.controller.resume();
            back.stopped = false;
            System.out.println("<- back to " + back.controller.get().getClass().getName());
        }
        return changed;
    }

    private String open(ShadowActivity.IntentForResult start) {
        Intent intent = start.intent;
        // A permission request opens no activity; it is kept in `asked` until allow or deny, which
        // needs an activity on the stack to send the answer to.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            asked = new Shown(null, start, top());
            return null;
        }
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager; if nothing matches, the
        // component stays null and the lookup below throws.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null) component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (Exception e) { // no component (nothing in the app answers), or not a class of the app
            // A content request that expects a result becomes the open chooser, waiting for
            // pick:PATH.
            if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) && start.requestCode >= 0 && !stack.isEmpty()) {
                chooser = new Shown(null, start, top());
                return "a file chooser opens: pick:PATH answers it";
            }
            // Any other intent outside the app that expects a result gets RESULT_CANCELED, as if
            // the user came back without choosing.
            if (start.requestCode >= 0 && !stack.isEmpty()) shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return "outside the app: " + intent;
        }
        int flags = intent.getFlags();
        // NEW_TASK together with CLEAR_TASK ends every activity first.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) end(stack.size() - 1);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // For CLEAR_TOP, finds the top-most instance of the same class and ends it and
            // everything above it; if there is none, `i` reaches -1 and nothing ends.
            int i = stack.size() - 1;
            while (i >= 0 && stack.get(i).controller.get().getClass() != cls) i--;
            while (i >= 0 && stack.size() > i) end(stack.size() - 1);
        }
        Shown caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The caller is paused before the new activity is created, and stopped only once that one
        // is up, the order a device uses.
        if (caller != null && !caller.stopped) caller.controller.pause();
        // as on a device, where the window is attached in the turn that resumes the activity, its requests are
        // answered once it shows (Robolectric's setup() would run a reply that came early before the window is attached)
        held = new ArrayList<>();
        ActivityController<? extends Activity> opened;
        // The `finally` queues the held tasks in their order and clears `held`, even if setup
        // throws.
        try { opened = Robolectric.buildActivity(cls, intent).setup(); } finally { held.forEach(AsyncTask.SERIAL_EXECUTOR::execute); held = null; }
        // `caller` is the activity that follow() later checks before sending a result back.
        Shown s = new Shown(opened, start, caller == null ? null : caller.controller.get());
        if (caller != null && !caller.stopped) { caller.controller.stop(); caller.stopped = true; }
        stack.add(s);
        System.out.println("-> " + cls.getName());
        return null;
    }

    private void end(int i) {
        Shown s = stack.remove(i);
        // Activities already stopped skip pause and stop, so each lifecycle step runs once.
        if (!s.stopped) s.controller.pause().stop();
        s.controller.destroy();
    }

    // ---- looking at the screen

    /** The top activity's dialogs that show, in the order shown (the last is top-most). */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        // The `contains` check keeps a dialog from being listed twice.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == top() && !shown.contains(d)) shown.add(d);
        }
        return shown;
    }

    /** The first shown view with that id name: in the dialogs, top-most first, then in the activity. */
    private View find(String id) {
        List<Dialog> dialogs = dialogs();
        // Dialogs are searched from the top-most down, then the activity, so the view the user
        // would see on top wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = find(dialogs.get(i).getWindow().getDecorView(), id);
            if (v != null) return v;
        }
        return find(top().getWindow().getDecorView(), id);
    }

    private static View find(View root, String id) {
        List<View> all = new ArrayList<>();
        collect(root, View.class, all);
        // Returns the first match in depth-first order, parents before children, skipping views
        // that are not shown.
        for (View v : all) if (v.isShown() && id.equals(idName(v))) return v;
        return null;
    }

    private static void collect(View v, Class<?> type, List<View> into) {
        if (type.isInstance(v)) into.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, into);
    }

    private static String idName(View v) {
        // A resource id carries a package byte, for example 0x7f0a0012 gives 0x7f000000; ids made
        // at run time have a zero top byte and no entry name.
        if (v.getId() == View.NO_ID || (v.getId() & 0xff000000) == 0) return null; // none, or made at run time
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return null; }
    }

    private static String name(View v) {
        String id = idName(v);
        return id != null ? id : v.getClass().getSimpleName();
    }

    private void show(String file) throws Exception {
        Activity a = top();
        System.out.println("=== " + file + ": " + a.getClass().getName());
        Map<Dialog, String> owners = new HashMap<>();
        // Fragments are printed first; this also fills `owners`, so each dialog below is labelled
        // with its DialogFragment.
        if (a instanceof FragmentActivity) fragments(((FragmentActivity) a).getSupportFragmentManager(), "  ", owners);
        if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        toasts = ShadowToast.shownToastCount();
        if (asked != null) System.out.println("  permission asked (allow/deny): " + Arrays.toString(asked.start.intent.getStringArrayExtra(PERMISSION_NAMES)));
        if (chooser != null) System.out.println("  file chooser open (pick:PATH): " + chooser.start.intent.getType());
        View root = a.getWindow().getDecorView();
        // Lays out before reading texts and drawing, so the sizes used below are real.
        layout(root);
        texts(root);
        int w = root.getWidth(), h = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a first frame starts the view animations still waiting for one (e.g. a fragment's fade-in);
        // the picture is the frame drawn once they have run
        for (int frame = 0; frame < 3; frame++) {
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            if (frame < 2) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Dialogs are drawn over the activity in the order they were shown, so the top-most one
        // ends up on top.
        for (Dialog d : dialogs()) {
            System.out.println("  dialog " + owners.getOrDefault(d, d.getClass().getName()) + ":");
            View dv = d.getWindow().getDecorView();
            texts(dv);
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            // Darkens everything drawn so far; for example, a dimAmount of 0.6 gives black at
            // alpha 153.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect at = new Rect();
            // Places the dialog by its gravity within the screen, centred when it has none; for
            // example, a 600-pixel dialog on a 720-pixel screen starts at x = 60.
            Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, dv.getWidth(), dv.getHeight(), new Rect(0, 0, w, h), at);
            canvas.save();
            canvas.translate(at.left, at.top);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream png = new FileOutputStream(new File(out, file + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** Prints the fragments shown, child fragments indented; notes which DialogFragment owns each dialog. */
    private static void fragments(FragmentManager fm, String indent, Map<Dialog, String> owners) {
        for (Fragment f : fm.getFragments()) {
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null) owners.put(d, f.getClass().getName());
            // A DialogFragment with a dialog is printed even when it is not visible; other hidden
            // fragments are skipped together with their children.
            if (!f.isVisible() && d == null) continue;
            System.out.println(indent + "fragment " + f.getClass().getName());
            fragments(f.getChildFragmentManager(), indent + "  ", owners);
        }
    }

    /** Lays a window's views out at the screen size if nothing has yet (Robolectric's own passes do otherwise). */
    private void layout(View root) {
        // A width or height of 0 means nothing has laid the view out, so the display size is used;
        // the root is measured and laid out again on every call.
        int w = root.getWidth() > 0 ? root.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : app.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    private static void texts(View v) {
        // A view that is not shown hides its whole subtree, so none of it is printed.
        if (!v.isShown()) return;
        String s = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Newlines are escaped so that each view prints on one line.
            if (t.length() > 0) s = "\"" + t.getText().toString().replace("\n", "\\n") + "\"";
            else if (t.getHint() != null) s = "hint \"" + t.getHint() + "\"";
            // Check boxes and switches get [x] or [ ] in front of their text.
            if (v instanceof CompoundButton) s = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + (s == null ? "" : s);
        } else if (v instanceof RecyclerView) {
            RecyclerView.Adapter<?> a = ((RecyclerView) v).getAdapter();
            s = (a == null ? 0 : a.getItemCount()) + " items";
        } else if (v instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) v;
            s = a.getCount() + " items" + (v instanceof AbsSpinner ? ", item " + a.getSelectedItemPosition() + " picked" : "");
        } else if (v instanceof WebView) {
            s = "page " + ((WebView) v).getUrl();
        } else if (idName(v) != null && v.isClickable()) {
            s = "(" + v.getClass().getSimpleName() + ")";
        }
        if (s != null) System.out.println("  " + name(v) + ": " + s + (v.isEnabled() ? "" : " (disabled)"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}
