/*
 * Adds pull-to-refresh to a vertical layout: the constructor puts a header at index 0, hidden by a
 * negative top margin, so the content inflated from XML becomes child 1. A downward drag while
 * that content is at its top is intercepted and moves the header by half the drag. Releasing past
 * the header's height keeps the header shown and runs the listener on a pool thread until
 * finishRefreshing hides it.
 */
package com.taldero.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container: its first child (a list) is pulled down from its top to show a
 * header; released far enough, the listener's onRefresh runs off the UI thread and the header
 * stays until finishRefreshing.
 */
public class RefreshLinearLayout extends LinearLayout {
    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_REFRESH_FINISHED = 3;

    private final TextView header;
    /**
     * 60 dp in pixels, e.g. 120 px at density 2; a pull must exceed this to trigger a refresh.
     */
    private final int headerHeight;
    private final int touchSlop;
    private PullToRefreshListener listener;
    private int refreshId;
    private int status = STATUS_REFRESH_FINISHED;
    private float downY;
    /**
     * Once set, the rest of the gesture is intercepted from the child; it is cleared on each down
     * and on release.
     */
    private boolean pulling = false;

    public RefreshLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = Math.round(60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉可以刷新");
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        setHeaderOffset(-headerHeight);
    }

    /**
     * id tells the refreshable views of the app apart.
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
        this.refreshId = id;
    }

    /**
     * Hides the header once the refresh work is done; may be called from any thread.
     */
    public void finishRefreshing() {
        // Posting moves the header change onto the UI thread, since onRefresh, and so its call to
        // this method, runs on a pool thread.
        post(new Runnable() {
            @Override
            public void run() {
                status = STATUS_REFRESH_FINISHED;
                header.setText("下拉可以刷新");
                setHeaderOffset(-headerHeight);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            pulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && status != STATUS_REFRESHING) {
            // Takes the gesture only for a downward move past the touch slop while the content
            // cannot scroll further up.
            if (ev.getRawY() - downY > touchSlop && contentAtTop()) {
                pulling = true;
            }
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return true;
        case MotionEvent.ACTION_MOVE:
            if (status == STATUS_REFRESHING) {
                return true;
            }
            // Half the finger travel: with a 120 px header, 300 px gives distance 150, a margin of
            // 30 and the release state, while 100 px gives 50, a margin of -70 and the pull state.
            // The max stops an upward drag from raising the header past fully hidden.
            int distance = (int) (ev.getRawY() - downY) / 2;
            setHeaderOffset(Math.max(-headerHeight, distance - headerHeight));
            status = distance > headerHeight ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
            header.setText(status == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉可以刷新");
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pulling = false;
            // A release short of the threshold snaps the header back; one during a refresh leaves
            // it shown.
            if (status == STATUS_RELEASE_TO_REFRESH) {
                startRefreshing();
            } else if (status != STATUS_REFRESHING) {
                status = STATUS_REFRESH_FINISHED;
                setHeaderOffset(-headerHeight);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefreshing() {
        status = STATUS_REFRESHING;
        header.setText("正在刷新...");
        setHeaderOffset(0);
        // Without a listener nothing would call finishRefreshing, so the header is hidden straight
        // away.
        if (listener == null) {
            finishRefreshing();
            return;
        }
        // onRefresh runs off the UI thread and must end with a call to finishRefreshing.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                listener.onRefresh();
            }
        });
    }

    private boolean contentAtTop() {
        if (getChildCount() < 2) {
            return true;
        }
        View content = getChildAt(1);
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            View first = list.getChildAt(0);
            // A list is at the top when its first item is showing in full below the top padding;
            // an empty list counts as at the top.
            return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
        }
        return content.getScrollY() == 0;
    }

    private void setHeaderOffset(int topMargin) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.topMargin = topMargin;
        header.setLayoutParams(lp);
    }

    public interface PullToRefreshListener {
        void onRefresh();
    }
}
