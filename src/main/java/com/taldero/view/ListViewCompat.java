/*
 * A ListView that tells horizontal swipes on a row apart from vertical scrolling and passes the
 * swipe to that row's SlideLinearLayout. On down, dispatchTouchEvent records the touch point and
 * the row's slide view. On move, it marks a slide when horizontal speed or offset passes the
 * thresholds, and disables the parent SwipeRefreshLayout. While a slide is active, onTouchEvent
 * sends each event to the focused slide view along with the fling direction from the gesture
 * detector, and re-enables the parent on up. The scroll listener sets scrollStatus during flings
 * and touch scrolls, and while it is set slide detection is skipped.
 */
package com.taldero.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.Toast;

import com.taldero.layout.SlideLinearLayout;

import unnamed.SlideViewHolder;

public class ListViewCompat extends ListView implements View.OnClickListener {
    private static final String TAG = "ListViewCompat";
    /**
     * Pixels per second, because getScrollVelocity computes velocity over 1000 ms; a horizontal
     * speed above 600 px/s counts as a slide.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller scroller;
    /**
     * Set on move in dispatchTouchEvent and cleared on up in onTouchEvent; while true,
     * onTouchEvent consumes events instead of letting the list scroll.
     */
    private boolean slideStatus = false;
    private int downX, downY;
    private int mTouchSlop;    // 最小拖动位移
    private int slidePosition; // 需要滑动的item位置

    // The item view currently being slid.
    private SlideLinearLayout mFocusedItemView;

    private VelocityTracker velocityTracker;
    private float xLast;
    private float yLast;
    private float xDistance;
    private float yDistance;
    private OnSlideItemClickListener slideItemClickListener;
    private boolean scrollStatus = false;
    private SwipeRefreshLayout parentView;
    /**
     * Direction of the last fling, left by default; only onFling changes it, so a slow drag keeps
     * the previous direction.
     */
    private boolean isLeft = true;

    public ListViewCompat(Context context) {
        this(context, null);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), onGestureListener);
        setOnScrollListener(onScrollListener);
    }

    /**
     * position is an index among the visible children, not an adapter position. Out-of-range
     * indexes yield null and are ignored, and a child that is not a SlideLinearLayout is logged
     * instead of thrown.
     */
    public void shrinkListItem(int position) {
        View item = getChildAt(position);
        if (item != null) {
            try {
                ((SlideLinearLayout)item).shrink();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent,
                float velocityX, float velocityY) {

            float distanceX = moveEvent.getX() - downEvent.getX();
            float distanceY = moveEvent.getY() - downEvent.getY();

            // A zero horizontal distance leaves isLeft unchanged.
            if (distanceX > 0) {
                isLeft = false;
            } else if (distanceX < 0) {
                isLeft = true;
            }
            return true;
        }
    };
    private GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the list is scrolling, velocity tracking and slide detection are skipped entirely.
        if (scrollStatus) {
            return super.dispatchTouchEvent(ev);
        }

        try {
            addVelocityTracker(ev);
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downX = (int) ev.getX();
                downY = (int) ev.getY();

                slidePosition = pointToPosition(downX, downY);

                if (slidePosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                // The adapter's items must be SlideViewHolder instances; a failed cast lands in
                // the catch below. If the item is null, mFocusedItemView keeps the row from the
                // previous touch.
                Object item = getItemAtPosition(slidePosition);
                if (item != null) {
                    SlideViewHolder holder = (SlideViewHolder)item;
                    if (holder != null) {
                        mFocusedItemView = holder.getSlideView();
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Either test is enough: 700 px/s sideways, or moving 10 px across and 5 px down
                // with a 16 px touch slop, both mark a slide.
                if ((Math.abs(getScrollVelocity()) > SNAP_VELOCITY)
                        || ((Math.abs(ev.getX() - downX) > 8) && (Math.abs(ev.getY()
                        - downY) < mTouchSlop))) {
                    slideStatus = true;
                    // The parent is cast once and cached; a parent of any other type throws, which
                    // the catch below absorbs.
                    if (parentView == null)
                        parentView = (SwipeRefreshLayout) getParent();
                    if (parentView != null)
                        parentView.setEnabled(false);
                }
                break;

            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                break;
            }
        } catch (Exception ex) {
            Log.v("exception", ex.getMessage());
        }

        // Every event still reaches the superclass, so children and onTouchEvent receive it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The detector sees every event, so onFling can update isLeft before the up event is
        // forwarded below.
        gestureDetector.onTouchEvent(ev);

        int x = (int) ev.getX();

        if (slideStatus) {
            // Stops ancestors from intercepting the rest of the slide gesture.
            requestDisallowInterceptTouchEvent(true);
        } else {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            break;

        case MotionEvent.ACTION_UP:
            // Ends the slide, but this up event is still forwarded to the slide view below.
            slideStatus = false;
            if (parentView != null)
                parentView.setEnabled(true);
            break;

        case MotionEvent.ACTION_CANCEL:
            break;
        }
        // Forwarded for move, up and cancel alike; cancel does not clear slideStatus.
        if (null != mFocusedItemView) {
            mFocusedItemView.onRequireTouchEvent(ev, isLeft);
        }

        // Consuming the event keeps ListView from scrolling or clicking during a slide.
        return true;
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_FLING:
                ListViewCompat.this.scrollStatus = true;
                break;

            case SCROLL_STATE_IDLE:
                ListViewCompat.this.scrollStatus = false;
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
                ListViewCompat.this.scrollStatus = true;
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }
    };

    /**
     * 获取水平滚动的速度
     */
    private int getScrollVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        // Positive values mean movement to the right.
        return (int) velocityTracker.getXVelocity();
    }

    /**
     * 回收VelocityTracker对象
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void addVelocityTracker(MotionEvent event) {

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    public interface OnSlideItemClickListener {
        void onItemClick();
    }

    public void setOnSlideItemClickListener(OnSlideItemClickListener listener) {
        slideItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(getContext(), "delete" + view.getId(), Toast.LENGTH_SHORT).show();
    }
}
