/*
 * Robolectric tests for the shortcut installer, the shortcut runner and the home-screen widget.
 * Each is driven through Android's own entry points, and the tests check su commands, dialogs,
 * toasts, broadcasts and stored prefs. Every test starts with the disclaimer accepted and with
 * background tasks held by Screen.pauseTasks, so reboot work runs only when Screen.runTasks is
 * called. Root is granted per test through the su.granted property and cleared after it. The
 * intent returned by installShortcut is fed straight to ShortcutActivity, so installing and
 * running a shortcut are tested together.
 */
package com.velnemex.quickrebootpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.velnemex.quickrebootpro.activities.QuickRebootProMain;
import com.velnemex.quickrebootpro.bulletin.SmartBulletinHandler;
import com.velnemex.quickrebootpro.shortcuts.ShortcutActivity;
import com.velnemex.quickrebootpro.shortcuts.ShortcutInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home-screen shortcuts (installer and run) and the widget. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Tests write flags here before starting a screen, so the screen reads them when it is
     * created.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private PausedExecutorService background;

    @Before
    public void acceptedUser() {
        // AsyncTasks started by any screen in this test wait in this executor until
        // Screen.runTasks(background) is called.
        background = Screen.pauseTasks();
        prefs.edit().putBoolean("acceptedDisclaimer", true).commit();
    }

    @After
    public void unrooted() {
        // Clears the property that tests set to "true" to get a granted su shell, so root does not
        // carry over into the next test.
        System.clearProperty("su.granted");
    }

    /** The launcher's create-shortcut screen: picks the action and presses Install. */
    private Intent installShortcut(String action) {
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(app.getPackageName());
        // Resolves the intent inside this package, so the manifest entry is checked as well.
        // get(0) throws if no activity handles the intent.
        String installer = app.getPackageManager().queryIntentActivities(create, 0).get(0).activityInfo.name;
        assertEquals(ShortcutInstaller.class.getName(), installer);
        ShortcutInstaller screen = Screen.start(ShortcutInstaller.class, create);
        // A calling activity makes the screen act as if it was opened for a result. In that case
        // Install sets a result; shortcutRules shows that without a caller it broadcasts instead.
        shadowOf(screen).setCallingActivity(new ComponentName("com.android.launcher3", "Launcher"));
        pickAndInstall(screen, action);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private static void pickAndInstall(ShortcutInstaller screen, String action) {
        ListPreference actionPref = (ListPreference) screen.findPreference("shortcut_action");
        // Calls the listeners directly instead of going through the preference UI, and passes the
        // new value as a plain string.
        actionPref.getOnPreferenceChangeListener().onPreferenceChange(actionPref, action);
        Preference install = screen.findPreference("shortcut_install");
        install.getOnPreferenceClickListener().onPreferenceClick(install);
    }

    private static Intent shortcutIntent(Intent shortcut) {
        // The intent the launcher would start when the shortcut is tapped.
        return shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void installedShortcutConfirmsAndRunsItsAction() {
        System.setProperty("su.granted", "true");
        Intent shortcut = installShortcut("recovery");
        assertEquals(app.getString(R.string.adv_reboot_option_recovery), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.icon_recovery), icon.resourceName);

        ShortcutActivity run = Screen.start(ShortcutActivity.class, shortcutIntent(shortcut));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to reboot to recovery?", shadowOf(confirm).getMessage().toString());
        // Positive starts the reboot task, which runs only once runTasks releases it. The expected
        // list shows three command forms sent through su for one action.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.runTasks(background);
        assertEquals(Arrays.asList("reboot recovery", "/system/bin/reboot recovery", "toolbox reboot recovery"), Screen.log("Shell.SU"));
        assertTrue(run.isFinishing());
    }

    @Test
    public void shortcutRules() {
        // Cancelling closes the screen; reboot follows pref_pm_reboot
        prefs.edit().putBoolean("pref_pm_reboot", false).commit();
        // The neutral button cancels, yet lastAction is still stored. With pref_pm_reboot false it
        // is "int_reboot" rather than "reboot".
        ShortcutActivity run = Screen.start(ShortcutActivity.class, shortcutIntent(installShortcut("reboot")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screen.idle();
        assertTrue(run.isFinishing());
        assertEquals("int_reboot", prefs.getString("lastAction", null));

        // Without "shortcut" in the confirm list it runs at once; without root it shows the error
        prefs.edit().putString("confirm_action_list", "ui").putString("pref_app_theme", "appLight").commit();
        // Reset so that getLatestAlertDialog only sees dialogs shown from here on.
        ShadowAlertDialog.reset();
        run = Screen.start(ShortcutActivity.class, shortcutIntent(installShortcut("pwroff")));
        // The appLight theme pref gives the shortcut screen ShortcutThemeLight.
        assertEquals(R.style.ShortcutThemeLight, (int) shadowOf(run).callGetThemeResId());
        // su.granted is unset here, so the released task ends with the error dialog.
        Screen.runTasks(background);
        assertEquals(app.getString(R.string.error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Screen lock closes at once
        run = Screen.start(ShortcutActivity.class, shortcutIntent(installShortcut("screen_lock")));
        assertTrue(run.isFinishing());

        // On a Samsung device bootloader is download mode, "dl" with the alternative method
        prefs.edit().putBoolean("isSamsungDevice", true).putBoolean("pref_use_alt_download", true).commit();
        // With both prefs set, "bl" is installed under the download label and stored as "dl" in
        // the shortcut intent.
        Intent download = installShortcut("bl");
        assertEquals(app.getString(R.string.adv_reboot_option_download), download.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("dl", shortcutIntent(download).getStringExtra("action"));

        // Opened directly, not for a result, Install sends the launcher's install broadcast
        pickAndInstall(Screen.start(ShortcutInstaller.class, new Intent()), "fast");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the last broadcast, because earlier steps in this test may have sent others.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        assertEquals("fast", shortcutIntent(broadcast).getStringExtra("action"));

        // Before the disclaimer is accepted the installer opens the main screen
        prefs.edit().putBoolean("acceptedDisclaimer", false).commit();
        // The flag was reset above, so the installer sends the user to the main screen instead of
        // showing its options.
        Screen.start(ShortcutInstaller.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        assertEquals(QuickRebootProMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Adds the widget (onUpdate sets each button's broadcast) and sends the button's broadcast. */
    private void tapWidget(String button) throws PendingIntent.CanceledException {
        // createWidget calls the provider's onUpdate, which registers the button PendingIntents.
        // FLAG_NO_CREATE then returns the existing one; it returns null if onUpdate did not create
        // one with request code 0 and a matching action and component.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(SmartBulletinHandler.class, R.layout.reboot_smart_widget);
        Intent tap = new Intent(app, SmartBulletinHandler.class).setAction(button);
        PendingIntent.getBroadcast(app, 0, tap, PendingIntent.FLAG_NO_CREATE).send();
        Screen.runTasks(background);
    }

    @Test
    public void widgetRunsTheActionWithAToast() throws Exception {
        System.setProperty("su.granted", "true");
        tapWidget("Shutdown");
        // The Shutdown button sends reboot -p in the same three forms, shows the power-off toast,
        // and records "pwroff" and one execution.
        assertEquals(Arrays.asList("reboot -p", "/system/bin/reboot -p", "toolbox reboot -p"), Screen.log("Shell.SU"));
        assertEquals(app.getString(R.string.toast_powering_off), ShadowToast.getTextOfLatestToast());
        assertEquals("pwroff", prefs.getString("lastAction", null));
        assertEquals(1, prefs.getInt("appExecutions", 0));
    }

    @Test
    public void widgetWithoutRootOrDisclaimer() throws Exception {
        // Without su.granted, the widget shows the no-root toast.
        tapWidget("SysUI");
        assertEquals(app.getString(R.string.no_root), ShadowToast.getTextOfLatestToast());

        // With the disclaimer unaccepted, the widget opens the main screen. lastAction stays
        // "systemui" from the SysUI tap before, so this tap stores nothing.
        prefs.edit().putBoolean("acceptedDisclaimer", false).commit();
        tapWidget("Normal");
        assertEquals(QuickRebootProMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("systemui", prefs.getString("lastAction", null));
    }
}
