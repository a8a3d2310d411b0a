/*
 * Robolectric tests that drive CompletedOrderActivity, the buyer's order list, against orders that
 * seed() adds once to Backoffice for one buyer and one seller. openAsBuyer stores the buyer's
 * login, starts the list with a status filter and waits for the first load to end. ids and row
 * then read the list adapter, so tests can check which orders are shown and click the buttons on
 * an order's row. Results are checked through toasts, dialogs and the order's Backoffice record.
 * holdTasks and release block and then drain the AsyncTask serial queue, so an activity can be
 * destroyed while its load is still queued.
 */
package com.taldero.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.Backoffice;
import com.taldero.R;
import com.taldero.activities.AddCommentActivity;
import com.taldero.activities.CompletedOrderActivity;
import com.taldero.pojo.OrderMaster;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.AppConfig;


/**
 * The buyer's order list: statuses, paging, filters and the actions on an order.
 * The buyer is an account of this test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletedOrderTest extends AppTestSupport {

    private static final String BUYER = "U801001";
    private static final String SELLER = "U801012";
    /**
     * Makes seed() add its rows at most once per loaded class, even if it runs again; the exact
     * counts asserted below (ten on the first page, eleven in all) depend on each order existing
     * once.
     */
    private static boolean seeded;

    /**
     * Builds one Backoffice order record as "key=value" fields joined by " | ". Style, price and
     * amounts are fixed (499 × 2 = 998), and only the id, parties, status and the two date fields
     * vary.
     */
    static String order(String id, String buyer, String seller, String status, String appointment, String created) {
        return "order | id=" + id + " | sourceAccount=" + buyer + " | remarkAccount=" + seller + " | userType=S | styleId=1"
                + " | price=499 | quantity=2 | totalMoney=998 | orderTotalMoney=998 | appointmentDate=" + appointment
                + " | createDate=" + created + " | status=" + status;
    }

    @BeforeClass
    public static void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        List<String> lines = new ArrayList<>();
        lines.add("user | account=" + BUYER + " | mobilePhone=13880001001 | password=" + PASSWORD_HASH + " | name=买家甲 | level=2");
        lines.add("user | account=" + SELLER + " | mobilePhone=13880001012 | password=" + PASSWORD_HASH + " | name=卖家丙 | level=2");
        // i runs from 10 to 20, giving eleven "已拒绝" orders "811010" to "811020", each created at
        // minute i of the same hour. Eleven is one more than a page of ten, so
        // listsOrdersOfAStatusTenAPage gets a second page holding one row.
        for (int i = 10; i <= 20; i++) {
            lines.add(order("8110" + i, BUYER, SELLER, "已拒绝", "{date:-3} 10:00:00", "{date:-30} 10:" + i + ":00"));
        }
        // One order for each other status. 811102 is the only order with created {date:0}, the one
        // the "今天" order-time filter leaves. 811105 ("已拍摄") is the one whose row offers a comment.
        lines.add(order("811101", BUYER, SELLER, "待付款", "{date:+3} 10:00:00", "{date:-2} 10:00:00"));
        lines.add(order("811102", BUYER, SELLER, "待付款", "{date:+4} 10:00:00", "{date:0} 08:00:00"));
        lines.add(order("811103", BUYER, SELLER, "已预约", "{date:+5} 10:00:00", "{date:-2} 11:00:00"));
        lines.add(order("811104", BUYER, SELLER, "已受理", "{date:+6} 10:00:00", "{date:-2} 12:00:00"));
        lines.add(order("811105", BUYER, SELLER, "已拍摄", "{date:-6} 10:00:00", "{date:-9} 12:00:00"));
        Backoffice.add(lines.toArray(new String[0]));
    }

    /** Holds the app's AsyncTasks (their serial queue) back until the returned latch is counted down. */
    public static CountDownLatch holdTasks() {
        final CountDownLatch gate = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so while this task blocks on the gate, every
        // AsyncTask queued after it waits.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Sets the interrupt flag again instead of swallowing it; the task then returns
                // and the queue moves on.
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    /** Lets the held tasks run and waits until they have run and their results are handled. */
    public static void release(CountDownLatch gate) {
        gate.countDown();
        // The marker task is queued behind everything that was held. Because the queue is serial,
        // the marker counting down means all of those tasks have run.
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        settle(200);
    }

    private static CompletedOrderActivity open(String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletedOrderActivity.class);
        // The "status" extra picks the list's starting status filter; tests pass a status name or
        // "ALL".
        intent.putExtra("status", status);
        return Robolectric.buildActivity(CompletedOrderActivity.class, intent).setup().get();
    }

    private static CompletedOrderActivity openAsBuyer(String status) {
        // A stored login must exist before the activity starts; without one, the activity shows
        // the "尚未登录" dialog instead (see loggedOutAsksToLogIn).
        storeAccount(BUYER, "user", "13880001001", PASSWORD_HASH);
        final CompletedOrderActivity activity = open(status);
        final ListView list = (ListView) activity.findViewById(R.id.completed_order_view);
        // && binds tighter than ||, so this reads (adapter set and list not shown) or (adapter set
        // and refresh stopped). Either case means the first load has been handled.
        assertTrue(waitFor(() -> list.getAdapter() != null && !list.isShown() || list.getAdapter() != null
                && !((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.layout_refresh_completed_order)).isRefreshing()));
        return activity;
    }

    private static List<String> ids(CompletedOrderActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.completed_order_view)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Skips any adapter item that is not an OrderMaster, so the list holds only order ids,
            // in the order the list shows them.
            if (adapter.getItem(i) instanceof OrderMaster) {
                ids.add(((OrderMaster) adapter.getItem(i)).getId());
            }
        }
        return ids;
    }

    /** The row of an order, bound as the list shows it. */
    private static View row(CompletedOrderActivity activity, String id) {
        ListView list = (ListView) activity.findViewById(R.id.completed_order_view);
        int position = ids(activity).indexOf(id);
        // getView counts header rows, so the header count is added to the data position. Passing a
        // null convertView makes a new row bound the way the list binds it, and that row's buttons
        // act on its order.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean waitForReload(CompletedOrderActivity activity) {
        final android.support.v4.widget.SwipeRefreshLayout refresh =
                (android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.layout_refresh_completed_order);
        // Returns waitFor's result: true once the pull-to-refresh indicator has stopped, false if
        // waitFor gives up first.
        return waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void listsOrdersOfAStatusTenAPage() {
        final CompletedOrderActivity activity = openAsBuyer("已拒绝");
        // The "已拒绝" status is shown as "预约失败", both in the filter header and on each row.
        assertEquals("预约失败", text(activity.getWindow().getDecorView(), R.id.order_status_text));
        assertEquals(10, ids(activity).size());
        assertEquals("预约失败", text(row(activity, ids(activity).get(0)), R.id.order_status));
        TextView loadMore = (TextView) activity.findViewById(R.id.load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        assertEquals("加载更多", loadMore.getText().toString());

        // A load that fails offers the same page again.
        String soap = AppConfig.soapBaseUrl;
        // Port 1 on localhost refuses connections, so the next page load fails. The finally block
        // puts back the previous base URL, so later loads and tests reach Backoffice again.
        AppConfig.soapBaseUrl = "http://127.0.0.1:1/";
        try {
            loadMore.performClick();
            // After the failure the footer reads "加载更多" again, so the same page can be asked for
            // once more.
            assertTrue(waitFor(() -> "加载更多".equals(loadMore.getText().toString())));
        } finally {
            AppConfig.soapBaseUrl = soap;
        }
        // Pauses 600 ms before the second click, as the other tests here do before a repeat click.
        settle(600);
        loadMore.performClick();
        // The second page adds the one remaining order (10 + 1 = 11). The "全部加载" toast follows and
        // the footer is hidden because nothing is left to load.
        assertTrue(waitFor(() -> ids(activity).size() == 11));
        assertEquals("全部加载", toast());
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    @Test
    public void leavingBeforeTheListArrives() {
        storeAccount(BUYER, "user", "13880001001", PASSWORD_HASH);
        // The list's load is queued behind the held gate, so pause, stop and destroy all run
        // before it. release then lets the load finish after destroy; the test passes if handling
        // that late result throws nothing.
        CountDownLatch gate = holdTasks();
        try {
            Robolectric.buildActivity(CompletedOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    CompletedOrderActivity.class).putExtra("status", "已拒绝")).setup().pause().stop().destroy();
        } finally {
            release(gate);
        }
    }

    @Test
    public void loggedOutAsksToLogIn() {
        // No account is stored first. The login dialog appears, and the activity stays open under
        // it instead of finishing.
        CompletedOrderActivity activity = open("ALL");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("尚未登录", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void filtersReloadFromTheFirstPage() {
        final CompletedOrderActivity activity = openAsBuyer("已拒绝");
        View root = activity.getWindow().getDecorView();
        root.findViewById(R.id.layout_order_status).performClick();
        latestPopup().getContentView().findViewById(R.id.order_status_pay).performClick();
        // Waits first for a 待付款 order to show and then for the reload to end, so the checks below
        // never see a list that is half replaced.
        assertTrue(waitFor(() -> ids(activity).contains("811102")));
        assertTrue(waitForReload(activity));
        assertEquals("待付款", text(root, R.id.order_status_text));
        // 811010 belongs to the "已拒绝" first page; its absence shows the filter reloaded from page
        // one instead of appending.
        assertFalse(ids(activity).contains("811010"));
        for (String id : ids(activity)) {
            assertTrue(Backoffice.order(id).contains("status=待付款"));
        }

        root.findViewById(R.id.layout_order_time).performClick();
        latestPopup().getContentView().findViewById(R.id.order_time_today).performClick();
        // Of the 待付款 orders, only 811102 was created {date:0}, so the "今天" order-time filter
        // leaves just that one.
        assertTrue(waitFor(() -> ids(activity).equals(java.util.Collections.singletonList("811102"))));
        assertEquals("今天", text(root, R.id.order_time_text));

        root.findViewById(R.id.layout_order_time).performClick();
        latestPopup().getContentView().findViewById(R.id.order_time_all).performClick();
        root.findViewById(R.id.layout_appoint_time).performClick();
        latestPopup().getContentView().findViewById(R.id.appoint_time_today).performClick();
        // The order-time filter is reset to all first. No seeded appointment falls today, so the
        // list is empty; the "未来7天" choice then brings back 811102, whose appointment is
        // {date:+4}.
        assertTrue(waitFor(() -> ids(activity).isEmpty()));
        root.findViewById(R.id.layout_appoint_time).performClick();
        latestPopup().getContentView().findViewById(R.id.appoint_time_week_after).performClick();
        assertEquals("未来7天", text(root, R.id.appoint_time_text));
        assertTrue(waitFor(() -> ids(activity).contains("811102")));

        settle(600);
        root.findViewById(R.id.order_search).performClick();
        // An empty search box gives a toast and no reload; the id typed next narrows the list to
        // that one order.
        assertEquals("请输入查询条件", toast());
        ((EditText) root.findViewById(R.id.order_search_input)).setText("811102");
        settle(600);
        root.findViewById(R.id.order_search).performClick();
        assertTrue(waitFor(() -> ids(activity).equals(java.util.Collections.singletonList("811102"))));

        // The help popup shows once its WebView has loaded res/raw/order_help.html, which
        // Robolectric's WebView never does; the page itself is there.
        root.findViewById(R.id.layout_order_help).performClick();
        // Only checks that the page exists as a raw resource, since the popup itself never shows
        // here.
        assertNotNull(activity.getResources().openRawResource(R.raw.order_help));
    }

    @Test
    public void deleteAnUnpaidOrderAndCancelABookedOne() {
        final CompletedOrderActivity activity = openAsBuyer("ALL");
        row(activity, "811101").findViewById(R.id.order_pay_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除该订单吗？", shadowOf(dialog).getMessage().toString());
        // The positive button confirms. The order then leaves the list, and its Backoffice record
        // turns to 已取消, the same status the booked order's cancel gives below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "操作成功.".equals(toast())));
        assertFalse(ids(activity).contains("811101"));
        assertTrue(Backoffice.order("811101").contains("status=已取消"));

        settle(600);
        row(activity, "811103").findViewById(R.id.order_cancel_remove).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认取消该订单吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !ids(activity).contains("811103")));
        assertTrue(Backoffice.order("811103").contains("status=已取消"));
    }

    @Test
    public void applyToCancelAnAcceptedOrderNeedsAReason() {
        final CompletedOrderActivity activity = openAsBuyer("已受理");
        row(activity, "811104").findViewById(R.id.order_success_cancel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText reason = (EditText) dialog.findViewById(R.id.cancel_order_reason);
        // Confirming with no reason only gives a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请输入取消原因", toast());
        // Fills a 256-slot char array (all '\0') with '长', one character over the 255 limit in the
        // message. The dialog stays open after this refusal.
        reason.setText(new String(new char[256]).replace('\0', '长'));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("取消原因的字数不能超过255个字", toast());
        assertTrue(dialog.isShowing());
        reason.setText("行程有变");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "操作成功.".equals(toast())));
        // A valid reason moves the accepted order to 申请中 rather than cancelling it, and stores the
        // reason text with it.
        assertTrue(Backoffice.order("811104").contains("status=申请中"));
        assertTrue(Backoffice.order("811104").contains("reason=行程有变"));
    }

    @Test
    public void payContactAndComment() {
        final CompletedOrderActivity activity = openAsBuyer("ALL");
        row(activity, "811102").findViewById(R.id.order_pay).performClick();
        // Paying ends with the "payment not finished" toast, and the order keeps its 待付款 status.
        assertTrue(waitFor(() -> "支付未完成，可在我的订单中继续支付.".equals(toast())));
        assertTrue(Backoffice.order("811102").contains("status=待付款"));

        row(activity, "811102").findViewById(R.id.order_pay_contact).performClick();
        TextView phone = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.business_contact_mobile);
        // The contact dialog shows the seller's mobilePhone from seed(), not the buyer's.
        assertEquals("13880001012", phone.getText().toString());

        row(activity, "811105").findViewById(R.id.order_comment).performClick();
        Intent comment = nextStarted(activity);
        assertEquals(AddCommentActivity.class.getName(), comment.getComponent().getClassName());
        // The comment button on the 已拍摄 order starts AddCommentActivity and passes the whole
        // OrderMaster as the "orderMaster" extra.
        assertEquals("811105", ((OrderMaster) comment.getSerializableExtra("orderMaster")).getId());
    }
}
