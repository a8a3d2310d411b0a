/*
 * Checks the personal page in MyInfoActivity in three states: logged out, where the name row asks
 * for login and the account rows open the login screen; logged in with server data, where counts,
 * order badges and the model row follow the server and a pull to refresh picks up new data; and
 * logged in, where each row opens its screen. Accounts come from registerAccount, server data from
 * serverSet, serverAdd and AttentionService, and login from storeAccount.
 */
package com.taldero.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.BasicUserInfoActivity;
import com.taldero.activities.CompletedOrderActivity;
import com.taldero.activities.FeedbackActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.ModelActivity;
import com.taldero.activities.MyAttentionActivity;
import com.taldero.activities.MyFansActivity;
import com.taldero.activities.MyInfoActivity;
import com.taldero.activities.PhotographerActivity;
import com.taldero.activities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AttentionService;
import unnamed.DigestHelper;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends AccountTestSupport {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row directly, without the debounce wait of tap, and names the started screen with
     * its status extra when present. Example: the unpaid-order row gives the
     * CompletedOrderActivity class name, a space, then its status text.
     */
    private static String opened(Activity activity, View root, int id) {
        root.findViewById(id).performClick();
        Intent next = nextStarted(activity);
        return next.getComponent().getClassName() + (next.hasExtra("status") ? " " + next.getStringExtra("status") : "");
    }

    @Test
    public void loggedOutTheRowsAskForLogin() {
        // The controller is kept so the same activity can be paused and resumed after logging in.
        ActivityController<MyInfoActivity> controller = Robolectric.buildActivity(MyInfoActivity.class).setup();
        Activity mine = controller.get();
        final View root = mine.getWindow().getDecorView();
        // Logged out, the name row shows the login/register prompt and the customer block is
        // hidden.
        assertEquals("登录/注册", text(root, R.id.name));
        assertEquals(View.GONE, root.findViewById(R.id.layout_customer).getVisibility());
        assertEquals(LoginActivity.class.getName(), opened(mine, root, R.id.layout_basic_information));
        assertEquals(LoginActivity.class.getName(), opened(mine, root, R.id.layout_my_attention));
        assertEquals(LoginActivity.class.getName(), opened(mine, root, R.id.layout_my_fans));

        // Logged in there and back, the page shows the account and its rows open their screens.
        final String phone = freshPhone();
        // Storing the account while the page is open changes nothing on screen until the page
        // resumes.
        storeAccount(registerAccount(phone, "abc123", "U"), "user", phone, DigestHelper.hashToHex("abc123"));
        // Pause then resume makes the page reload with the stored account; the telephone row is
        // the sign it did.
        controller.pause().resume();
        assertTrue(waitFor(() -> phone.equals(text(root, R.id.telephone))));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_customer).getVisibility());
        assertEquals(BasicUserInfoActivity.class.getName(), opened(mine, root, R.id.layout_basic_information));
        assertEquals(MyFansActivity.class.getName(), opened(mine, root, R.id.layout_my_fans));
    }

    @Test
    public void loggedInShowsTheUserCountsAndBadgesAndRefreshes() throws Exception {
        final String phone = freshPhone();
        // The page's account is registered as a model ("M"); a second, user-type account acts as
        // its fan.
        final String id = registerAccount(phone, "abc123", "M");
        String fan = registerAccount(freshPhone(), "abc123", "U");
        // With an enabled model record the model row shows and the photographer row stays hidden.
        serverSet("model | account=" + id + " | enabled=true");
        // One followed account and one fan give the counts of 1 waited for below.
        new AttentionService().addAttention(id, "U000003", "S");
        new AttentionService().addAttention(fan, id, "M");
        // The order id is 9, the eight digits after 139 and a serial. Example: phone 13912345678
        // gives id 9123456781, and the second order below ends in 2, so fresh phones do not clash.
        serverAdd("order | id=9" + phone.substring(3) + "1 | sourceAccount=" + id + " | remarkAccount=U000003 | userType=S | styleId=1 | status=待付款");
        serverSet("user | account=" + id + " | name=木子");
        // The stored user type is "user" even though the account registered as a model.
        storeAccount(id, "user", phone, DigestHelper.hashToHex("abc123"));

        MyInfoActivity mine = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        final View root = mine.getWindow().getDecorView();
        // The fragment's root view is the refresh layout.
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) mine.getSupportFragmentManager().findFragmentByTag("my_info_fragment").getView();
        // Name, counts, version row and badge arrive from separate loads, so all are awaited in
        // one condition before any single assert.
        assertTrue(waitFor(() -> phone.equals(text(root, R.id.telephone)) && !refresh.isRefreshing()
                && "木子".equals(text(root, R.id.name))
                && root.findViewById(R.id.setting_version).getVisibility() == View.VISIBLE
                && "1".equals(text(root, R.id.attention_sum)) && "1".equals(text(root, R.id.fans_sum))
                && root.findViewById(R.id.order_pay_count).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_customer).getVisibility());
        assertEquals("1", text(root, R.id.attention_sum));
        assertEquals("1", text(root, R.id.fans_sum));
        assertEquals("1", text(root, R.id.order_pay_count));
        assertEquals(View.VISIBLE, root.findViewById(R.id.order_pay_count).getVisibility());
        // No order has the appointed status yet, so its badge stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.order_appointing_count).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_model).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_photographer).getVisibility());

        // A second order with the appointed status and a second followed account change the server
        // data behind the page.
        serverAdd("order | id=9" + phone.substring(3) + "2 | sourceAccount=" + id + " | remarkAccount=U000003 | userType=S | styleId=1 | status=已预约");
        new AttentionService().addAttention(id, "U000004", "M");
        // pullToRefresh calls the layout's listener through reflection, the same path a swipe
        // takes.
        pullToRefresh(refresh);
        // After the refresh the follow count goes from 1 to 2 and the appointed badge appears with
        // 1.
        assertTrue(waitFor(() -> "2".equals(text(root, R.id.attention_sum))
                && root.findViewById(R.id.order_appointing_count).getVisibility() == View.VISIBLE));
        assertEquals("1", text(root, R.id.order_appointing_count));
    }

    @Test
    public void loggedInEachRowOpensItsScreen() {
        String phone = freshPhone();
        String id = registerAccount(phone, "abc123", "M");
        storeAccount(id, "user", phone, DigestHelper.hashToHex("abc123"));
        Activity mine = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        View root = mine.getWindow().getDecorView();
        String order = CompletedOrderActivity.class.getName();
        // All order rows open the same screen and differ only in the status extra; the
        // not-completed row passes ALL.
        assertEquals(order + " 待付款", opened(mine, root, R.id.layout_order_pay));
        assertEquals(order + " 已预约", opened(mine, root, R.id.layout_order_appointing));
        assertEquals(order + " 已受理", opened(mine, root, R.id.layout_order_appoint_success));
        assertEquals(order + " 已拒绝", opened(mine, root, R.id.layout_order_appoint_fail));
        assertEquals(order + " 待评论", opened(mine, root, R.id.layout_order_comment));
        assertEquals(order + " ALL", opened(mine, root, R.id.layout_not_completed_order));
        assertEquals(MyAttentionActivity.class.getName(), opened(mine, root, R.id.layout_my_attention));
        assertEquals(MyFansActivity.class.getName(), opened(mine, root, R.id.layout_my_fans));
        assertEquals(BasicUserInfoActivity.class.getName(), opened(mine, root, R.id.layout_basic_information));
        assertEquals(ModelActivity.class.getName(), opened(mine, root, R.id.layout_model));
        assertEquals(PhotographerActivity.class.getName(), opened(mine, root, R.id.layout_photographer));
        assertEquals(SettingActivity.class.getName(), opened(mine, root, R.id.layout_setting));
        assertEquals(FeedbackActivity.class.getName(), opened(mine, root, R.id.layout_feedback));
    }
}
