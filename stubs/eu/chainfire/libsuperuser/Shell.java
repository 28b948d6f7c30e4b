// Stand-in for libsuperuser's su shell (not served): a rooted phone's su cannot run here, and its
// commands reboot or power off the machine. available() answers from the system property
// "su.granted" (unset: an unrooted phone); run() logs each command under the tag "Shell.SU" and
// runs nothing.
package eu.chainfire.libsuperuser;

import android.util.Log;

public class Shell {
    public static class SU {
        public static boolean available() {
            return Boolean.getBoolean("su.granted");
        }

        /**
         * libsuperuser's run returns output lines as a List; this returns void.
         */
        public static void run(String command) {
            run(new String[] { command });
        }

        public static void run(String[] commands) {
            for (String command : commands)
                Log.i("Shell.SU", command);
        }
    }
}
