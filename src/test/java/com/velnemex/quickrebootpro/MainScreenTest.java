/*
 * Robolectric tests for the main screen: the intro and disclaimer gates, the reboot cards and the
 * prefs that choose their su commands, the confirm list, the changelog and promo dialogs, the
 * menu, the install-referrer event and the light theme. Setup marks the intro shown and the
 * disclaimer accepted and sets lastVersionCode to 66, so a plain launch goes straight to the cards
 * with no dialog. Each test undoes one of these to reach a gate. Background tasks are held until
 * Screen.runTasks. Su commands and analytics events are read back from the Shell.SU and
 * FirebaseAnalytics log tags.
 */
package com.velnemex.quickrebootpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.quickrebootpro.activities.IntroActivity;
import com.velnemex.quickrebootpro.activities.QuickRebootProMain;
import com.velnemex.quickrebootpro.settings.MainSettings;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private PausedExecutorService background;

    @Before
    public void acceptedUser() {
        background = Screen.pauseTasks();
        // 66 is the value the app stores after an upgrade, as changelogShowsOnceOnAnUpgrade shows,
        // so no changelog appears on launch.
        prefs.edit().putBoolean("intro_shown", true).putBoolean("acceptedDisclaimer", true).putInt("lastVersionCode", 66).commit();
    }

    @After
    public void unrooted() {
        System.clearProperty("su.granted");
    }

    private QuickRebootProMain launch() {
        // Launches through the package's launcher intent, so the activity declared as launcher is
        // the one started.
        return Screen.start(QuickRebootProMain.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Taps a card, confirms, runs the reboot task and returns the commands sent through su. */
    private List<String> tapAndConfirm(QuickRebootProMain main, int card) {
        // The Shell.SU log keeps every entry from earlier taps in the same test. Only the part
        // after the recorded size is returned: with 3 entries before and 6 after, subList(3, 6).
        int logged = Screen.log("Shell.SU").size();
        main.findViewById(card).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.runTasks(background);
        List<String> commands = Screen.log("Shell.SU");
        return commands.subList(logged, commands.size());
    }

    @Test
    public void introDoneMarksItShownAndOpensTheMainScreen() {
        // Clearing all prefs undoes setup, so intro_shown is false and launching hands off to
        // IntroActivity.
        prefs.edit().clear().commit();
        QuickRebootProMain main = launch();
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        IntroActivity intro = Screen.start(IntroActivity.class, new Intent(app, IntroActivity.class));
        // onDonePressed is called directly with null; no slide view is needed.
        intro.onDonePressed(null);
        assertTrue(prefs.getBoolean("intro_shown", false));
        assertEquals(QuickRebootProMain.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void disclaimerAcceptRelaunchesAndExitCloses() {
        prefs.edit().putBoolean("acceptedDisclaimer", false).commit();
        QuickRebootProMain main = launch();
        Dialog disclaimer = Screen.latestDialog();
        assertTrue(Screen.text(disclaimer).contains(app.getString(R.string.disclaimer_warning)));
        View accept = disclaimer.findViewById(R.id.disclaimer_accept_button);
        // Accept stays disabled until the check box is clicked.
        assertFalse(accept.isEnabled());
        disclaimer.findViewById(R.id.disclaimer_check).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertTrue(prefs.getBoolean("acceptedDisclaimer", false));
        assertEquals(QuickRebootProMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(disclaimer.isShowing());

        // The second round takes the exit path, which finishes the main screen.
        prefs.edit().putBoolean("acceptedDisclaimer", false).commit();
        main = launch();
        Screen.latestDialog().findViewById(R.id.disclaimer_exit_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rebootCardRunsItsCommandsThroughSuAndCloses() {
        System.setProperty("su.granted", "true");
        QuickRebootProMain main = launch();
        // With su granted, the reboot card sends three command forms, stores lastAction and closes
        // the screen.
        assertEquals(Arrays.asList("reboot", "/system/bin/reboot", "toolbox reboot"), tapAndConfirm(main, R.id.reboot_card));
        assertEquals("reboot", prefs.getString("lastAction", null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutRootACardShowsTheErrorDialog() {
        QuickRebootProMain main = launch();
        // Without su.granted nothing reaches the Shell.SU log, the screen stays open and the
        // generic error dialog appears.
        assertTrue(tapAndConfirm(main, R.id.fast_reboot_card).isEmpty());
        assertFalse(main.isFinishing());
        assertEquals(app.getString(R.string.error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cardPrefsPickTheCommands() {
        System.setProperty("su.granted", "true");
        // Each pref changes one card. The pm prefs off give the svc and am commands, rec_fish
        // gives the one-line recovery command, and pref_show_safe_card false hides the safe-mode
        // card.
        prefs.edit().putBoolean("pref_pm_reboot", false).putBoolean("pref_pm_shutdown", false)
                .putString("pref_recovery_behavior", "rec_fish").putBoolean("pref_show_safe_card", false).commit();
        QuickRebootProMain main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.safemode_card).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fast_reboot_card).getVisibility());
        assertEquals(Arrays.asList("svc power reboot", "am start -a android.intent.action.REBOOT"), tapAndConfirm(main, R.id.reboot_card));
        // A fresh launch per tap, since a successful action finishes the screen.
        assertEquals(Arrays.asList("svc power shutdown", "am start -a android.intent.action.ACTION_REQUEST_SHUTDOWN"), tapAndConfirm(launch(), R.id.poweroff_card));
        assertEquals(Arrays.asList("touch /cache/recovery/boot && reboot"), tapAndConfirm(launch(), R.id.recovery_card));
    }

    @Test
    public void bootloaderCardFollowsSamsungAndAltDownload() {
        System.setProperty("su.granted", "true");
        QuickRebootProMain main = launch();
        assertEquals("Reboot to Bootloader", ((TextView) main.findViewById(R.id.bl_card_title)).getText().toString());
        List<String> bootloader = Arrays.asList("reboot bootloader", "/system/bin/reboot bootloader", "toolbox reboot bootloader");
        assertEquals(bootloader, tapAndConfirm(main, R.id.bootloader_card));

        // pref_sec_override alone changes only the title and description; the commands stay those
        // for bootloader.
        prefs.edit().putBoolean("pref_sec_override", true).commit();
        main = launch();
        assertEquals("Reboot to Download mode", ((TextView) main.findViewById(R.id.bl_card_title)).getText().toString());
        assertEquals(app.getString(R.string.reboot_download_card_desc), ((TextView) main.findViewById(R.id.bl_card_desc)).getText().toString());
        assertEquals(bootloader, tapAndConfirm(main, R.id.bootloader_card));

        // The download commands are used only once pref_use_alt_download is set as well.
        prefs.edit().putBoolean("pref_use_alt_download", true).commit();
        assertEquals(Arrays.asList("reboot download", "/system/bin/reboot download", "toolbox reboot download"), tapAndConfirm(launch(), R.id.bootloader_card));
    }

    @Test
    public void confirmationFollowsTheConfirmList() {
        System.setProperty("su.granted", "true");
        // With only "shortcut" in the confirm list, card taps on this screen skip the dialog and
        // the action runs straight from the click.
        prefs.edit().putString("confirm_action_list", "shortcut").putBoolean("pref_show_dialog", false).commit();
        QuickRebootProMain main = launch();
        main.findViewById(R.id.restart_systemui_card).performClick();
        Screen.runTasks(background);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // get(0) is the first su command of this test; startsWith is used because the command goes
        // on past the process name.
        assertTrue(Screen.log("Shell.SU").get(0).startsWith("killall com.android.systemui"));

        main = launch();
        main.findViewById(R.id.screen_off_card).performClick();
        // The screen-off card also runs without a dialog, and it leaves lastAction as the
        // "systemui" stored by the tap before.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("systemui", prefs.getString("lastAction", null));
    }

    @Test
    public void changelogShowsOnceOnAnUpgrade() {
        // 60 is below the installed 66, so this launch shows the changelog. It stores 66 at once,
        // before the dialog is dismissed.
        prefs.edit().putInt("lastVersionCode", 60).commit();
        launch();
        Dialog changelog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Screen.text(changelog).contains(app.getString(R.string.changelog)));
        assertEquals(66, prefs.getInt("lastVersionCode", 0));
        ((AlertDialog) changelog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal posted by the button click take effect.
        Screen.idle();
        assertFalse(changelog.isShowing());

        // Reset so the second launch is judged on its own. lastVersionCode is now 66, so no dialog
        // appears.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void promoShowsOnTheThirdLaunchOnceAndLogsTheButton() {
        // Starting from a count of 2, this launch is the third and shows the promo.
        prefs.edit().putInt("appExecutions", 2).commit();
        QuickRebootProMain main = launch();
        Screen.latestDialog().findViewById(R.id.promo_confirm_button).performClick();
        // The confirm button logs pressed_btn=play under the analytics tag, opens the promo URL
        // and sets fr_promo_shown.
        assertEquals("fr_promo_dialog pressed_btn=play", Screen.log("FirebaseAnalytics").get(0));
        assertEquals(app.getString(R.string.promo_url), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("fr_promo_shown", false));

        // Once fr_promo_shown is true, a later count does not bring the promo back.
        prefs.edit().putInt("appExecutions", 4).commit();
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing fr_promo_shown at the same count shows it again, so the flag is what blocks
        // repeats. The skip button logs "skip" and closes the dialog.
        prefs.edit().putInt("appExecutions", 4).putBoolean("fr_promo_shown", false).commit();
        launch();
        Dialog promo = Screen.latestDialog();
        promo.findViewById(R.id.promo_cancel_button).performClick();
        assertEquals("fr_promo_dialog pressed_btn=skip", Screen.log("FirebaseAnalytics").get(1));
        assertFalse(promo.isShowing());
    }

    @Test
    public void menuOpensSettingsSharesEmailsAndLinks() {
        QuickRebootProMain main = launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(MainSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_share);
        // Share and e-mail are wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_text) + app.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.action_email);
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The body carries execution count 1 for this launch, "unavail" because no lastAction is
        // stored, and su availability.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Execution times: 1\nLast action: unavail"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Superuser available: false"));
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, and
        // the app answers with the no-clients toast. It is switched off again for the rest of the
        // test.
        shadowOf(app).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_email);
        assertEquals(app.getString(R.string.email_noclients), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        shadowOf(main).clickMenuItem(R.id.action_links);
        Dialog links = Screen.latestDialog();
        links.findViewById(R.id.links_third_button).performClick();
        assertEquals("https://forum.example/thread", shadowOf(main).getNextStartedActivity().getDataString());

        // With no active network, the links item shows a toast instead of the dialog.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.action_links);
        assertEquals(app.getString(R.string.no_threads_links), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installReferrerIsLoggedOnceOnTheNextStart() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=forum");
        app.sendBroadcast(referrer);
        // Idling delivers the broadcast to the package's receiver before the launches.
        Screen.idle();
        launch();
        // A second launch checks that the event is logged once in total, not once per start.
        launch();
        assertEquals(Arrays.asList("install_referrer_event referrer=utm_source=forum"), Screen.log("FirebaseAnalytics"));
    }

    @Test
    public void lightThemeUsesTheLightTitleAndLinksLayout() {
        // lastVersionCode 60 brings up the changelog, so its themed background can be checked.
        prefs.edit().putString("pref_app_theme", "appLight").putInt("lastVersionCode", 60).commit();
        QuickRebootProMain main = launch();
        assertEquals(R.style.appLight, (int) shadowOf(main).callGetThemeResId());
        View changelog = Screen.latestDialog().findViewById(android.R.id.custom);
        // The first child of the changelog's custom area must carry this solid color; the cast
        // fails if its background is not a ColorDrawable.
        assertEquals(0xFFFAFAFA, ((ColorDrawable) ((ViewGroup) changelog).getChildAt(0).getBackground()).getColor());
        ImageView title = main.findViewById(R.id.qrpTitleImg);
        assertEquals(R.drawable.app_title_light, shadowOf(title.getDrawable()).getCreatedFromResId());
        shadowOf(main).clickMenuItem(R.id.action_links);
        // Two getParent steps climb from a button to the container whose background the links
        // dialog colors the same way.
        View links = (View) Screen.latestDialog().findViewById(R.id.links_first_button).getParent().getParent();
        assertEquals(0xFFFAFAFA, ((ColorDrawable) links.getBackground()).getColor());
    }
}
