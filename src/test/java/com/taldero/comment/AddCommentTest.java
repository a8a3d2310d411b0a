/*
 * Seeds a buyer, a seller, one service and three shot orders through Backoffice, then exercises
 * writing a comment from the buyer's list of orders awaiting comment. commentOn chains the
 * helpers: toComment logs the buyer in and opens CompletedOrderActivity, the order row's comment
 * action starts AddCommentActivity, and the test waits until its rating criteria load. Tests then
 * fill in text, ratings and pictures, with pick answering the photo-picker request with temporary
 * JPEG paths. They check toasts, view state and what Backoffice recorded. Each test works on its
 * own order, so a comment saved by one does not remove another test's row.
 */
package com.taldero.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.AddCommentActivity;
import com.taldero.activities.CompletedOrderActivity;
import com.taldero.Backoffice;
import com.taldero.pojo.OrderMaster;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writing a comment on a shot order. Buyer, seller, service and orders are this
 * test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCommentTest extends AppTestSupport {

    /**
     * Package-visible so ServiceCommentTest can attach its own service and comments to the same
     * seller.
     */
    static final String SELLER = "U801004";
    private static final String BUYER = "U801003";
    /**
     * Guards seed so the Backoffice rows are added only once while this static flag stays set.
     */
    private static boolean seeded;

    @BeforeClass
    public static void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        // Each string is one pipe-separated row: the record type first, then key=value fields.
        Backoffice.add(
                "user | account=" + BUYER + " | mobilePhone=13880001003 | password=" + PASSWORD_HASH + " | name=评论人 | level=2",
                "user | account=" + SELLER + " | mobilePhone=13880001004 | password=" + PASSWORD_HASH + " | name=被评摄影师 | level=2",
                "style | id=8301 | account=" + SELLER + " | userType=S | name=评论用服务 | imageUrl=pictures/seed/style-1.png | categoryId=11 | primePrice=300 | discountPrice=250 | unit=套 | status=审核通过",
                shot("813001"), shot("813002"), shot("813003"));
    }

    private static String shot(String id) {
        // Price 250 times quantity 2 gives the 500 total shown as 500.0 in the first test; the
        // dates are relative placeholders with fixed clock times, so only the 14:30 and 09:15
        // endings are asserted.
        return "order | id=" + id + " | sourceAccount=" + BUYER + " | remarkAccount=" + SELLER + " | userType=S | styleId=8301"
                + " | price=250 | quantity=2 | totalMoney=500 | orderTotalMoney=500 | appointmentDate={date:-5} 14:30:00"
                + " | createDate={date:-10} 09:15:00 | status=已拍摄";
    }

    /** The buyer's 待评论 list, as the mine tab opens it. */
    private static CompletedOrderActivity toComment() {
        storeAccount(BUYER, "user", "13880001003", PASSWORD_HASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletedOrderActivity.class);
        intent.putExtra("status", "待评论");
        final CompletedOrderActivity orders = Robolectric.buildActivity(CompletedOrderActivity.class, intent).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.completed_order_view);
        // The list loads asynchronously, and more than one row is awaited because the adapter can
        // hold items that are not orders, which ids skips.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        return orders;
    }

    private static List<String> ids(CompletedOrderActivity orders) {
        ListView list = (ListView) orders.findViewById(R.id.completed_order_view);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only OrderMaster items contribute ids, so other adapter rows are left out of the
            // returned list.
            if (list.getAdapter().getItem(i) instanceof OrderMaster) {
                ids.add(((OrderMaster) list.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }

    /** Opens the comment page of an order from its row's comment action. */
    private static AddCommentActivity commentOn(String id) {
        CompletedOrderActivity orders = toComment();
        ListView list = (ListView) orders.findViewById(R.id.completed_order_view);
        // indexOf gives -1 when the order is not in the list, and getView then fails, so the order
        // must still be awaiting comment.
        list.getAdapter().getView(ids(orders).indexOf(id), null, list).findViewById(R.id.order_comment).performClick();
        Intent intent = nextStarted(orders);
        // The criteria list is filled asynchronously, so commentOn polls until its adapter is set.
        final AddCommentActivity activity = Robolectric.buildActivity(AddCommentActivity.class, intent).setup().get();
        final ListView indexes = (ListView) activity.findViewById(R.id.comment_index_view);
        assertTrue(waitFor(() -> indexes.getAdapter() != null));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void rate(AddCommentActivity activity, int... stars) {
        ListView indexes = (ListView) activity.findViewById(R.id.comment_index_view);
        for (int i = 0; i < stars.length; i++) {
            // Each row is inflated fresh with no convertView, and its rating is set on that new
            // view in criterion order.
            View row = indexes.getAdapter().getView(i, null, indexes);
            ((RatingBar) row.findViewById(R.id.comment_index_score)).setRating(stars[i]);
        }
    }

    /** Picture files as the photo picker hands them back. */
    private static void pick(AddCommentActivity activity, int count) throws Exception {
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            // Each file is a real 40 x 30 JPEG at quality 90, so the activity gets a decodable
            // image to show.
            File file = File.createTempFile("pick", ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths[i] = file.getAbsolutePath();
        }
        // The add-picture click must already have started the multiple-pick request; the result
        // answers it with the paths under all_path.
        Intent request = nextStarted(activity);
        assertEquals("TALDERO_ACTION_MULTIPLE_PICK", request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
    }

    private static int shownPictures(AddCommentActivity activity) {
        LinearLayout pictures = (LinearLayout) activity.findViewById(R.id.add_comment_show_picture);
        int shown = 0;
        for (int i = 0; i < pictures.getChildCount(); i++) {
            // Only visible children are counted, since the picture strip may hold slots that are
            // hidden.
            shown += pictures.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void commentWithRatingsAndPictures() throws Exception {
        final AddCommentActivity activity = commentOn("813001");
        assertEquals("被评摄影师", text(activity, R.id.add_comment_account_name));
        assertEquals("评论用服务", text(activity, R.id.add_comment_style_name));
        assertEquals("2", text(activity, R.id.add_comment_order_quantity));
        // Prices are shown as doubles, so 250 becomes "250.0" and the total 500 becomes "500.0".
        assertEquals("250.0", text(activity, R.id.add_comment_order_price));
        assertEquals("500.0", text(activity, R.id.add_comment_order_sum));
        assertTrue(text(activity, R.id.add_comment_order_appointment_date).endsWith(" 14:30"));
        assertTrue(text(activity, R.id.add_comment_order_date).endsWith(" 09:15"));
        ListView indexes = (ListView) activity.findViewById(R.id.comment_index_view);
        // The service has three rating criteria, which rate fills below with 5, 4 and 3.
        assertEquals(3, indexes.getAdapter().getCount());

        activity.findViewById(R.id.add_comment_add_picture).performClick();
        pick(activity, 2);
        assertTrue(waitFor(() -> shownPictures(activity) == 2));

        ((EditText) activity.findViewById(R.id.add_comment_description)).setText("拍得不错，下次还来。");
        rate(activity, 5, 4, 3);
        // A rated row reused for another criterion keeps the first one's score.
        View row = indexes.getAdapter().getView(0, null, indexes);
        ((RatingBar) row.findViewById(R.id.comment_index_score)).setRating(5);
        indexes.getAdapter().getView(1, row, indexes);
        // The stored scores checked below still read 2:4, so rebinding the rated row to criterion
        // 2 did not overwrite that criterion's score.
        activity.findViewById(R.id.add_comment_submit).performClick();
        assertTrue(waitFor(() -> "非常感谢您的评论.".equals(toast())));
        // After a successful submit the submit bar is hidden and the description can no longer be
        // edited.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_add_comment_submit).getVisibility());
        assertFalse(activity.findViewById(R.id.add_comment_description).isEnabled());

        String comment = null;
        // If several dump rows mention this order, the last one is kept.
        for (String line : Backoffice.dump("comment").split("\n")) {
            if (line.contains("orderId=813001")) {
                comment = line;
            }
        }
        assertTrue(comment, comment != null && comment.contains("scores=1:5,2:4,3:3") && comment.contains("description=拍得不错，下次还来。"));
        // Splits the text from images= to the line's end on commas, so two stored paths give two
        // pieces.
        assertEquals(2, comment.substring(comment.indexOf("images=")).split(",").length);
        assertTrue(Backoffice.order("813001").contains("commentStatus=true"));
        // Once commented, the order drops out of the awaiting-comment list.
        assertFalse(ids(toComment()).contains("813001"));
    }

    @Test
    public void checksBeforeSubmitting() {
        final AddCommentActivity activity = commentOn("813002");
        EditText description = (EditText) activity.findViewById(R.id.add_comment_description);
        activity.findViewById(R.id.add_comment_submit).performClick();
        // The checks fire in order: empty text first, then length, then each criterion's score.
        assertEquals("请填写体验心得.", toast());
        // Builds a string of 256 identical characters, one over the 255-character limit.
        description.setText(new String(new char[256]).replace('\0', '好'));
        settle(600);
        activity.findViewById(R.id.add_comment_submit).performClick();
        assertEquals("体验心得不能超过255个字.", toast());
        description.setText("很好");
        // The second criterion gets 0 stars, which counts as unrated, and the toast names that
        // criterion.
        rate(activity, 5, 0, 4);
        settle(600);
        activity.findViewById(R.id.add_comment_submit).performClick();
        assertEquals("请为[服务态度]评分.", toast());
        settle(300);
        // None of the rejected submits reached the server, so the order stays uncommented.
        assertFalse(Backoffice.order("813002").contains("commentStatus=true"));
    }

    @Test
    public void atMostFourPicturesAndALongPressRemovesOne() throws Exception {
        final AddCommentActivity activity = commentOn("813003");
        activity.findViewById(R.id.add_comment_add_picture).performClick();
        pick(activity, 4);
        assertTrue(waitFor(() -> shownPictures(activity) == 4));
        activity.findViewById(R.id.add_comment_add_picture).performClick();
        // With four pictures shown, the add button only toasts the limit instead of opening the
        // picker.
        assertEquals("最多上传4张照片.", toast());

        LinearLayout pictures = (LinearLayout) activity.findViewById(R.id.add_comment_show_picture);
        // A long press on the second thumbnail removes that picture from the strip.
        pictures.getChildAt(1).performLongClick();
        assertEquals(3, shownPictures(activity));
        activity.findViewById(R.id.add_comment_add_picture).performClick();
        // The picker is asked only for the free slots: 4 allowed minus 3 shown gives 1.
        assertEquals(1, nextStarted(activity).getIntExtra("selectNumber", -1));
    }

    @Test
    public void aRefusedCommentAndMissingCriteriaAreReported() {
        storeAccount(BUYER, "user", "13880001003", PASSWORD_HASH);
        // Already commented on the stand-in, so it refuses another comment.
        Backoffice.add(shot("813004") + " | commentStatus=true");
        // Here the activity is built straight from an OrderMaster extra instead of through the
        // order list, so it can point at an order that is already commented.
        OrderMaster order = new OrderMaster();
        order.setId("813004");
        order.setSourceAccountId(BUYER);
        order.setRemarkAccountId(SELLER);
        order.setStyleId(8301);
        order.setUserType("S");
        order.setCreatedDate("2026-01-01 10:00");
        order.setAppointmentDate("2026-01-02 10:00");
        final AddCommentActivity activity = Robolectric.buildActivity(AddCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class).putExtra("orderMaster", order)).setup().get();
        final ListView indexes = (ListView) activity.findViewById(R.id.comment_index_view);
        assertTrue(waitFor(() -> indexes.getAdapter() != null));
        ((EditText) activity.findViewById(R.id.add_comment_description)).setText("再评一次");
        rate(activity, 4, 4, 4);
        activity.findViewById(R.id.add_comment_submit).performClick();
        // The refusal is reported by a toast, and the submit bar stays visible.
        assertTrue(waitFor(() -> "评论失败，请重试.".equals(toast())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_add_comment_submit).getVisibility());

        // An unknown user type makes loading the rating criteria fail, which a toast reports; only
        // setup is run, and the activity itself is not used.
        order.setUserType("X");
        Robolectric.buildActivity(AddCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class).putExtra("orderMaster", order)).setup();
        assertTrue(waitFor(() -> "评论项获取失败.".equals(toast())));
    }
}
