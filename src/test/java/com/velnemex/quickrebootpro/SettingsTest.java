/*
 * Tests the settings screens under Robolectric the way a user reaches them, from the main screen's
 * settings menu. Each test changes or clicks a preference and then checks what follows. A restart
 * shows as QuickRebootProMain being the next activity the settings screen starts. Dialogs, toasts,
 * the URL a WebView loaded and the lines logged under the FirebaseAnalytics tag show the other
 * effects. The app and the test share the default SharedPreferences, so whatever is written before
 * a screen starts is what that screen reads.
 */
package com.velnemex.quickrebootpro;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.velnemex.quickrebootpro.activities.QuickRebootProMain;
import com.velnemex.quickrebootpro.settings.CardSettings;
import com.velnemex.quickrebootpro.settings.MainSettings;
import com.velnemex.quickrebootpro.utilities.LinkViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same store the app's screens read through PreferenceManager. Robolectric gives
     * each test a fresh application, so values never carry over from one test to the next.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Opens Settings the way a user does: from the main screen's menu. */
    private MainSettings openSettings() {
        // These three values are stored first so the main screen stays and shows its cards. On
        // fresh prefs it hands over to IntroActivity instead, as StartTest checks.
        prefs.edit().putBoolean("intro_shown", true).putBoolean("acceptedDisclaimer", true).putInt("lastVersionCode", 66).commit();
        QuickRebootProMain main = Screen.start(QuickRebootProMain.class, new Intent(app, QuickRebootProMain.class));
        // Robolectric only records the Intent that the menu item starts, so the test takes it from
        // the queue and starts the settings screen by hand.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Screen.start(MainSettings.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * The key must name a preference that has an OnPreferenceClickListener, because the listener
     * is called directly; otherwise this throws a NullPointerException.
     */
    private static void click(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call reports only a start made
     * since the previous call, and null means nothing was started.
     */
    private static String restarted(PreferenceActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aChangedPreferenceRestartsTheAppUnlessItIsListed() {
        MainSettings settings = openSettings();
        assertEquals("version 2.0", settings.findPreference("app_version").getSummary().toString());
        assertFalse(settings.findPreference("pref_sec_override").isEnabled());
        ((CheckBoxPreference) settings.findPreference("pref_pm_reboot")).setChecked(false);
        // Unchecking pref_pm_reboot starts nothing, while the theme change below restarts the main
        // screen.
        assertNull(restarted(settings));
        ((ListPreference) settings.findPreference("pref_app_theme")).setValue("appLight");
        assertEquals(QuickRebootProMain.class.getName(), restarted(settings));

        // A newly started MainSettings reads the stored value "appLight" and takes
        // SettingsThemeLight.
        settings = Screen.start(MainSettings.class, new Intent(app, MainSettings.class));
        assertEquals(R.style.SettingsThemeLight, (int) shadowOf(settings).callGetThemeResId());
    }

    @Test
    public void turningAdsOffAsksFirst() {
        MainSettings settings = openSettings();
        CheckBoxPreference showAd = (CheckBoxPreference) settings.findPreference("pref_show_ad");
        showAd.setChecked(false);
        // Unchecking the box asks first: nothing restarts, and a dialog shows the disable-ads
        // text.
        assertNull(restarted(settings));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_disable_ads_text), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screen.idle();
        assertEquals("custom_ads_event ads_disabled=true", Screen.log("FirebaseAnalytics").get(0));
        // The neutral button logs ads_disabled=true, yet the screen still restarts nothing.
        assertNull(restarted(settings));

        showAd.setChecked(true);
        // Checking the box again restarts the main screen at once, with no dialog.
        assertEquals(QuickRebootProMain.class.getName(), restarted(settings));
        showAd.setChecked(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle();
        // After the positive button the preference stays false; the getBoolean default of true
        // would show if the key were missing. The event at index 1 is ads_disabled=false, so no
        // other event was logged in between.
        assertFalse(prefs.getBoolean("pref_show_ad", true));
        assertEquals("custom_ads_event ads_disabled=false", Screen.log("FirebaseAnalytics").get(1));
    }

    @Test
    public void changelogAndLinkPages() {
        MainSettings settings = openSettings();
        click(settings, "show_changelog");
        assertTrue(Screen.text(ShadowAlertDialog.getLatestAlertDialog()).contains(app.getString(R.string.changelog)));

        String[] keys = {"pref_legal_info", "pref_os_licenses", "pref_contributors"};
        String[] urls = {"https://www.app-developer.example/privacy.html", "file:///android_res/raw/license.html", "file:///android_res/raw/contributors.html"};
        int[] titles = {R.string.pp, R.string.license, R.string.developers};
        for (int page = 0; page < 3; page++) {
            click(settings, keys[page]);
            LinkViewer viewer = Screen.start(LinkViewer.class, shadowOf(settings).getNextStartedActivity());
            assertEquals(app.getString(titles[page]), viewer.getTitle().toString());
            assertEquals(urls[page], shadowOf((WebView) viewer.findViewById(R.id.link_view)).getLastLoadedUrl());
        }

        // With no active network, LinkViewer toasts no_network and finishes instead of staying
        // open.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(settings, "pref_legal_info");
        LinkViewer viewer = Screen.start(LinkViewer.class, shadowOf(settings).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void cardSettingsChangeRestartsOnReturn() {
        prefs.edit().putBoolean("pref_sec_override", true).commit();
        MainSettings settings = openSettings();
        click(settings, "show_card_settings");
        Intent open = shadowOf(settings).getNextStartedActivity();
        CardSettings cards = Screen.start(CardSettings.class, open);
        assertEquals("Download mode card", cards.findPreference("pref_show_bl_card").getTitle().toString());
        assertEquals("Show the Recovery card on the main screen", cards.findPreference("pref_show_recovery_card").getSummary().toString());
        ((CheckBoxPreference) cards.findPreference("pref_show_recovery_card")).setChecked(false);

        // receiveResult matches the result to its request through the same Intent, open, so
        // MainSettings must have started CardSettings for a result. Even RESULT_CANCELED with no
        // data makes it restart the main screen.
        shadowOf(settings).receiveResult(open, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(QuickRebootProMain.class.getName(), restarted(settings));
        QuickRebootProMain main = Screen.start(QuickRebootProMain.class, new Intent(app, QuickRebootProMain.class));
        // The restarted main screen reads pref_show_recovery_card=false and hides the recovery
        // card with GONE.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.recovery_card).getVisibility());
    }
}
