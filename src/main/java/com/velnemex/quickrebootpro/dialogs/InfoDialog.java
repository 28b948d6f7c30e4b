/*
 * Shows a plain alert whose body is inflated from layoutId, the info layout by default, with one
 * OK button that only dismisses it; a caller can set layoutId before showDialog to show another
 * layout.
 */
package com.velnemex.quickrebootpro.dialogs;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.velnemex.quickrebootpro.R;

public final class InfoDialog extends DialogFragment {

    public int layoutId = R.layout.info;

    public final void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setView(LayoutInflater.from(context).inflate(this.layoutId, null))
                .setPositiveButton(R.string.dial_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
}
