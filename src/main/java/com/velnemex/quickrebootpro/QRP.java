/*
 * Application subclass whose onCreate starts OneSignal push, showing notifications even in the
 * foreground and unsubscribing when notifications are disabled.
 */
package com.velnemex.quickrebootpro;

import android.app.Application;

import com.onesignal.OneSignal;

public class QRP extends Application {
    @Override
    public void onCreate() {
      super.onCreate();
      // Configure and start the OneSignal SDK
      OneSignal.startInit(this)
              .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
              .unsubscribeWhenNotificationsAreDisabled(true)
              .init();
    }
}
