/*
 * Tests PurchaseServiceActivity, the page for booking one Style. style() builds the Style passed
 * in the "style" extra, open() starts the activity, and popup() reads the activity's private
 * popupWindow field by reflection so tests can reach the order popup's views. The tests cover the
 * shown prices and description, the comment and chat entries, the checks made before booking, the
 * popup's count, total and date pickers, and the order outcomes, which are compared with
 * Backoffice.dump("order").
 */
package com.taldero.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.kit.ChattingActivity;
import com.taldero.AppTestSupport;
import com.taldero.Backoffice;
import com.taldero.R;
import com.taldero.activities.CompletedOrderActivity;
import com.taldero.activities.MyInfoActivity;
import com.taldero.activities.PurchaseServiceActivity;
import com.taldero.activities.ServiceCommentActivity;
import com.taldero.pojo.Style;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import unnamed.AppConfig;

/**
 * Booking a service: the service page, the checks, the order popup, the order and the
 * billing stand-in's unpaid answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseServiceTest extends AppTestSupport {


    static Style style(int id, String account, String userType, String name, float prime, float discount, String unit) {
        Style style = new Style();
        style.setStyleId(id);
        style.setAccountId(account);
        style.setUserType(userType);
        style.setStyleName(name);
        style.setPrimePrice(prime);
        style.setDiscountPrice(discount);
        style.setUnit(unit);
        // The image URL is AppConfig.imageBaseUrl plus a path built from the style id, e.g. id 1
        // gives "pictures/seed/style-1.png".
        style.setStyleImage(AppConfig.imageBaseUrl + "pictures/seed/style-" + id + ".png");
        return style;
    }

    private static Style portrait() {
        // Style 1 is owned by U000003 and priced 600, discounted to 499 per "套". Only the
        // own-service check logs in as its owner.
        return style(1, "U000003", "S", "清新人像写真", 600, 499, "套");
    }

    private static PurchaseServiceActivity open(Style style) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseServiceActivity.class);
        intent.putExtra("style", style);
        // The "mobile" extra equals the phone of U000003, the style's owner.
        intent.putExtra("mobile", "13800000003");
        return Robolectric.buildActivity(PurchaseServiceActivity.class, intent).setup().get();
    }

    private static PopupWindow popup(PurchaseServiceActivity activity) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, so the test fails
        // at once instead of reading a wrong view.
        Field field = PurchaseServiceActivity.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        return (PopupWindow) field.get(activity);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void servicePageShowsPricesDescriptionCommentsAndChat() {
        storeAccount("U000001", "user", "13800000001", PASSWORD_HASH);
        PurchaseServiceActivity activity = open(portrait());
        assertEquals("清新人像写真", text(activity.getWindow().getDecorView(), R.id.purchase_service_title));
        // The prices are floats, so they print with Java's float formatting: 600 becomes "600.0".
        assertEquals("原价:￥600.0/套", text(activity.getWindow().getDecorView(), R.id.purchase_service_prime_price));
        assertEquals("折扣价:￥499.0/套", text(activity.getWindow().getDecorView(), R.id.purchase_service_discount_price));
        final WebView description = (WebView) activity.findViewById(R.id.purchase_service_container);
        // Accepts the description through either loadData or loadDataWithBaseURL; the non-null one
        // gives the HTML that is checked for the description text.
        assertTrue(waitFor(() -> shadowOf(description).getLastLoadDataWithBaseURL() != null
                || shadowOf(description).getLastLoadData() != null));
        String shown = shadowOf(description).getLastLoadData() != null ? shadowOf(description).getLastLoadData().data
                : shadowOf(description).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("外景两小时，精修十张。"));

        activity.findViewById(R.id.purchase_service_menu_comment).performClick();
        Intent comments = nextStarted(activity);
        assertEquals(ServiceCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, ((Style) comments.getSerializableExtra("style")).getStyleId());

        activity.findViewById(R.id.purchase_service_menu_contact).performClick();
        Intent chat = nextStarted(activity);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is opened with the style owner's account as its user id.
        assertEquals("U000003", chat.getStringExtra(ChattingActivity.EXTRA_USER_ID));
    }

    @Test
    public void bookingChecksLoginOwnServiceAndLevel() {
        // The checks run in this order: no login gives the "尚未登录" dialog, and booking one's own
        // style (U000003 owns style 1) gives the "不能自己给自己进行专拍" message.
        PurchaseServiceActivity activity = open(portrait());
        activity.findViewById(R.id.purchase_service_button_taldero).performClick();
        assertEquals("尚未登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        storeAccount("U000003", "user", "13800000003", PASSWORD_HASH);
        activity = open(portrait());
        activity.findViewById(R.id.purchase_service_button_taldero).performClick();
        assertEquals("不能自己给自己进行专拍", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A phone-verified user may not book a model who takes real-name verified users only.
        storeAccount("U000002", "user", "13800000002", PASSWORD_HASH);
        final PurchaseServiceActivity limited = open(style(5, "U000004", "M", "平面拍摄模特", 500, 400, "时"));
        // Clears earlier dialogs, so the wait below succeeds only on a dialog raised by this
        // click, which arrives asynchronously.
        ShadowAlertDialog.reset();
        limited.findViewById(R.id.purchase_service_button_taldero).performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("专拍限制", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, so the MyInfoActivity start
        // is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MyInfoActivity.class.getName(), nextStarted(limited).getComponent().getClassName());
    }

    @Test
    public void bookingCreatesAnUnpaidOrderAndTheBillingAnswersUnpaid() throws Exception {
        // A buyer of this test's own, real-name verified.
        Backoffice.add("user | account=U801010 | mobilePhone=13880001010 | password=" + PASSWORD_HASH + " | name=订购人 | level=2");
        storeAccount("U801010", "user", "13880001010", PASSWORD_HASH);
        final PurchaseServiceActivity activity = open(portrait());
        activity.findViewById(R.id.purchase_service_button_taldero).performClick();
        final PopupWindow popup = popup(activity);
        assertTrue(waitFor(popup::isShowing));
        View view = popup.getContentView();
        // One unit gives 499.00. The plus button raises the count to 2 and the total to 2 × 499 =
        // 998.00, always with two decimals.
        assertEquals("499.00", text(view, R.id.popup_service_order_sum));
        view.findViewById(R.id.popup_service_order_plus).performClick();
        assertEquals("2", text(view, R.id.popup_service_order_number));
        assertEquals("998.00", text(view, R.id.popup_service_order_sum));

        // Reopened, the popup still shows the total for the chosen count.
        popup.dismiss();
        settle(1100);
        activity.findViewById(R.id.purchase_service_button_taldero).performClick();
        assertTrue(waitFor(popup::isShowing));
        // view is the content view fetched before dismissing, so these checks show that the
        // reopened popup kept the count and total.
        assertEquals("2", text(view, R.id.popup_service_order_number));
        assertEquals("998.00", text(view, R.id.popup_service_order_sum));

        // Next year, 3 March, 09:30.
        ((NumberPicker) view.findViewById(R.id.popup_service_year)).setValue(1);
        ((NumberPicker) view.findViewById(R.id.popup_service_month)).setValue(3);
        ((NumberPicker) view.findViewById(R.id.popup_service_day)).setValue(7);
        ((NumberPicker) view.findViewById(R.id.popup_service_hour)).setValue(9);
        ((NumberPicker) view.findViewById(R.id.popup_service_minute)).setValue(1);
        // The picker values are expected to give the appointment (this year + 1)-03-07 09:30:00,
        // the string searched for below. The confirm tip changes at once, while the order is being
        // sent.
        view.findViewById(R.id.popup_service_order_confirm_view).performClick();
        assertEquals("加载付款界面...", text(view, R.id.popup_service_confirm_tip));

        assertTrue(waitFor(() -> !popup.isShowing()));
        assertEquals("支付未完成，可在我的订单中继续支付.", toast());
        String date = (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-03-07 09:30:00";
        String order = null;
        // Keeps the last order line that has this buyer and seller and that exact appointment
        // date.
        for (String line : Backoffice.dump("order").split("\n")) {
            if (line.contains("sourceAccount=U801010 | remarkAccount=U000003") && line.contains(date)) {
                order = line;
            }
        }
        assertTrue(order, order != null && order.contains("status=待付款") && order.contains("quantity=2")
                && order.contains("orderTotalMoney=998"));

        // It shows in the buyer's 待付款 list.
        final String id = order.substring(order.indexOf(" id=") + 4, order.indexOf(" |", order.indexOf(" id=")));
        // No new login is stored; the U801010 account stored above is still used for the 待付款 list.
        // The wait ends when the first row's texts include the new order id.
        final CompletedOrderActivity unpaid = Robolectric.buildActivity(CompletedOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompletedOrderActivity.class).putExtra("status", "待付款")).setup().get();
        final ListView list = (ListView) unpaid.findViewById(R.id.completed_order_view);
        assertTrue(waitFor(() -> list.getAdapter() != null && texts(list.getAdapter().getView(0, null, list)).contains(id)));
    }

    @Test
    public void aTimeNotAfterNowIsRefused() throws Exception {
        storeAccount("U000001", "user", "13800000001", PASSWORD_HASH);
        PurchaseServiceActivity activity = open(portrait());
        activity.findViewById(R.id.purchase_service_button_taldero).performClick();
        final PopupWindow popup = popup(activity);
        assertTrue(waitFor(popup::isShowing));
        View view = popup.getContentView();
        // The popup starts at today's date and this hour's full hour, which is already past.
        ((NumberPicker) view.findViewById(R.id.popup_service_minute)).setValue(0);
        String orders = Backoffice.dump("order");
        ShadowAlertDialog.reset();
        view.findViewById(R.id.popup_service_order_confirm_view).performClick();
        assertEquals("预约时间不能小于当前时间.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        settle(300);
        // The order dump taken before the click is unchanged after a 300 ms settle, so no order
        // was created.
        assertEquals(orders, Backoffice.dump("order"));
    }

    @Test
    public void aRefusedOrderShowsTheFailure() throws Exception {
        storeAccount("U000001", "user", "13800000001", PASSWORD_HASH);
        // No such service on the stand-in: it answers "error".
        PurchaseServiceActivity activity = open(style(999, "U000003", "S", "不存在", 100, 90, "套"));
        activity.findViewById(R.id.purchase_service_button_taldero).performClick();
        final PopupWindow popup = popup(activity);
        assertTrue(waitFor(popup::isShowing));
        View view = popup.getContentView();
        ((NumberPicker) view.findViewById(R.id.popup_service_year)).setValue(1);
        view.findViewById(R.id.popup_service_order_confirm_view).performClick();
        assertTrue(waitFor(() -> "预约失败，可能是网络不稳定，请稍后重试.".equals(toast())));
        // The popup stays open after the failure toast, so the user can try again.
        assertTrue(popup.isShowing());
    }
}
