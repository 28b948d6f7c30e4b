/*
 * Home-screen widget provider that ties eight buttons to broadcasts sent back to itself and turns
 * each received action into a power command. onUpdate gives every button a PendingIntent whose
 * action string names the mode. onReceive maps that string to a command word. If the disclaimer
 * has not been accepted, it opens QuickRebootProMain instead. Otherwise it records the action and
 * runs it: the screen lock runs on its own thread and every other command goes through RebootTask.
 */
package com.velnemex.quickrebootpro.bulletin;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.velnemex.quickrebootpro.R;
import com.velnemex.quickrebootpro.activities.QuickRebootProMain;
import com.velnemex.quickrebootpro.utilities.AppSettings;
import com.velnemex.quickrebootpro.utilities.RebootTask;

public class SmartBulletinHandler extends AppWidgetProvider {

    /**
     * Order matters: onUpdate binds index 0 to Normal through index 7 to SysUI, so these IDs must
     * stay in this order.
     */
    private static final int[] buttonIds = {
        R.id.cvNormal,
        R.id.cvFast,
        R.id.cvRecovery,
        R.id.cvSafe,
        R.id.cvBootload,
        R.id.cvShutdown,
        R.id.cvLock,
        R.id.cvSystemUI
    };

    private RemoteViews remoteViews;

    /**
     * Every PendingIntent uses request code 0, but PendingIntent matching compares the intent
     * action, so each button keeps its own. The explicit class means only this provider receives
     * the click.
     */
    private PendingIntent pendingIntentFor(Context context, String action) {
        Intent intent = new Intent(context, this.getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The views are rebuilt on each update and pushed to every instance of this provider
        // through its ComponentName, so appWidgetIds is not consulted.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.reboot_smart_widget);
        remoteViews.setOnClickPendingIntent(buttonIds[0], pendingIntentFor(context, "Normal"));
        remoteViews.setOnClickPendingIntent(buttonIds[1], pendingIntentFor(context, "Fast"));
        remoteViews.setOnClickPendingIntent(buttonIds[2], pendingIntentFor(context, "Recovery"));
        remoteViews.setOnClickPendingIntent(buttonIds[3], pendingIntentFor(context, "Safe"));
        remoteViews.setOnClickPendingIntent(buttonIds[4], pendingIntentFor(context, "Bootloader"));
        remoteViews.setOnClickPendingIntent(buttonIds[5], pendingIntentFor(context, "Shutdown"));
        remoteViews.setOnClickPendingIntent(buttonIds[6], pendingIntentFor(context, "ScreenLock"));
        remoteViews.setOnClickPendingIntent(buttonIds[7], pendingIntentFor(context, "SysUI"));
        ComponentName componentName = new ComponentName(context, SmartBulletinHandler.class);
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the system widget broadcasts, such as calling onUpdate. Those
        // actions match no case below, so command stays null and nothing runs.
        super.onReceive(context, intent);
        AppSettings helper = new AppSettings(context);
        String command = null;
        // The rebooting toast is the default; only Shutdown and SysUI replace it.
        String toastText = context.getString(R.string.toast_rebooting);
        switch (intent.getAction()) {
            case "Fast": command = "fast"; break;
            case "Recovery": command = "recovery"; break;
            case "Safe": command = "safe_mode"; break;
            case "Bootloader": command = "bl"; break;
            case "Normal":
                // Normal and Shutdown each choose between two command words from a stored setting.
                // For example, with the PM reboot option on, Normal sends "reboot"; with it off,
                // it sends "int_reboot".
                if (helper.isPmRebootEnabled()) {
                    command = "reboot";
                } else {
                    command = "int_reboot";
                }
                break;
            case "Shutdown":
                if (helper.isPmShutdownEnabled()) {
                    command = "pwroff";
                } else {
                    command = "int_pwroff";
                }
                toastText = context.getString(R.string.toast_powering_off);
                break;
            case "ScreenLock": command = "screen_lock"; break;
            case "SysUI":
                command = "systemui";
                toastText = context.getString(R.string.toast_restarting_systemui);
                break;
            default: break;
        }

        if (command != null) {
            // No command runs until the disclaimer is accepted. FLAG_ACTIVITY_NEW_TASK is required
            // because a receiver's context is not an activity.
            if (!helper.isDisclaimerAccepted()) {
                Intent mainIntent = new Intent(context, QuickRebootProMain.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            } else {
                // The action is stored and counted before it runs, on both paths below.
                helper.setLastAction(command);
                helper.incrementAppExecutions();
                if ("screen_lock".equals(command)) {
                    // Screen lock skips the toast and RebootTask and runs the root key-event
                    // command on a new thread, off the receiver's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppSettings.runDetached("su -c input keyevent KEYCODE_POWER");
                        }
                    }).start();
                } else {
                    if (helper.shouldShowDialog()) {
                        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                    }
                    // The task is set up through its fields before execute: no progress display,
                    // and marked as started from the widget.
                    RebootTask task = new RebootTask();
                    task.context = context;
                    task.showProgress = false;
                    task.fromWidget = true;
                    task.execute(new String[] { command });
                }
            }
        }
    }
}
