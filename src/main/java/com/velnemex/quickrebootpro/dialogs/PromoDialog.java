/*
 * Handles the two buttons of a promotional dialog: each press is logged to Firebase Analytics as
 * an fr_promo_dialog event naming the button, then confirm opens url in a viewer and cancel only
 * dismisses. The dialog, context, analytics and url fields are set from outside and must be
 * non-null before onClick runs.
 */
package com.velnemex.quickrebootpro.dialogs;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velnemex.quickrebootpro.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class PromoDialog extends DialogFragment implements View.OnClickListener {

    public AlertDialog dialog;
    public Context context;
    public FirebaseAnalytics analytics;
    public String url;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * pressed_btn holds play or skip, so both outcomes share one event name.
     */
    private void logPressedButton(String label) {
        Bundle bundle = new Bundle();
        bundle.putString("pressed_btn", label);
        analytics.logEvent("fr_promo_dialog", bundle);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.promo_confirm_button:
                logPressedButton("play");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(this.url));
                this.context.startActivity(intent);
                dismissDialog();
                return;
            case R.id.promo_cancel_button:
                logPressedButton("skip");
                dismissDialog();
                return;
            default:
                return;
        }
    }
}
