/*
 * Opens LargeImageActivity on two picture URLs built from the taldero.imageBaseUrl property,
 * starting at index 1. It then feeds synthetic touches to the visible page to check that one tap
 * finishes the activity and two quick taps zoom instead. currentPage finds the pager child aligned
 * with the scroll position. tap sends a down/up pair at the view's centre and advances the main
 * looper by 100 ms.
 */
package com.taldero.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.LargeImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The full-screen viewer: one page per picture, a single tap closes, a double tap zooms.
 */
@RunWith(RobolectricTestRunner.class)
public class LargeImageTest extends AppTestSupport {

    private static LargeImageActivity open() {
        String base = System.getProperty("taldero.imageBaseUrl");
        String[] urls = {base + "pictures/seed/home-1.png", base + "pictures/seed/home-2.png"};
        // Position 1 opens on the second picture, so the pager must start at item 1 rather than 0.
        Intent intent = new Intent().putExtra("imageUrls", urls).putExtra("position", 1);
        return Robolectric.buildActivity(LargeImageActivity.class, intent).setup().get();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event carries the same down time and comes 50 ms later, a short press at the same
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing only 100 ms, not idling fully, keeps the second tap of a pair close enough in
        // time to the first for them to count as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Among the attached pages, the shown one is the child whose left edge equals the
            // pager's scroll offset.
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void showsThePicturesAndASingleTapCloses() {
        LargeImageActivity viewer = open();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.big_image_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        final View page = currentPage(pager);
        assertNotNull(page);
        assertTrue(waitFor(() -> ((ImageView) page.findViewById(R.id.large_image)).getDrawable() != null));

        tap(page);
        // A further 400 ms lets the wait for a possible second tap run out, after which the single
        // tap closes the viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aDoubleTapZoomsAndDoesNotClose() {
        LargeImageActivity viewer = open();
        View page = currentPage((ViewPager) viewer.findViewById(R.id.big_image_view_pager));
        GestureController controller = ((GestureFrameLayout) page.findViewById(R.id.large_images_layout)).getController();
        // Zoom is read before tapping, so the check compares against the starting zoom rather than
        // a fixed value.
        float zoom = controller.getState().getZoom();
        tap(page);
        tap(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(viewer.isFinishing());
        assertTrue(controller.getState().getZoom() > zoom);
    }
}
