// Stand-in for the OpenIM SDK's log helper (the SDK is not served by any registry).
package unnamed;

import android.util.Log;

/**
 * SDK log, written to the Android log.
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
