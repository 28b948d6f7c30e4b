/*
 * Main preference screen that saves settings and decides which changes restart the app. Link
 * entries open LinkViewer with a page number. The card entry opens CardSettings for a result and
 * restarts on return if that screen flagged a change. Unlisted preference keys trigger restartApp
 * at once. Unchecking the ad option opens a dialog that either disables ads directly or shows a
 * preloaded interstitial, whose close listener restarts the app.
 */
package com.velnemex.quickrebootpro.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.velnemex.quickrebootpro.R;
import com.velnemex.quickrebootpro.utilities.AppSettings;
import com.velnemex.quickrebootpro.utilities.LinkViewer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressWarnings("ALL")
public class MainSettings extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Only the disable-ads dialog sets this to false. After that, checking pref_show_ad again no
     * longer restarts the app in this activity instance.
     */
    private boolean adsAllowed = true;
    private AppSettings mHelper;
    private InterstitialAd interstitialAd;
    private Preference changelogPref;
    private Preference contributorsPref;
    private Preference legalInfoPref;
    private CheckBoxPreference showAdPref;
    private Preference osLicensesPref;
    private Preference cardSettingsPref;

    /**
     * Starts the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP. If that activity is already
     * in the task, everything above it, this screen included, is closed and it comes back to the
     * front.
     */
    private void restartApp() {
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                        getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    /**
     * For 0, 1 or 2, pageID is passed through as the pageType extra; any other value opens
     * LinkViewer with no pageType extra.
     */
    private void openLinkPage(int pageID) {
        Intent browseLinks = new Intent(this, LinkViewer.class);
        switch (pageID) {
            case 0:
                browseLinks.putExtra("pageType", 0);
                break;
            case 1:
                browseLinks.putExtra("pageType", 1);
                break;
            case 2:
                browseLinks.putExtra("pageType", 2);
                break;
            default:
                // DO NOTHING
        }
        startActivity(browseLinks);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used when CardSettings is opened. The flag is cleared before
        // restarting so a later return does not restart again.
        if (requestCode == 100) {
            if (CardSettings.settingsChanged) {
                CardSettings.settingsChanged = false;
                restartApp();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Initiate helper
        mHelper = new AppSettings(this);

        // Theme
        if (mHelper.getAppTheme().equals("appLight"))
            setTheme(R.style.SettingsThemeLight);

        // The theme is set before super.onCreate so the light style applies to the inflated
        // screen.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_main);

        SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();
        sharedPref.registerOnSharedPreferenceChangeListener(MainSettings.this);

        // Set up the interstitial ad; its listener restarts the app
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Loading starts as soon as the screen opens, so the ad may be ready by the time the
        // dialog's neutral button asks for it.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                restartApp();
            }
        });

        // Couple prefs
        Preference prefVersion = findPreference("app_version");
        // The PM shutdown option is greyed out whenever the bootloader card is hidden; its stored
        // value is not changed here.
        if (!mHelper.isBlCardVisible())
            findPreference("pref_pm_shutdown").setEnabled(false);

        CheckBoxPreference prefAltDl = (CheckBoxPreference) findPreference("pref_use_alt_download");
        CheckBoxPreference prefSecOverride = (CheckBoxPreference) findPreference("pref_sec_override");

        showAdPref = (CheckBoxPreference) findPreference("pref_show_ad");
        changelogPref = findPreference("show_changelog");
        contributorsPref = findPreference("pref_contributors");
        legalInfoPref = findPreference("pref_legal_info");
        osLicensesPref = findPreference("pref_os_licenses");
        cardSettingsPref = findPreference("show_card_settings");

        // Is Samsung? Set pref
        if (!mHelper.isSamsungDevice()) {
            // Both options apply only where the helper's device check matches; elsewhere they stay
            // listed but disabled.
            prefAltDl.setEnabled(false);
            prefSecOverride.setEnabled(false);
        }

        // One listener serves all five entries; onPreferenceClick tells them apart by object
        // identity.
        changelogPref.setOnPreferenceClickListener(this);
        contributorsPref.setOnPreferenceClickListener(this);
        legalInfoPref.setOnPreferenceClickListener(this);
        osLicensesPref.setOnPreferenceClickListener(this);
        cardSettingsPref.setOnPreferenceClickListener(this);

        // Add app version
        prefVersion.setSummary(String.format(getString(R.string.pref_version),
                "2.0"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is detached while paused, so changes are handled only while this screen is
        // in front; onResume reattaches it.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every branch returns false, which leaves the preference's own click handling to run as
        // well.
        if (preference == changelogPref) {
            mHelper.applyUpgrades();
            return false;
        } else if (preference == legalInfoPref) {
            openLinkPage(0);
            return false;
        } else if (preference == osLicensesPref) {
            openLinkPage(1);
            return false;
        } else if (preference == contributorsPref) {
            openLinkPage(2);
            return false;
        } else if (preference == cardSettingsPref) {
            // Opened for a result so onActivityResult can check CardSettings.settingsChanged when
            // the user comes back.
            startActivityForResult(new Intent(MainSettings.this, CardSettings.class), 100);
            return false;
        } else return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Changing any pref other than these triggers a restart
        boolean restart = false;
        // Listed keys are only saved; any other key restarts the app at once. For example,
        // toggling pref_pm_reboot changes nothing on screen, while an unlisted key relaunches.
        if (!(key.equals("pref_pm_reboot") ||
                key.equals("pref_pm_shutdown") ||
                key.equals("pref_use_alt_download") ||
                key.equals("pref_show_dialog") ||
                key.equals("confirm_action_list") ||
                key.equals("pref_recovery_behavior") ||
                key.equals("pref_show_ad") ||
                key.equals("pref_widget_theme")))
            restart = true;
        if (restart)
            restartApp();
        else if (key.equals("pref_show_ad")) {
            // pref_show_ad is in the list, so it arrives here. If it is checked while adsAllowed
            // is still true, the app restarts. If it is checked after the dialog set adsAllowed to
            // false, nothing happens.
            if (showAdPref.isChecked() && adsAllowed)
                restartApp();
            else {
                // Unchecking does not settle the choice by itself. The dialog either disables ads
                // directly or after an interstitial, and dismissing it with neither button leaves
                // the box unchecked without a restart.
                if (!showAdPref.isChecked()) {
                    // Confirm dialog to disable ads
                    AlertDialog disableAdDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_disable_ads_title)
                            .setMessage(R.string.dialog_disable_ads_text)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                // Disable
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The check box and the default shared preferences are both
                                    // set to false, so the choice is stored. adsAllowed false
                                    // stops a later re-check from restarting.
                                    adsAllowed = false;
                                    showAdPref.setChecked(false);
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .edit()
                                            .putBoolean("pref_show_ad", false)
                                            .apply();
                                    adsAllowed = false;
                                    dialog.dismiss();
                                    Bundle params = new Bundle();
                                    params.putString("ads_disabled", "false");
                                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("custom_ads_event", params);
                                }
                            })
                            // Watch ad > disable
                            .setNeutralButton(R.string.button_disable_ads_alt, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The ad is shown only if it has loaded, and its onAdClosed
                                    // then calls restartApp. If it has not loaded, the dialog just
                                    // closes and no restart follows.
                                    if (interstitialAd.isLoaded())
                                        interstitialAd.show();
                                    // The ad listener restarts the app once the ad is done
                                    dialog.dismiss();
                                    // Both buttons log the same custom event, told apart only by
                                    // the ads_disabled string value.
                                    Bundle params = new Bundle();
                                    params.putString("ads_disabled", "true");
                                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("custom_ads_event", params);
                                }
                            })
                            .show();
                }
            }
        }

    }

}
