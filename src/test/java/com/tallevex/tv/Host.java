/*
 * Drives the app's activities from Robolectric tests the way the Android system would. server()
 * starts the ApiServer once and sets the system properties that point the app's server list,
 * speed-test file and video host at it, so it has to run before anything reads those properties.
 * idle and until advance the main looper's clock in steps while real time passes, so background
 * threads can post their results. nextStarted and follow take intents off the application's
 * started-activity queue, and launch creates each one. login chains all of these from a fresh
 * start to the panel, and texts and screen gather the visible text of a window and its top dialog.
 */
package com.tallevex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tallevex.stubs.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the app under Robolectric: starts the replacement server once, points
 * the app's settings at it, and creates each activity the app starts, as Android would.
 */
public final class Host {
    /**
     * Shared by every test in the JVM; once it is set, later server() calls reuse it and the
     * properties already written for it.
     */
    public static ApiServer server;

    public static ApiServer server() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
            // Each property is built from base(), so none of them exist until the server is
            // running.
            System.setProperty("tallevex.servers", server.base() + "/kdlsj.txt");
            System.setProperty("tallevex.speedtest", server.base() + "/files/speedtest.bin");
            System.setProperty("youtube.host", server.base());
        }
        return server;
    }

    /** Runs the main looper, its clock included, while background work goes on, for ms real ms. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // A do-while runs at least one step, even when ms is zero or negative.
        do {
            // Each pass moves the looper clock 50 ms and then sleeps 10 ms of real time, so
            // virtual time can run up to about five times faster than real time; for example,
            // idle(500) may advance around 2.5 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, as if the time were up.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the looper until the condition holds, for at most ms real ms. */
    public static boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before any idling, so one that already holds returns true
        // without touching the looper; each failed check costs a full idle(50), so the deadline
        // can be overrun by about one step.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /** The next activity the app starts, within ms, or null. */
    public static Intent nextStarted(long ms) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the one-slot array keeps the
        // non-null intent that ended the wait.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    /** Creates, starts and shows the activity that the intent names, as Android would. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, as the real lifecycle would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app to start an activity of that class, skipping others, and launches it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> cls, long ms) throws ClassNotFoundException {
        long end = System.currentTimeMillis() + ms;
        Intent next;
        // The remaining time shrinks on each pass. Intents for other classes are dropped because
        // nextStarted has already consumed them, and a null from a timeout ends the loop.
        while ((next = nextStarted(end - System.currentTimeMillis())) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return (T) launch(next);
            }
        }
        return null;
    }

    /**
     * Starts the app as its user would and logs in: the test's own call gives the user a
     * subscription first. Returns the panel that opens.
     */
    public static panel login(String user, String password) throws Exception {
        // The subscription must exist on the server before the login request; without it the login
        // is refused with a toast, as LoginTest shows.
        server().giveSubscription(user);
        // MainActivity is not kept: it only has to start the login activity, which follow then
        // picks off the queue.
        Robolectric.buildActivity(MainActivity.class).setup();
        customLogin login = follow(customLogin.class, 20000);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return follow(panel.class, 20000);
    }

    /** The texts that a view tree shows. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown also checks the view's ancestors, so hidden views and everything beneath them
        // add nothing.
        if (!view.isShown()) {
            return out;
        }
        // Buttons and edit texts count too, since they extend TextView, while empty texts are
        // skipped; the output follows depth-first tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of the activity's window and of the dialog on top of it. */
    public static List<String> screen(Activity activity) {
        List<String> out = texts(activity.getWindow().getDecorView());
        // Only the most recent dialog Robolectric recorded is read, so an older dialog still open
        // beneath it is left out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return out;
    }
}
