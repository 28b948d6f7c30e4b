/*
 * An AsyncTask that performs one power action through a root shell. configure must be called
 * before execute. onPreExecute may show a progress dialog; doInBackground checks for su and maps
 * the action string to a command list. onPostExecute closes the dialog, then either finishes the
 * calling activity, shows an error dialog or shows a toast. fromWidget is set directly by callers,
 * never by configure.
 */
package com.velnemex.quickrebootpro.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velnemex.quickrebootpro.R;

import eu.chainfire.libsuperuser.Shell;

public final class RebootTask extends AsyncTask
{
	public Context context;
	public String progressMessage;

	private ProgressDialog progressDialog;

	public boolean showProgress;
	public boolean fromWidget;

	private boolean rootAvailable;

	/**
	 * Each list holds alternative forms of the same operation. Shell.SU.run runs them in order in
	 * one su session, so a later form runs only if the earlier ones did not already take effect.
	 */
	private static final String[] shutdownCommands =
		{
			"svc power shutdown",
			"am start -a android.intent.action.ACTION_REQUEST_SHUTDOWN"
		};

	private static final String[] powerOffCommands =
		{
			"reboot -p",
			"/system/bin/reboot -p",
			"toolbox reboot -p"
		};

	private static final String[] plainRebootCommands =
		{
			"reboot",
			"/system/bin/reboot",
			"toolbox reboot"
		};

	private static final String[] recoveryCommands =
		{
			"reboot recovery",
			"/system/bin/reboot recovery",
			"toolbox reboot recovery"
		};

	private static final String[] systemRebootCommands =
		{
			"svc power reboot",
			"am start -a android.intent.action.REBOOT"
		};

	private static final String[] downloadCommands =
		{
			"reboot download",
			"/system/bin/reboot download",
			"toolbox reboot download"
		};

	private static final String[] bootloaderCommands =
		{
			"reboot bootloader",
			"/system/bin/reboot bootloader",
			"toolbox reboot bootloader"
		};

	public final RebootTask configure(Context context, boolean showProgress, String progressMessage)
	{
		this.context = context;
		this.progressMessage = progressMessage;
		this.showProgress = showProgress;

		return this;
	}

	@Override
	protected final Object doInBackground(Object[] parameters)
	{
		// execute(new String[] { action }) passes that array directly as the varargs array, so
		// this cast succeeds. Only the first element is read.
		String[] actions = (String[])parameters;

		// The su check blocks, which is why it runs here in the background. Its result is kept for
		// onPostExecute.
		rootAvailable = Shell.SU.available();

		if(rootAvailable)
		{
			// There is no default case. An unknown action runs nothing but is still treated as
			// success when root is available.
			switch(actions[0])
			{
				case "bl":
					Shell.SU.run(bootloaderCommands);

					break;

				case "fast":
					Shell.SU.run("setprop ctl.restart zygote");

					break;

				case "recovery":
					// With "rec_fish", a boot marker is created and then a plain reboot runs.
					// Every other recovery setting uses the recovery command list.
					if(new AppSettings(context).getRecoveryBehavior().equals("rec_fish"))
						Shell.SU.run("touch /cache/recovery/boot && reboot");
					else
						Shell.SU.run(recoveryCommands);

					break;

				case "reboot":
					Shell.SU.run(plainRebootCommands);

					break;

				case "int_pwroff":
					Shell.SU.run(shutdownCommands);

					break;

				case "int_reboot":
					Shell.SU.run(systemRebootCommands);

					break;

				case "dl":
					Shell.SU.run(downloadCommands);

					break;

				case "pwroff":
					Shell.SU.run(powerOffCommands);

					break;

				case "systemui":
					Shell.SU.run("killall com.android.systemui || service call activity 42 s16 com.android.systemui && am startservice -n com.android.systemui/.SystemUIService");

					break;

				case "safe_mode":
					Shell.SU.run("setprop persist.sys.safemode 1 && setprop ctl.restart zygote");

					break;

				case "screen_lock":
					Shell.SU.run("input keyevent KEYCODE_POWER");
			}
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// The isShowing check and the IllegalArgumentException catch cover a dialog whose window
		// has already gone.
		if(progressDialog != null && progressDialog.isShowing())
		{
			try
			{
				progressDialog.dismiss();
			}
			catch(IllegalArgumentException e) { }
		}

		// Widget callers get a toast only when root is missing. For other callers, context is cast
		// to Activity: root closes it, and no root shows the error dialog. Nothing happens if that
		// activity is already finishing.
		if(fromWidget && !rootAvailable)
			Toast.makeText(context, R.string.no_root, Toast.LENGTH_LONG).show();
		else if(!fromWidget && !((Activity)context).isFinishing())
		{
			if(rootAvailable)
				((Activity)context).finish();
			else
			{
				AppSettings settings = new AppSettings(context);

				new AlertDialog.Builder(settings.context).setCancelable(false).setTitle(R.string.error_title).setMessage(R.string.error_message).setPositiveButton(R.string.dial_ok, new ErrorDismissListener(settings)).show();
			}
		}
	}

	@Override
	protected final void onPreExecute()
	{
		// Shows an indeterminate dialog with an empty title that the user cannot cancel.
		if(showProgress)
			progressDialog = ProgressDialog.show(context, "", progressMessage, true, false);
	}
}
