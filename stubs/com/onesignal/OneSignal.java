// Stand-in for the OneSignal push SDK (its Google Play services push parts are not served): the
// init builder that QRP calls; init() logs the options it was given under the tag "OneSignal".
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribe;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribe = unsubscribe;
            return this;
        }

        /**
         * Unlike OneSignal's init, which starts the SDK and registers for push, this only logs.
         */
        public void init() {
            Log.i("OneSignal", "init: inFocusDisplaying=" + displayOption + " unsubscribeWhenNotificationsAreDisabled=" + unsubscribe);
        }
    }
}
