/*
 * Handles the disclaimer dialog's buttons: accepting saves a flag in the default shared
 * preferences and relaunches the app's launch activity, while exiting closes the hosting activity.
 * Both paths dismiss the dialog first through a guarded helper, and the caller must set context
 * and dialog before any click arrives.
 */
package com.velnemex.quickrebootpro.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.velnemex.quickrebootpro.R;

public final class DisclaimerDialog extends DialogFragment implements View.OnClickListener {

    public Context context;
    public AlertDialog dialog;

    /**
     * Dismisses only a dialog that is showing, and swallows IllegalArgumentException from dismiss
     * so the click handler can still go on.
     */
    private void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public final String getResourceString(int resId) {
        return this.context.getString(resId);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.disclaimer_accept_button:
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("acceptedDisclaimer", true).apply();
                // Relaunch the app's launcher activity, clearing the activities above it
                Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dismissDialog();
                this.context.startActivity(launchIntent);
                return;
            case R.id.disclaimer_exit_button:
                // Casts context to Activity, so on this path context must be an Activity.
                dismissDialog();
                ((Activity) this.context).finish();
                return;
            default:
                return;
        }
    }
}
