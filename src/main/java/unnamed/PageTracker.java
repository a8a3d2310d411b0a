/*
 * Each hook writes one debug line under the tag PageTracker: the activity's simple class name, or
 * the page name after "start" or "end".
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Page statistics hooks; they only log the page.
 */
public class PageTracker {

    private static final String TAG = "PageTracker";

    public static void trackPage(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "end " + page);
    }
}
