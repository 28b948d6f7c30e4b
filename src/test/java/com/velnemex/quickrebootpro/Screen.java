/*
 * Static helpers for the Robolectric tests. They start activities through the full lifecycle, read
 * the visible text of a view tree, read messages logged under a tag, and control when AsyncTasks
 * run. pauseTasks must be called before a screen starts a task. runTasks then idles the main
 * looper, runs every held task and idles again so the results reach the UI.
 */
package com.velnemex.quickrebootpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: start an activity as Android would, read what a screen shows, read the log. */
final class Screen {

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup runs create, start and resume. Idling afterwards runs work posted to the main
        // thread, so dialogs shown from it exist when this returns.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return started;
    }

    /** Starts the activity that the intent resolves to, as Android would. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; getComponent returns null otherwise and this throws.
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The texts of the shown views under view, one a line. */
    static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    static String text(Dialog dialog) {
        return text(dialog.getWindow().getDecorView());
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Every non-empty TextView, buttons and edit fields included, adds its text and a newline
        // in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }

    /** The messages logged under tag, in order. */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // Entries are kept for the whole test, so later calls also return messages logged before.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Holds every AsyncTask started from now on until runTasks. */
    static PausedExecutorService pauseTasks() {
        PausedExecutorService background = new PausedExecutorService();
        // Replaces the executor that AsyncTasks use for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /** Lets the main thread start the held tasks, runs them, then delivers their results. */
    static void runTasks(PausedExecutorService background) {
        idle();
        // Tasks started during the second idle stay held until the next call.
        background.runAll();
        idle();
    }

    private Screen() {
    }
}
