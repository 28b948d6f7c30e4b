/*
 * Launches the app from the manifest's launcher Intent twice and prints what each screen shows. On
 * fresh prefs the main screen hands over to IntroActivity. Once intro_shown, acceptedDisclaimer
 * and lastVersionCode are stored, the main screen shows its cards.
 */
package com.velnemex.quickrebootpro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.velnemex.quickrebootpro.activities.IntroActivity;
import com.velnemex.quickrebootpro.activities.QuickRebootProMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the Application, then the manifest's launcher. README's start
 * command runs this class and shows what it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Application has already started when the test runs, so the first line logged under
        // the OneSignal tag records the in-focus option the app chose.
        assertTrue(Screen.log("OneSignal").get(0).contains("inFocusDisplaying=Notification"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(QuickRebootProMain.class.getName(), launch.getComponent().getClassName());

        // A fresh install: the launcher hands over to the intro
        Activity main = Screen.start(launch);
        // The intro is not launched by Robolectric, so its Intent is taken from the queue and
        // started by hand.
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        String introText = Screen.text(Screen.start(intro));
        System.out.println("== Fresh install: the launcher opens the intro\n" + introText);
        assertTrue(introText.contains(app.getString(R.string.app_intro_welcome_title)));

        // After the intro and the disclaimer: the cards
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("intro_shown", true)
                .putBoolean("acceptedDisclaimer", true).putInt("lastVersionCode", 66).commit();
        // The same launch Intent now starts a new main screen, which reads the stored values and
        // shows the cards.
        String cards = Screen.text(Screen.start(launch));
        System.out.println("== After the disclaimer: the main screen\n" + cards);
        assertTrue(cards.contains(app.getString(R.string.safe_mode_options)));
        assertTrue(cards.contains("Reboot to " + app.getString(R.string.bootloader_mode)));
    }
}
