/*
 * Copies the referrer extra of a received broadcast into a static field that later code in the
 * same process reads; nothing here resets it.
 */
package com.velnemex.quickrebootpro.utilities.installtracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's INSTALL_REFERRER broadcast and keeps its referrer for the main screen,
 * which logs it once.
 */
public class InstallReferrerTracker extends BroadcastReceiver {

    public static class ReferrerHolder {
        // "null" until a referrer arrives; the main screen skips that value
        public static String referrer = "null";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Overwrites any earlier value, so only the latest broadcast's referrer is kept.
        ReferrerHolder.referrer = intent.getStringExtra("referrer");
    }
}
