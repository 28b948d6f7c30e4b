/*
 * Lets the user pick an action and install a launcher shortcut that starts ShortcutActivity with
 * that action. Picking a list entry fills shortcutAction, shortcutConfirm, shortcutMessage,
 * shortcutName and iconResource, updates the list preference, and only then attaches the install
 * click handler. As a result, the install preference does nothing until an action has been chosen.
 * If the disclaimer has not been accepted, the main activity is started instead and no listeners
 * are attached.
 */
package com.velnemex.quickrebootpro.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.velnemex.quickrebootpro.R;
import com.velnemex.quickrebootpro.activities.QuickRebootProMain;
import com.velnemex.quickrebootpro.utilities.AppSettings;

public class ShortcutInstaller extends PreferenceActivity
{
	private Context appContext;
	private AppSettings settings;

	/**
	 * True only when the locale string is exactly "it_IT" or "it". Other variants, such as
	 * "it_CH", give false.
	 */
	private boolean italianLocale;
	private boolean samsungDevice;

	private Bundle shortcutExtras;

	/**
	 * Used as the icon for safe_mode. It is swapped for the light variant under the light theme.
	 */
	private int defaultIcon = R.drawable.icon_settings;
	private int iconResource;

	private Preference installPref;
	private ListPreference actionPref;
	private CheckBoxPreference showTextPref;

	/**
	 * Defaults to dl_message. It is reset on every choice, so the pwroff and systemui texts do not
	 * carry over to later choices.
	 */
	private String shortcutMessage;
	private String shortcutAction;
	/**
	 * The screen_lock case does not set this field. It keeps whatever the previous choice stored,
	 * or null if screen_lock is the first choice; ShortcutActivity does not read it for
	 * screen_lock.
	 */
	private String shortcutConfirm;
	private String shortcutName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		appContext = getApplicationContext();
		italianLocale = appContext.getResources().getConfiguration().locale.toString().equals("it_IT") || appContext.getResources().getConfiguration().locale.toString().equals("it");
		settings = new AppSettings(appContext);

