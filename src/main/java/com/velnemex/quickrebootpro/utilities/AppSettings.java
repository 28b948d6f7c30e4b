/*
 * Wraps the default SharedPreferences with typed getters and setters, each with a fixed key and
 * default value. It also provides static helpers that run shell commands. confirmAndRun decides
 * from the "confirm_action_list" preference whether to show a confirmation dialog, then starts a
 * RebootTask with this object's context. RebootTask and the click listeners read the public
 * context and prefs fields directly.
 */
package com.velnemex.quickrebootpro.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.velnemex.quickrebootpro.R;
import com.velnemex.quickrebootpro.dialogs.InfoDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class AppSettings
{
	/**
	 * This must be an Activity whenever a dialog is built or finishOnDismiss is set, because
	 * confirmAndRun casts it to Activity.
	 */
	public Context context;
	public SharedPreferences prefs;
	/**
	 * This is true only for objects built with the byte constructor. The marker value itself is
	 * never read.
	 */
	boolean finishOnDismiss;

	public AppSettings(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// Settings for an activity that is closed when the confirmation is cancelled
	public AppSettings(Context context, byte marker)
	{
		this.context = context;
		this.finishOnDismiss = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns the last line the command prints on stdout. For example, output "a\nb" gives "b". If
	 * nothing is printed or exec throws, it returns "notFound". If exec fails, reader stays null,
	 * so the NullPointerException catch covers the close call.
	 */
	public static String runCommand(String command)
	{
		BufferedReader reader = null;
		String commandReturnValue = "notFound";

		try
		{
			Process p = Runtime.getRuntime().exec(command);

			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line;

			while((line = reader.readLine()) != null)
				commandReturnValue = line;
		}
		catch(IOException e) { }
		finally
		{
			try
			{
				reader.close();
			}
			catch(IOException | NullPointerException e) { }
		}

		return commandReturnValue;
	}

	/**
	 * Starts the process without reading its output or waiting for it to finish. An IOException
	 * from exec is ignored.
	 */
	public static void runDetached(String command)
	{
		try
		{
			Runtime.getRuntime().exec(command);
		}
		catch(IOException e) { }
	}

	public final int getAppExecutions()
	{
		return prefs.getInt("appExecutions", 0);
	}

	/**
	 * The mode selects which word is searched for: 1 is "ui", 2 is "shortcut" and 3 is "widget".
	 * Any other mode keeps confirm true. The check is a substring match. For example, a list value
	 * "ui,widget" with mode 2 contains no "shortcut", so the action runs at once.
	 */
	public final void confirmAndRun(int mode, final String action, String confirmMessage, final String progressMessage)
	{
		String confirmActionList = prefs.getString("confirm_action_list", "always");
		boolean confirm = true;

		if(!"always".equals(confirmActionList))
		{
			switch(mode)
			{
				case 1:
					confirm = confirmActionList.contains("ui");

					break;

				case 2:
					confirm = confirmActionList.contains("shortcut");
					break;

				case 3:
					confirm = confirmActionList.contains("widget");
			}
		}

		if(confirm)
		{
			// The dialog cannot be cancelled, so only its two buttons close it. The positive
			// button passes the action as the task's single parameter.
			new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.confirm).setMessage(confirmMessage).setPositiveButton(R.string.reboot, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					new RebootTask().configure(context, shouldShowDialog(), progressMessage).execute(new String[] { action });
				}
			}).setNeutralButton(R.string.dial_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();

					// Cancelling closes the owning activity only for finishOnDismiss objects, so a
					// shortcut launch does not leave an empty activity on screen.
					if(finishOnDismiss)
					{
						if(!((Activity)context).isFinishing())
							((Activity)context).finish();
					}
				}
			}).create().show();
		}
		else
			new RebootTask().configure(context, shouldShowDialog(), progressMessage).execute(new String[] { action });
	}

	public final void setSamsungDevice(boolean samsung)
	{
		prefs.edit().putBoolean("isSamsungDevice", samsung).apply();
	}

	/**
	 * This is a read-then-write of the counter. apply() commits the new value asynchronously.
	 */
	public final void incrementAppExecutions()
	{
		int executions = prefs.getInt("appExecutions", 0);

		prefs.edit().putInt("appExecutions", executions + 1).apply();
	}

	public final void setLastAction(String lastAction)
	{
		prefs.edit().putString("lastAction", lastAction).apply();
	}

	public final boolean isNetworkAvailable()
	{
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();

		// A null active network, such as in airplane mode, counts as unavailable.
		return info != null && info.isConnected();
	}

	public final boolean isDisclaimerAccepted()
	{
		return prefs.getBoolean("acceptedDisclaimer", false);
	}

	public final boolean isAltDownloadEnabled()
	{
		return prefs.getBoolean("pref_use_alt_download", false);
	}

	public final String getAppTheme()
	{
		return prefs.getString("pref_app_theme", "appDark");
	}

	public final boolean isBlCardVisible()
	{
		return prefs.getBoolean("pref_show_bl_card", true);
	}

	public final boolean isFastCardVisible()
	{
		return prefs.getBoolean("pref_show_fast_card", true);
	}

	public final boolean isRecoveryCardVisible()
	{
		return prefs.getBoolean("pref_show_recovery_card", true);
	}

	public final boolean isSafeCardVisible()
	{
		return prefs.getBoolean("pref_show_safe_card", true);
	}

	public final boolean isPowerOffCardVisible()
	{
		return prefs.getBoolean("pref_show_poweroff_card", true);
	}

	public final boolean isLockCardVisible()
	{
		return prefs.getBoolean("pref_show_lock_card", true);
	}

	public final boolean isRestartSysuiVisible()
	{
		return prefs.getBoolean("pref_show_restart_sysui", true);
	}

	public final int getLastVersionCode()
	{
		return prefs.getInt("lastVersionCode", 0);
	}

	/**
	 * Defaults to true, so "reboot" shortcuts keep their action name unless the preference is
	 * turned off.
	 */
	public final boolean isPmRebootEnabled()
	{
		return prefs.getBoolean("pref_pm_reboot", true);
	}

	public final boolean isPmShutdownEnabled()
	{
		return prefs.getBoolean("pref_pm_shutdown", true);
	}

	public final String getRecoveryBehavior()
	{
		return prefs.getString("pref_recovery_behavior", "rec_normal");
	}

	public final boolean isSamsungDevice()
	{
		return prefs.getBoolean("isSamsungDevice", false);
	}

	public final boolean shouldShowDialog()
	{
		return prefs.getBoolean("pref_show_dialog", true);
	}

	/**
	 * Stores 66 as lastVersionCode before showing the info dialog, so later calls to
	 * getLastVersionCode return 66. Under the light theme, the dialog uses the light layout.
	 */
	public final void applyUpgrades()
	{
		prefs.edit().putInt("lastVersionCode", 66).apply();

		InfoDialog infoDialog;

		if(getAppTheme().equals("appLight"))
		{
			infoDialog = new InfoDialog();
			infoDialog.layoutId = R.layout.light_info;
		}
		else
			infoDialog = new InfoDialog();

		infoDialog.showDialog(context);
	}
}
