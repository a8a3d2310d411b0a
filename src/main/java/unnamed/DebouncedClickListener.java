package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores taps coming within a short time of the last one it passed on.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /** Taps closer together than this (ms) count as one. */
    private static final long MIN_CLICK_INTERVAL = 500;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
