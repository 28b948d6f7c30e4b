/*
 * Ties the disclaimer's accept button to a checkbox, enabling the button while the box is checked
 * and disabling it again when the box is unchecked.
 */
package com.velnemex.quickrebootpro.dialogs;

import android.widget.Button;
import android.widget.CompoundButton;

public final class WarningCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DisclaimerDialog disclaimerDialog;
    final Button acceptButton;

    public WarningCheckListener(DisclaimerDialog disclaimerDialog,Button acceptButton ) {
        this.disclaimerDialog = disclaimerDialog;
        this.acceptButton = acceptButton;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.acceptButton.setEnabled(isChecked);
    }
}