		// The theme is applied before super.onCreate, and the default icon is switched to match
		// it.
		if(settings.getAppTheme().equals("appLight"))
		{
			setTheme(R.style.ShortcutInstallerTheme);

			defaultIcon = R.drawable.icon_settings_lt;
		}

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.shortcut_installer);

		actionPref = (ListPreference)findPreference("shortcut_action");
		showTextPref = (CheckBoxPreference)findPreference("shortcut_show_text");
		installPref = findPreference("shortcut_install");

		shortcutMessage = getString(R.string.dl_message);
		samsungDevice = settings.isSamsungDevice();

		if(!settings.isDisclaimerAccepted())
		{
			Intent intent = new Intent(appContext, QuickRebootProMain.class);

			// Starting an activity from the application context rather than an activity context
			// requires FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			appContext.startActivity(intent);
		}
		else
		{
			if(samsungDevice)
			{
				// ListPreference pairs entries with entry values by index, so this order must
				// match the values list. Only the displayed labels are replaced.
				actionPref.setEntries(new CharSequence[] {
					getString(R.string.adv_reboot_option_normal),
					getString(R.string.adv_reboot_option_fast),
					getString(R.string.adv_reboot_option_recovery),
					getString(R.string.adv_reboot_option_safe),
					getString(R.string.adv_reboot_option_download),
					getString(R.string.adv_reboot_option_poweroff),
					getString(R.string.adv_reboot_option_systemui)
				});
			}

			actionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					shortcutMessage = getString(R.string.dl_message);

					// There is no default case. An unknown value leaves every field as the
					// previous choice set it.
					switch(newValue.toString())
					{
						case "reboot":
							shortcutAction = "reboot";
							// The confirmation text is built from the lowercased option label. For
							// example, picking "fast" formats adv_reboot_confirm with the
							// lowercased adv_reboot_option_fast.
							shortcutConfirm = String.format(getString(R.string.adv_reboot_confirm), getString(R.string.adv_reboot_option_normal).toLowerCase());
							iconResource = R.drawable.icon_normal;
							shortcutName = getString(R.string.adv_reboot_option_normal);

							break;

						case "fast":
							shortcutAction = "fast";
							shortcutConfirm = String.format(getString(R.string.adv_reboot_confirm), getString(R.string.adv_reboot_option_fast).toLowerCase());
							iconResource = R.drawable.icon_fast;
							shortcutName = getString(R.string.adv_reboot_option_fast);

							break;

						case "recovery":
							shortcutAction = "recovery";
							shortcutConfirm = String.format(getString(R.string.adv_reboot_confirm_alt), getString(R.string.adv_reboot_option_recovery).toLowerCase());
							iconResource = R.drawable.icon_recovery;
							shortcutName = getString(R.string.adv_reboot_option_recovery);

							break;

						case "safe_mode":
							shortcutAction = "safe_mode";
							shortcutConfirm = String.format(getString(R.string.adv_reboot_confirm_alt), getString(R.string.adv_reboot_option_safe).toLowerCase());
							iconResource = defaultIcon;
							shortcutName = getString(R.string.adv_reboot_option_safe);

							if(italianLocale)
								shortcutName = "Provvisoria";

							break;

						// On a samsungDevice, "bl" is shown with the download label and icon, and
						// it becomes "dl" only when the alternate-download preference is on.
						// Otherwise RebootTask runs the bootloader commands for "bl".
						case "bl":
							String actionDisplay;

							shortcutAction = "bl";

							if(samsungDevice)
							{
								actionDisplay = getString(R.string.adv_reboot_option_download);
								iconResource = R.drawable.icon_download;
								shortcutName = getString(R.string.adv_reboot_option_download);

								if(italianLocale)
									shortcutName = "Download";

								if(settings.isAltDownloadEnabled())
									shortcutAction = "dl";
							}
							else
							{
								actionDisplay = getString(R.string.adv_reboot_option_fastboot);
								iconResource = R.drawable.icon_fastboot;
								shortcutName = getString(R.string.adv_reboot_option_fastboot);

								if(italianLocale)
									shortcutName = "Fastboot";
							}

							// The confirmation uses the localized label, not the Italian name
							// override.
							shortcutConfirm = String.format(getString(R.string.adv_reboot_confirm_alt), actionDisplay.toLowerCase());

							break;

						case "pwroff":
							shortcutAction = "pwroff";
							shortcutConfirm = getString(R.string.pwroff_confirm);
							iconResource = R.drawable.icon_poweroff;
							shortcutMessage = getString(R.string.pwroff_message);
							shortcutName = getString(R.string.adv_reboot_option_poweroff);

							break;

						case "systemui":
							shortcutAction = "systemui";
							shortcutConfirm = getString(R.string.systemui_confirm);
							iconResource = R.drawable.icon_ui;
							shortcutMessage = getString(R.string.systemui_message);
							shortcutName = getString(R.string.adv_reboot_option_systemui);

							break;

						// No confirmation or message is set here, because ShortcutActivity runs
						// screen_lock without a dialog.
						case "screen_lock":
							shortcutAction = "screen_lock";
							iconResource = R.drawable.icon_lock;
							shortcutName = getString(R.string.screen_lock_action);
					}

					actionPref.setTitle(shortcutName);
					// setValue stores the choice. The listener then returns false so that the
					// framework does not store newValue a second time.
					actionPref.setValue(newValue.toString());
					actionPref.setIcon(getResources().getDrawable(iconResource));

					// The listener is replaced on every change. Its body reads the fields at click
					// time, so the most recent choice is always the one installed.
					installPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
					{
						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							shortcutExtras = new Bundle();

							shortcutExtras.putString("action", shortcutAction);
							shortcutExtras.putString("confirm", shortcutConfirm);
							shortcutExtras.putString("message", shortcutMessage);

							Intent intent = new Intent(appContext, ShortcutActivity.class);

							// NEW_TASK is required because the launcher starts the shortcut from
							// outside any task of this app. CLEAR_TOP reuses the task's stack, so
							// an existing ShortcutActivity instance is brought forward instead of
							// stacking a new one.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtras(shortcutExtras);

							Intent i = new Intent();

							// Opened for a result, the launcher adds the returned shortcut; opened
							// directly, the launcher's install broadcast adds it.
							if(getCallingActivity() == null)
								i.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

							i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

							// The shortcut label is added only when "show text" is checked.
							// Otherwise the launcher receives no name extra.
							if(showTextPref.isChecked())
								i.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

							// The icon is passed as a package-plus-resource reference resolved
							// against this app, not as a bitmap.
							i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(appContext, iconResource));

							// The broadcast is sent in both cases. setResult additionally returns
							// the same intent to a caller that started this activity for a result.
							appContext.sendBroadcast(i);

							setResult(RESULT_OK, i);

							finish();

							// Returning false lets the click go on to any default handling; the
							// activity is already finishing at this point.
							return false;
						}
					});

					return false;
				}
			});
		}
	}
}
