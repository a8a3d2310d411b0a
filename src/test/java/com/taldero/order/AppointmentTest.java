/*
 * Checks the seller's appointment list against backend data that seed adds once per class loader.
 * The tests cover the first page of fifteen, loading more by pulling up, refreshing after a failed
 * request, accept, refuse, mark-done and the buyer's phone dialog. seed writes a seller, a buyer
 * and sixteen orders through Backoffice. open stores the seller's login and starts
 * AppointmentActivity with status ALL and user type S, then waits for the list adapter. Rows are
 * found by order id and built with getView, actions are confirmed through the latest alert dialog,
 * and results are checked in both the adapter's OrderMaster and Backoffice.
 */
package com.taldero.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.Backoffice;
import com.taldero.R;
import com.taldero.activities.AppointmentActivity;
import com.taldero.pojo.OrderMaster;
import com.taldero.view.CustomRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.AppConfig;

/**
 * The seller's appointment list: paging, accept, refuse, done and contact. The seller
 * is an account of this test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest extends AppTestSupport {

    private static final String SELLER = "U801002";
    /**
     * Set on the first seed, so a second call returns early and adds no duplicate rows.
     */
    private static boolean seeded;

    @BeforeClass
    public static void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        List<String> lines = new ArrayList<>();
        lines.add("user | account=" + SELLER + " | mobilePhone=13880001002 | password=" + PASSWORD_HASH + " | name=卖家乙 | level=2");
        lines.add("user | account=U801013 | mobilePhone=13880001013 | password=" + PASSWORD_HASH + " | name=买家丁 | level=2");
        // Eleven refused orders, ids 812010 to 812020. With the five below they make sixteen, one
        // more than a page of fifteen, so a pull-up loads exactly one more row.
        for (int i = 10; i <= 20; i++) {
            lines.add(CompletedOrderTest.order("8120" + i, "U801013", SELLER, "已拒绝", "{date:-3} 10:00:00", "{date:-30} 10:" + i + ":00"));
        }
        // 812101, 812102 and 812105 are bookings dated ahead. 812103 is accepted with a time a day
        // back, so it can be marked done. 812104 is accepted with a future time, so it cannot be.
        lines.add(CompletedOrderTest.order("812101", "U801013", SELLER, "已预约", "{date:+5} 10:00:00", "{date:-1} 10:00:00"));
        lines.add(CompletedOrderTest.order("812102", "U801013", SELLER, "已预约", "{date:+6} 10:00:00", "{date:-1} 11:00:00"));
        lines.add(CompletedOrderTest.order("812103", "U801013", SELLER, "已受理", "{date:-1} 10:00:00", "{date:-4} 12:00:00"));
        lines.add(CompletedOrderTest.order("812104", "U801013", SELLER, "已受理", "{date:+7} 10:00:00", "{date:-4} 13:00:00"));
        lines.add(CompletedOrderTest.order("812105", "U801013", SELLER, "已预约", "{date:+8} 10:00:00", "{date:-1} 12:00:00"));
        Backoffice.add(lines.toArray(new String[0]));
    }

    private static AppointmentActivity open() {
        // The seller's credentials are stored before the activity starts, so its requests run as
        // this account.
        storeAccount(SELLER, "user", "13880001002", PASSWORD_HASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class);
        intent.putExtra("status", "ALL");
        intent.putExtra("userType", "S");
        final AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.appointment_list_view);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        return activity;
    }

    private static ListView list(AppointmentActivity activity) {
        return (ListView) activity.findViewById(R.id.appointment_list_view);
    }

    /**
     * Searches the adapter for the order id. Throwing AssertionError makes a missing order fail
     * with its id rather than with an index error.
     */
    private static int position(AppointmentActivity activity, String id) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((OrderMaster) list.getAdapter().getItem(i)).getId().equals(id)) {
                return i;
            }
        }
        throw new AssertionError("no order " + id);
    }

    private static View row(AppointmentActivity activity, String id) {
        ListView list = list(activity);
        // A null convertView makes the adapter build a fresh row that is not attached to the list,
        // so clicks go straight to the row's own listeners.
        return list.getAdapter().getView(position(activity, id), null, list);
    }

    private static String status(AppointmentActivity activity, String id) {
        return ((OrderMaster) list(activity).getAdapter().getItem(position(activity, id))).getStatus();
    }

    private static void confirm() {
        // The most recent alert dialog is the confirmation just opened by a row button; its
        // positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }

    private static void pullUp(CustomRefreshLayout refresh) {
        // Down at y 600, move to 300, then up: an upward drag of 300 px at x 100 that the layout
        // is expected to take as a pull-up.
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 600));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
    }

    private static void pullDown(CustomRefreshLayout refresh) {
        // Pull-down is simulated by showing the spinner and calling the layout's private mListener
        // directly, skipping the touch gesture.
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    }

    @Test
    public void listsFifteenAPageAndLoadsMoreOnPullUp() {
        final AppointmentActivity activity = open();
        final ListView list = list(activity);
        assertEquals(15, list.getAdapter().getCount());
        // Order 812105's row must show this label, which differs from its stored status text, so
        // the adapter maps stored status to display text.
        assertEquals("待受理", ((TextView) row(activity, "812105").findViewById(R.id.bills_status)).getText().toString());

        // Selecting the last of the fifteen rows puts the list at its end before the pull-up.
        list.setSelection(14);
        settle(300);
        CustomRefreshLayout refresh = (CustomRefreshLayout) list.getParent();
        // A second pull before the page arrives asks for nothing more.
        CountDownLatch gate = CompletedOrderTest.holdTasks();
        try {
            pullUp(refresh);
            settle(600);
            pullUp(refresh);
            settle(600);
        } finally {
            CompletedOrderTest.release(gate);
        }
        // Settling inside the poll gives the main thread time to append the page; the count must
        // rise by one to 16.
        assertTrue(waitFor(() -> {
            settle(100);
            return list.getAdapter().getCount() == 16;
        }));
        // The end-of-data toast is expected, and the later settle confirms no further rows are
        // added after it.
        assertEquals("已全部加载", toast());
        settle(300);
        assertEquals(16, list.getAdapter().getCount());
    }

    @Test
    public void aFailedRefreshStopsTheSpinnerAndTheNextOneLoadsAgain() {
        final AppointmentActivity activity = open();
        final CustomRefreshLayout refresh = (CustomRefreshLayout) list(activity).getParent();
        String soap = AppConfig.soapBaseUrl;
        // Port 1 on localhost makes the refresh request fail.
        AppConfig.soapBaseUrl = "http://127.0.0.1:1/";
        try {
            pullDown(refresh);
            // The spinner must stop even though the request failed.
            assertTrue(waitFor(() -> !refresh.isRefreshing()));
        } finally {
            AppConfig.soapBaseUrl = soap;
        }
        // The list shows the emptied page the screen now holds, so later pages are added to it.
        assertEquals(0, list(activity).getAdapter().getCount());
        pullDown(refresh);
        // With the endpoint restored, the same pull-down loads the fifteen-row first page again
        // and stops the spinner.
        assertTrue(waitFor(() -> list(activity).getAdapter().getCount() == 15 && !refresh.isRefreshing()));
    }

    @Test
    public void acceptAndRefuseABooking() {
        final AppointmentActivity activity = open();
        View row = row(activity, "812101");
        // A booked order offers accept, while its done button is not clickable.
        assertTrue(row.findViewById(R.id.bills_button_accepted).isClickable());
        assertFalse(row.findViewById(R.id.bills_button_completed).isClickable());
        row.findViewById(R.id.bills_button_accepted).performClick();
        assertEquals("确认受理该预约单?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // After the success toast, both the adapter's item and the Backoffice record must hold the
        // new status.
        assertTrue(waitFor(() -> "操作成功.".equals(toast())));
        assertEquals("已受理", status(activity, "812101"));
        assertTrue(Backoffice.order("812101").contains("status=已受理"));
        // The notice record is polled on its own, since the check expects it may appear after the
        // status change.
        assertTrue(waitFor(() -> Backoffice.dump("notice").contains("orderNo=812101 | status=已受理")));

        // Refusing goes through the same confirm step; only the resulting status is awaited.
        row(activity, "812102").findViewById(R.id.bills_button_refused).performClick();
        confirm();
        assertTrue(waitFor(() -> "已拒绝".equals(status(activity, "812102"))));
        assertTrue(Backoffice.order("812102").contains("status=已拒绝"));
    }

    @Test
    public void markDoneOnlyOnceTheTimeHasPassed() {
        final AppointmentActivity activity = open();
        View future = row(activity, "812104");
        // An accepted order whose time is still ahead can be neither marked done nor accepted
        // again.
        assertFalse(future.findViewById(R.id.bills_button_completed).isClickable());
        assertFalse(future.findViewById(R.id.bills_button_accepted).isClickable());

        View past = row(activity, "812103");
        // 812103's time is a day back, so its done button is clickable.
        assertTrue(past.findViewById(R.id.bills_button_completed).isClickable());
        past.findViewById(R.id.bills_button_completed).performClick();
        assertEquals("确定该预约单已拍摄完成?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertTrue(waitFor(() -> "已拍摄".equals(status(activity, "812103"))));
        assertTrue(Backoffice.order("812103").contains("status=已拍摄"));
    }

    @Test
    public void phoneIconShowsTheBuyersNumber() {
        AppointmentActivity activity = open();
        // The phone icon opens a dialog, and the number it shows is the buyer's from the seeded
        // user row.
        row(activity, "812104").findViewById(R.id.bills_user_telephone).performClick();
        TextView phone = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.business_contact_mobile);
        assertEquals("13880001013", phone.getText().toString());
    }
}
