/*
 * Runs the action carried by a home-screen shortcut. It reads the "action", "confirm" and
 * "message" extras and counts the launch. It then either sends a power key event through su, or
 * records the action and hands it to AppSettings.confirmAndRun in shortcut mode.
 */
package com.velnemex.quickrebootpro.shortcuts;

import android.app.Activity;
import android.os.Bundle;

import com.velnemex.quickrebootpro.R;
import com.velnemex.quickrebootpro.utilities.AppSettings;

public class ShortcutActivity extends Activity
{
	private AppSettings settings;

	private void saveAction(String action)
	{
		settings.setLastAction(action);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		// Settings that also close this activity when the confirmation is cancelled
		settings = new AppSettings(this, (byte) 0);

		// The theme must be set before super.onCreate so that it applies to the window being
		// created.
		if(settings.getAppTheme().equals("appLight"))
			setTheme(R.style.ShortcutThemeLight);

		super.onCreate(savedInstanceState);

		settings.incrementAppExecutions();

		// Screen lock skips both confirmation and RebootTask. The exec runs on its own thread, and
		// the activity finishes without waiting for it.
		if("screen_lock".equals(extras.getString("action")))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					AppSettings.runDetached("su -c input keyevent KEYCODE_POWER");
				}
			}).start();

			finish();
		}
		else
		{
			String action = extras.getString("action");

			// When the matching pm preference is off, "reboot" becomes "int_reboot" and "pwroff"
			// becomes "int_pwroff". RebootTask maps these to the svc/am command lists.
			if("reboot".equals(action))
			{
				if(settings.isPmRebootEnabled())
				{
					action = "reboot";

					saveAction(action);
				}
				else
				{
					action = "int_reboot";

					saveAction(action);
				}
			}
			else if("pwroff".equals(action))
			{
				if(settings.isPmShutdownEnabled())
				{
					action = "pwroff";

					saveAction(action);
				}
				else
				{
					action = "int_pwroff";

					saveAction(action);
				}
			}
			else
				saveAction(action);

			// Mode 2 makes confirmAndRun check the "shortcut" entry of the confirmation setting.
			settings.confirmAndRun(2, action, extras.getString("confirm"), extras.getString("message"));
		}
	}
}
