/*
 * Dialog button listener that only dismisses the dialog it is attached to when clicked.
 */
package com.velnemex.quickrebootpro.utilities;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
	final AppSettings settings;

	public DismissClickListener(AppSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
