package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, in the order they were created.
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void push(Activity activity) {
        activities.add(activity);
    }

    public static void pop(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every live activity, newest first. */
    public static void finishAll() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }
}
