/*
 * Package-private button listener for RebootTask's error dialog. Clicking it only dismisses that
 * dialog.
 */
package com.velnemex.quickrebootpro.utilities;

import android.content.DialogInterface;

final class ErrorDismissListener implements DialogInterface.OnClickListener
{
	final AppSettings settings;

	ErrorDismissListener(AppSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
