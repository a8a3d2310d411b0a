package com.taldero.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A list row that slides left to reveal a menu. The slide layout holds the content container
 * and, to its right, the menu of the given width (dp); ListViewCompat feeds it the drag events.
 */
public class SlideLinearLayout extends LinearLayout {
    /** Status passed to OnSlideListener: closed, being dragged, menu fully open. */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private final ViewGroup contentContainer;
    private final int menuWidth;
    private OnSlideListener onSlideListener;
    private boolean dragging = false;
    private int lastX;

    public SlideLinearLayout(Context context, int slideResourceId, int viewContentId, int menuWidthDp) {
        super(context);
        setOrientation(HORIZONTAL);
        inflate(context, slideResourceId, this);
        contentContainer = (ViewGroup) findViewById(viewContentId);
        menuWidth = Math.round(menuWidthDp * context.getResources().getDisplayMetrics().density);
    }

    public void setContentView(View view) {
        contentContainer.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Closes the menu.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            scrollTo(0, 0);
            notifySlide(SLIDE_STATUS_OFF);
        }
    }

    /**
     * Follows a drag; on release the menu snaps open if dragged left far enough, else closed.
     */
    public void onRequireTouchEvent(MotionEvent event, boolean isLeft) {
        int x = (int) event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                dragging = true;
                lastX = x;
                notifySlide(SLIDE_STATUS_START_SCROLL);
            }
            int newScrollX = Math.max(0, Math.min(menuWidth, getScrollX() + lastX - x));
            scrollTo(newScrollX, 0);
            lastX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            int threshold = isLeft ? menuWidth / 4 : menuWidth * 3 / 4;
            if (getScrollX() > threshold) {
                scrollTo(menuWidth, 0);
                notifySlide(SLIDE_STATUS_ON);
            } else {
                scrollTo(0, 0);
                notifySlide(SLIDE_STATUS_OFF);
            }
            break;
        }
    }

    private void notifySlide(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }
}
