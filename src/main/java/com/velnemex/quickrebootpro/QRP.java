package com.velnemex.quickrebootpro;

import android.app.Application;

import com.onesignal.ak;

public class QRP extends Application {
    @Override
    public void onCreate() {
      super.onCreate();
      // Configure and start the OneSignal SDK
      ak.a_2 builder = ak.b(this);
      int severity = ak.l.c;
      ak.c().h = false;
      builder.i = severity;
      builder.f = true;
      // The builder is handed over only after every field above is assigned.
      ak.a(builder);
    }
}
