/*
 * Shows a three-slide first-run introduction, then hands over to the main screen. onCreate builds
 * the slides with fade and color transitions. The done and skip callbacks both call finishIntro.
 * finishIntro writes "intro_shown" to the app preferences before starting the main activity and
 * closing itself, so the main screen's first-run check does not send the user back here.
 */
package com.velnemex.quickrebootpro.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnemex.quickrebootpro.R;
import com.velnemex.quickrebootpro.utilities.AppSettings;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro2 {

    /**
     * Slide background colors, indexed 0 to 2 in the order onCreate adds the slides;
     * Color.parseColor turns each hex string into an int color.
     */
    private String[] slideColors = {"#3b78f7", "#ef6c00", "#0d904f"};

    private void finishIntro() {
        //Mark that the IntroActivity has been completed
        new AppSettings(this).prefs.edit().putBoolean("intro_shown", true).apply();
        //Start main activity
        startActivity(new Intent(this, QuickRebootProMain.class));
        // Finishing removes the intro from the back stack, so pressing Back on the main screen
        // does not return to the slides.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFadeAnimation();
        addSlide(AppIntroFragment.newInstance(getString(R.string.app_intro_welcome_title),
                getString(R.string.app_intro_welcome_desc), R.drawable.ic_splash_full,
                Color.parseColor(slideColors[0])));

        addSlide(AppIntroFragment.newInstance(getString(R.string.app_intro_tips_title),
                getString(R.string.app_intro_tips_desc), R.drawable.ic_splash_tools,
                Color.parseColor(slideColors[1])));

        addSlide(AppIntroFragment.newInstance(getString(R.string.app_intro_third_title),
                getString(R.string.app_intro_third_desc), R.drawable.ic_splash_fastboot,
                Color.parseColor(slideColors[2])));

        setColorTransitionsEnabled(true);
        // With the skip button hidden, Done on the last slide is the visible way to reach
        // finishIntro.
        showSkipButton(false);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finishIntro();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finishIntro();
    }
}
