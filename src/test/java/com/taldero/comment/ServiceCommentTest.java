/*
 * Seeds a second service for the shared seller with twenty comments and reads them through
 * ServiceCommentActivity: sixteen score 4.5, two score 3.2 and 3.0, and two score 2.0 and 1.0.
 * open builds the activity from a Style extra and waits for the list. The tests check the rating
 * summary, switch between the good, normal and bad tabs, and load more rows with an upward drag on
 * the CustomRefreshLayout. They also check picture slots in reused rows. Comment times rise with
 * the comment number, and each tab lists the latest first.
 */
package com.taldero.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.LargeImageActivity;
import com.taldero.activities.ServiceCommentActivity;
import com.taldero.order.CompletedOrderTest;
import com.taldero.Backoffice;
import com.taldero.pojo.Style;
import com.taldero.view.CustomRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Reading a service's comments and ratings, on a service of this test's own with 16
 * good, 2 normal and 2 bad comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCommentTest extends AppTestSupport {

    /**
     * Guards seed so the rows are added only once while this static flag stays set.
     */
    private static boolean seeded;

    @BeforeClass
    public static void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        List<String> lines = new ArrayList<>();
        lines.add("style | id=8302 | account=" + AddCommentTest.SELLER + " | userType=S | name=读评论服务 | imageUrl=pictures/seed/style-2.png | categoryId=11 | primePrice=300 | discountPrice=250 | unit=套 | status=审核通过");
        // i runs from 10 to 25, giving sixteen good comments; only the last one, number 25, gets
        // two pictures.
        for (int i = 10; i < 26; i++) {
            lines.add(comment(i, "好评" + i, "4.5", i == 25 ? "pictures/seed/comment-1.png,pictures/seed/comment-2.png" : ""));
        }
        lines.add(comment(30, "中评一", "3.2", ""));
        lines.add(comment(31, "中评二", "3.0", ""));
        lines.add(comment(40, "差评一", "2.0", ""));
        lines.add(comment(41, "差评二", "1.0", ""));
        Backoffice.add(lines.toArray(new String[0]));
    }

    private static String comment(int n, String text, String score, String images) {
        // The id is "83" followed by n, and n is also the minute of modifyDate, so a higher n is a
        // later comment.
        return "comment | id=83" + n + " | orderId=0 | account=" + AddCommentTest.SELLER + " | userType=S | styleId=8302"
                + " | commenter=U000001 | description=" + text + " | score=" + score + " | modifyDate={date:-1} 10:" + n + ":00"
                + " | images=" + images;
    }

    private static ServiceCommentActivity open() {
        Style style = new Style();
        style.setStyleId(8302);
        style.setAccountId(AddCommentTest.SELLER);
        style.setUserType("S");
        style.setStyleName("读评论服务");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCommentActivity.class).putExtra("style", style);
        final ServiceCommentActivity activity = Robolectric.buildActivity(ServiceCommentActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> list(activity).getAdapter() != null));
        return activity;
    }

    private static ListView list(ServiceCommentActivity activity) {
        return (ListView) activity.findViewById(R.id.service_comment_list_view);
    }

    private static String text(ServiceCommentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds an event at x = 100 whose down time and event time are both now, with no meta
        // state.
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }

    private static void pullUp(ServiceCommentActivity activity) {
        ListView list = list(activity);
        // Selects the last row and settles, so the list has scrolled to its end before the drag
        // starts.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle(300);
        CustomRefreshLayout refresh = (CustomRefreshLayout) list.getParent();
        // A 300-pixel upward drag from y 600 to 300, dispatched to the list's parent refresh
        // layout, asks for the next page.
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 600));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
    }

    @Test
    public void ratingSummaryAndTheThreeTabs() {
        final ServiceCommentActivity activity = open();
        // 16 of the 20 comments are good, giving 80%; the normal and bad tabs each hold 2 of 20,
        // giving 10%.
        assertTrue(waitFor(() -> text(activity, R.id.service_comment_good_score).equals("80%")));
        assertEquals("好评(80%)", text(activity, R.id.service_comment_degree_good_score));
        assertEquals("中评(10%)", text(activity, R.id.service_comment_degree_normal_score));
        assertEquals("差评(10%)", text(activity, R.id.service_comment_degree_bad_score));
        assertEquals(80, ((ProgressBar) activity.findViewById(R.id.service_comment_good_progress_bar)).getProgress());
        assertEquals(10, ((ProgressBar) activity.findViewById(R.id.service_comment_bad_progress_bar)).getProgress());
        // Only fifteen of the sixteen good comments arrive on the first page.
        assertEquals(15, list(activity).getAdapter().getCount());

        activity.findViewById(R.id.service_comment_menu_normal_view).performClick();
        assertTrue(waitFor(() -> list(activity).getAdapter().getCount() == 2));
        View row = list(activity).getAdapter().getView(0, null, list(activity));
        // 中评二 (minute 31) comes before 中评一 (minute 30), latest first.
        assertEquals("中评二", ((TextView) row.findViewById(R.id.view_service_comments_description)).getText().toString());

        activity.findViewById(R.id.service_comment_menu_bad_view).performClick();
        // The normal tab also has two rows, so the count alone cannot show that the tab switched;
        // the first row's text, the later bad comment, is polled together with it.
        assertTrue(waitFor(() -> list(activity).getAdapter().getCount() == 2
                && "差评二".equals(((TextView) list(activity).getAdapter().getView(0, null, list(activity))
                .findViewById(R.id.view_service_comments_description)).getText().toString())));
    }

    @Test
    public void moreOnScrollingToTheEndThenANewTabStartsAfresh() {
        final ServiceCommentActivity activity = open();
        // The first drag loads the sixteenth good comment.
        pullUp(activity);
        assertTrue(waitFor(() -> {
            settle(100);
            return list(activity).getAdapter().getCount() == 16;
        }));
        // A second drag finds nothing more: a toast reports it and the count stays at 16.
        pullUp(activity);
        assertTrue(waitFor(() -> {
            settle(100);
            return "没有更多评论信息.".equals(toast());
        }));
        assertEquals(16, list(activity).getAdapter().getCount());

        // The same answer arriving after the screen was left.
        ActivityController<ServiceCommentActivity> left = Robolectric.buildActivity(ServiceCommentActivity.class, activity.getIntent()).setup();
        assertTrue(waitFor(() -> list(left.get()).getAdapter() != null));
        pullUp(left.get());
        assertTrue(waitFor(() -> {
            settle(100);
            return list(left.get()).getAdapter().getCount() == 16;
        }));
        // The gate from CompletedOrderTest.holdTasks is held across the drag and the screen's
        // pause, stop and destroy, and it is released in finally even when a step throws.
        CountDownLatch gate = CompletedOrderTest.holdTasks();
        try {
            pullUp(left.get());
            settle(600);
            left.pause().stop().destroy();
        } finally {
            CompletedOrderTest.release(gate);
        }

        // Back on the first screen, the normal tab must show exactly its two rows, and the check
        // after settling shows the late answer added nothing.
        activity.findViewById(R.id.service_comment_menu_normal_view).performClick();
        assertTrue(waitFor(() -> list(activity).getAdapter().getCount() == 2));
        settle(300);
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void picturesShowOnlyForTheirCommentAndOpenLarge() {
        ServiceCommentActivity activity = open();
        ListView list = list(activity);
        // Row 0 is comment 25, the only one with pictures, so its second picture slot is visible
        // and its third is gone.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("好评25", ((TextView) row.findViewById(R.id.view_service_comments_description)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_service_comments_image2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.view_service_comments_image3).getVisibility());
        row.findViewById(R.id.view_service_comments_image2).performClick();
        // The large view is started from the application context, so it is read from the
        // application's shadow.
        Intent large = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LargeImageActivity.class.getName(), large.getComponent().getClassName());

        // The same row reused for a comment without pictures.
        View reused = list.getAdapter().getView(1, row, list);
        assertEquals("好评24", ((TextView) reused.findViewById(R.id.view_service_comments_description)).getText().toString());
        // Rebinding a row for a comment without pictures must hide the slots the previous comment
        // showed.
        assertEquals(View.GONE, reused.findViewById(R.id.view_service_comments_image1).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.view_service_comments_image2).getVisibility());
    }
}
