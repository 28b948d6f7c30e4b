/*
 * Dialog button listener that starts a RebootTask with "int_reboot", the progress-dialog
 * preference and the dl_message text. It uses the settings context, which must be an Activity for
 * onPostExecute.
 */
package com.velnemex.quickrebootpro.utilities;

import android.content.DialogInterface;

import com.velnemex.quickrebootpro.R;

public final class RebootClickListener implements DialogInterface.OnClickListener
{
	final AppSettings settings;

	public RebootClickListener(AppSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		new RebootTask().configure(settings.context, settings.shouldShowDialog(), settings.context.getString(R.string.dl_message)).execute(new String[] { "int_reboot" });
	}
}
