/*
 * Preference screen for choosing which action cards appear, which records any change in the static
 * settingsChanged flag. onCreate applies the theme, inflates the XML screen, looks up the seven
 * check boxes by key, and builds their titles and summaries from format strings. The change
 * listener only sets the flag and is attached only while the screen is in front. MainSettings
 * reads and clears the flag after this activity returns.
 */
package com.velnemex.quickrebootpro.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.velnemex.quickrebootpro.R;
import com.velnemex.quickrebootpro.utilities.AppSettings;

@SuppressWarnings("ALL")
public class CardSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private AppSettings mHelper;
    // Set when any card preference changes; read by MainSettings
    public static boolean settingsChanged = false;
    private CheckBoxPreference blCard;
    private CheckBoxPreference fastCard;
    private CheckBoxPreference poweroffCard;
    private CheckBoxPreference recoveryCard;
    private CheckBoxPreference safeCard;
    private CheckBoxPreference lockCard;
    private CheckBoxPreference sysuiCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Initiate helper
		mHelper = new AppSettings(this);

		// Theme
        if (mHelper.getAppTheme().equals("appLight"))
            setTheme(R.style.SettingsThemeLight);

		// The theme is chosen before super.onCreate so the light style is in place when the screen
		// is inflated.
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_show_card);

        SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        // Each key must exist in preferences_show_card as a CheckBoxPreference; otherwise the cast
        // or the setTitle calls below fail.
        blCard = (CheckBoxPreference) findPreference("pref_show_bl_card");
        fastCard = (CheckBoxPreference) findPreference("pref_show_fast_card");
        poweroffCard = (CheckBoxPreference) findPreference("pref_show_poweroff_card");
        recoveryCard = (CheckBoxPreference) findPreference("pref_show_recovery_card");
        safeCard = (CheckBoxPreference) findPreference("pref_show_safe_card");
        lockCard = (CheckBoxPreference) findPreference("pref_show_lock_card");
        sysuiCard = (CheckBoxPreference) findPreference("pref_show_restart_sysui");

        // When the helper's device check matches, the bootloader card is presented as the download
        // card with its own icon, title and summary. Otherwise only its title is set, and its
        // summary comes from the XML.
        if(mHelper.isSamsungDevice()) {
            blCard.setIcon(R.drawable.ic_card_download);
            blCard.setTitle(String.format(getString(R.string.pref_card_title), getString(R.string.card_desc_download)));
            blCard.setSummary(getString(R.string.pref_bl_card_summary));
        }
        else blCard.setTitle(String.format(getString(R.string.pref_card_title), getString(R.string.card_desc_bootloader)));

        // pref_card_title takes one string argument, the card description; for example, the fast
        // card's title is that format with card_desc_fast inserted.
        fastCard.setTitle(String.format(getString(R.string.pref_card_title), getString(R.string.card_desc_fast)));
        poweroffCard.setTitle(String.format(getString(R.string.pref_card_title), getString(R.string.card_desc_poweroff)));
        recoveryCard.setTitle(String.format(getString(R.string.pref_card_title), getString(R.string.card_desc_recovery)));
        safeCard.setTitle(String.format(getString(R.string.pref_card_title), getString(R.string.card_desc_safe_mode)));
        lockCard.setTitle(String.format(getString(R.string.pref_card_title), getString(R.string.card_desc_screen_lock)));
        sysuiCard.setTitle(String.format(getString(R.string.pref_card_title), getString(R.string.card_desc_restart_systemui)));

        // Summaries use pref_card_config the same way. The bootloader card gets none of these.
        fastCard.setSummary(String.format(getString(R.string.pref_card_config), getString(R.string.card_desc_fast)));
        poweroffCard.setSummary(String.format(getString(R.string.pref_card_config), getString(R.string.card_desc_poweroff)));
        recoveryCard.setSummary(String.format(getString(R.string.pref_card_config), getString(R.string.card_desc_recovery)));
        safeCard.setSummary(String.format(getString(R.string.pref_card_config), getString(R.string.card_desc_safe_mode)));
        lockCard.setSummary(String.format(getString(R.string.pref_card_config), getString(R.string.card_desc_screen_lock)));
        sysuiCard.setSummary(String.format(getString(R.string.pref_card_config), getString(R.string.card_desc_restart_systemui)));

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the listener is detached, so changes made between onPause and onResume do
        // not set the flag.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches after each pause; onCreate has already registered once before the first
        // resume.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any key counts and the value is not compared, so switching a box off and back on still
        // marks the settings as changed.
        settingsChanged = true;
    }

}
