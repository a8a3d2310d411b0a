/*
 * Adds pull-up loading to SwipeRefreshLayout. After its first layout it binds to the first
 * ListView child and listens to that list's scrolling, while dispatchTouchEvent records where the
 * current gesture started and where the finger is now. A load fires on finger lift or on a scroll
 * callback, whenever canLoad finds the list at its last row, an upward drag of at least the touch
 * slop, and no load, refresh or finished state. The caller must call setLoading(false) when its
 * data arrives, or no further load can start.
 */
package com.taldero.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * SwipeRefreshLayout that also loads more when its ListView is pulled up past its last row.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    /**
     * The system distance in pixels a finger must travel to count as a drag; here it is the
     * minimum upward pull.
     */
    private final int touchSlop;
    private ListView listView;
    private OnLoadListener onLoadListener;
    private boolean isLoading = false;
    private boolean loadFinished = false;
    /**
     * downY is the Y of the gesture's ACTION_DOWN and lastY the latest Y; their difference is the
     * pull, e.g. down at 800 and now at 700 gives 100.
     */
    private float downY;
    private float lastY;

    /** 加载更多监听器 */
    public interface OnLoadListener {
        void onLoad();
    }

    public CustomRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Binds only once. The first ListView child found wins, and setOnScrollListener replaces
        // any scroll listener the list already had.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    listView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                lastY = event.getY();
                // Checked on lift as well as in onScroll, so a pull that produces no further
                // scroll callback still loads on release.
                if (canLoad()) {
                    load();
                }
                break;
        }
        // Every event still goes to SwipeRefreshLayout, so pull-to-refresh and list scrolling keep
        // working alongside this tracking.
        return super.dispatchTouchEvent(event);
    }

    /** 列表到底且向上拉动时可以加载 */
    private boolean canLoad() {
        // Moving the finger up lowers Y, so downY - lastY is positive for a pull-up; with
        // touchSlop 24, down at 800 and now at 700 gives 100 ≥ 24, which passes.
        return isBottom() && downY - lastY >= touchSlop && !isLoading && !loadFinished
                && !isRefreshing() && onLoadListener != null;
    }

    private boolean isBottom() {
        if (listView == null || listView.getAdapter() == null || listView.getCount() == 0) {
            return false;
        }
        // True once the last adapter position is on screen, even if that row is only partly
        // visible.
        return listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
    }

    private void load() {
        // Marked busy before the callback, so a scroll event the callback triggers cannot start a
        // second load.
        setLoading(true);
        onLoadListener.onLoad();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /** 设置加载状态, false结束本次加载 */
    public void setLoading(boolean loading) {
        isLoading = loading;
        // Zeroing both makes downY - lastY 0, and negative once the finger moves, until the next
        // ACTION_DOWN. This stops the gesture that started this load from starting another.
        if (!loading) {
            downY = 0;
            lastY = 0;
        }
    }

    /** true表示没有更多数据, 不再加载, 直到重置为false */
    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动到底部时若手指仍在上拉则加载
        if (canLoad()) {
            load();
        }
    }
}
