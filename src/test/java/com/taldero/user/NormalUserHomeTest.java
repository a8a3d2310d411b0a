/*
 * Robolectric tests that start NormalUserHomeActivity with a CategoryDisplay extra, and sometimes
 * a "location" extra, then check what the page shows and which screens it starts. seed() adds one
 * photographer and one plain user to Backoffice. The calendar and follow tests write orders and
 * attention rows for these two accounts. The helpers below build the extra, drive the activity
 * through setup() and read TextViews. Server-fed views are polled with waitFor or given time with
 * settle. nextStarted returns the Intent an activity started next, or null if it started none.
 */
package com.taldero.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.kit.ChattingActivity;
import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.NormalUserHomeActivity;
import com.taldero.activities.NormalUserTaHistoryActivity;
import com.taldero.adapter.CalendarViewAdapter;
import com.taldero.Backoffice;
import com.taldero.pojo.CategoryDisplay;
import com.taldero.view.CalendarViewCard;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import unnamed.AppConfig;

/**
 * A photographer's or model's public page, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalUserHomeTest extends AppTestSupport {

    /** A photographer and a user of this test's own, for what the test writes. */
    private static final String BUSY = "U801015";
    /**
     * The follower: the test stores this login in followAndUnfollow, and it is the sourceAccount
     * of every order written in the calendar test.
     */
    private static final String FAN = "U801016";
    /**
     * Static, so once it is set, seed() adds nothing more for as long as the class stays loaded.
     */
    private static boolean seeded;

    @BeforeClass
    public static void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        // Each row names a table, then pipe-separated key=value pairs. BUSY gets both a user row
        // and a photographer row; FAN gets only a user row.
        Backoffice.add(
                "user | account=" + BUSY + " | mobilePhone=13880001015 | password=" + PASSWORD_HASH + " | name=档期摄影 | level=1",
                "photographer | account=" + BUSY + " | equipment=相机 | status=审核通过 | accessLevel=1 | enabled=true",
                "user | account=" + FAN + " | mobilePhone=13880001016 | password=" + PASSWORD_HASH + " | name=关注甲 | level=1");
    }

    /**
     * Only account, name, type and level vary between callers; the picture, phone and rate are the
     * same for everyone. The tests show how type and level are used: "S" shows equipment, "M"
     * shows body measurements, level 2 gives "实名认证用户" and level 1 gives "手机认证用户".
     */
    private static CategoryDisplay person(String account, String name, String userType, int level) {
        CategoryDisplay display = new CategoryDisplay();
        display.setAccount(account);
        display.setName(name);
        display.setUserType(userType);
        display.setImageUrl(AppConfig.imageBaseUrl + "pictures/seed/avatar-u3.png");
        display.setMobilePhone("13800000003");
        display.setRate(4.5f);
        display.setLevel(level);
        return display;
    }

    /**
     * With a null location the extra is left off, so the activity opens on its default tab.
     * setup() runs create, start, resume and visible, so the returned activity is already laid
     * out.
     */
    private static NormalUserHomeActivity open(CategoryDisplay display, String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalUserHomeActivity.class);
        intent.putExtra("categoryDisplay", display);
        if (location != null) {
            intent.putExtra("location", location);
        }
        return Robolectric.buildActivity(NormalUserHomeActivity.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView; the assertions compare the text as a
     * String.
     */
    private static String text(NormalUserHomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabShowsThePhotographerAndHisServices() {
        // Level 2 and type "S": the title and identity text come from the extra, so they are set
        // as soon as setup() returns.
        final NormalUserHomeActivity activity = open(person("U000003", "王摄影", "S", 2), null);
        assertEquals("王摄影", text(activity, R.id.normal_user_home_title));
        assertEquals("实名认证用户", text(activity, R.id.user_identity_text));
        // Equipment comes from the server after setup, so it is polled rather than read once.
        assertTrue(waitFor(() -> text(activity, R.id.normal_user_home_equipment_info).contains("佳能 5D4")));
        assertEquals(View.GONE, activity.findViewById(R.id.normal_user_model_body).getVisibility());
        final ListView services = (ListView) activity.findViewById(R.id.normal_user_home_list_view);
        // Waits until the adapter is set and holds exactly the two services stored for U000003.
        assertTrue(waitFor(() -> services.getAdapter() != null && services.getAdapter().getCount() == 2));
        assertTrue(texts(services).containsAll(Arrays.asList("清新人像写真", "婚礼全天跟拍")));
        // A service opens its page.
        services.performItemClick(services.getChildAt(0), 0, 0);
        Intent next = nextStarted(activity);
        assertEquals("com.taldero.activities.PurchaseServiceActivity", next.getComponent().getClassName());
    }

    @Test
    public void homeTabShowsTheModelsBody() {
        // "HOME" opens the same tab as no location at all. Type "M" switches the section to the
        // model's body.
        final NormalUserHomeActivity activity = open(person("U000004", "赵模特", "M", 1), "HOME");
        assertEquals("手机认证用户", text(activity, R.id.user_identity_text));
        assertTrue(waitFor(() -> text(activity, R.id.normal_user_home_model_height).equals("170CM")));
        assertEquals("50KG", text(activity, R.id.normal_user_home_model_weight));
        assertEquals("84-60-88", text(activity, R.id.normal_user_home_model_bwh));
        // The reverse of the photographer case, where the body section is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.normal_user_photographer_equipment).getVisibility());
    }

    /**
     * Reads the private field by reflection. It returns the card's own list, so each later call
     * sees whatever the card holds at that moment.
     */
    @SuppressWarnings("unchecked")
    private static List<Integer> busyDays(CalendarViewCard card) throws Exception {
        Field field = CalendarViewCard.class.getDeclaredField("busyDays");
        field.setAccessible(true);
        return (List<Integer>) field.get(card);
    }

    @Test
    public void busyDaysAreMarkedAndSwipingMovesOneMonth() throws Exception {
        // The months are taken from the clock at run time, so the orders always fall in the
        // current month and the next one.
        Calendar now = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // "%tY-%<tm" reuses the same Calendar for the zero-padded month. For example, a year with
        // month 3 gives "YYYY-03", and appending "-03" makes a full date.
        String thisMonth = String.format("%tY-%<tm", now);
        String nextMonth = String.format("%tY-%<tm", next);
        // Days 3 and 27 of this month have a booked and an accepted order, and day 8 of next month
        // has a booked one. Day 5 is cancelled, and the assertions below show that day 5 is never
        // marked.
        Backoffice.add(
                "order | id=812001 | sourceAccount=" + FAN + " | remarkAccount=" + BUSY + " | userType=S | styleId=9 | price=699 | quantity=1 | totalMoney=699 | orderTotalMoney=699 | appointmentDate=" + thisMonth + "-03 10:00:00 | createDate={date:-1} 09:00:00 | status=已预约",
                "order | id=812002 | sourceAccount=" + FAN + " | remarkAccount=" + BUSY + " | userType=S | styleId=9 | price=699 | quantity=1 | totalMoney=699 | orderTotalMoney=699 | appointmentDate=" + thisMonth + "-27 10:00:00 | createDate={date:-1} 09:00:00 | status=已受理",
                "order | id=812003 | sourceAccount=" + FAN + " | remarkAccount=" + BUSY + " | userType=S | styleId=9 | price=699 | quantity=1 | totalMoney=699 | orderTotalMoney=699 | appointmentDate=" + thisMonth + "-05 10:00:00 | createDate={date:-1} 09:00:00 | status=已取消",
                "order | id=812004 | sourceAccount=" + FAN + " | remarkAccount=" + BUSY + " | userType=S | styleId=9 | price=699 | quantity=1 | totalMoney=699 | orderTotalMoney=699 | appointmentDate=" + nextMonth + "-08 10:00:00 | createDate={date:-1} 09:00:00 | status=已预约");
        final NormalUserHomeActivity activity = open(person(BUSY, "档期摄影", "S", 1), null);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_calendar);
        // The adapter keeps a fixed set of cards, which are reused as the pages change. cards[0]
        // backs the starting month and cards[1] the next one.
        final CalendarViewCard[] cards = ((CalendarViewAdapter<CalendarViewCard>) pager.getAdapter()).getAllItems();
        // Calendar.MONTH counts from zero, hence the +1. For example, MONTH 4 is shown as "5月".
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(activity, R.id.tvCurrentMonth));
        assertTrue(waitFor(() -> busyDays(cards[0]).contains(3)));
        // The list holds exactly the two active days of this month, in day order.
        assertEquals(Arrays.asList(3, 27), busyDays(cards[0]));

        // Item 499 is one page after the starting item, so the header moves one month forward.
        pager.setCurrentItem(499);
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", text(activity, R.id.tvCurrentMonth));
        // The next month's card gets only its own booking, day 8.
        assertTrue(waitFor(() -> busyDays(cards[1]).equals(Arrays.asList(8))));
        // The first card keeps its own month's days.
        assertEquals(Arrays.asList(3, 27), busyDays(cards[0]));

        // Going back to 498 returns to the current month.
        pager.setCurrentItem(498);
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(activity, R.id.tvCurrentMonth));
        // equals, not contains: after reloading, the days must stay [3, 27] without duplicates.
        assertTrue(waitFor(() -> busyDays(cards[0]).equals(Arrays.asList(3, 27))));
    }

    @Test
    public void taTabShowsRatingsDescriptionAndHistory() {
        // "MINE" opens the TA tab directly, without tapping its menu.
        final NormalUserHomeActivity activity = open(person("U000004", "赵模特", "M", 1), "MINE");
        assertEquals("赵模特", text(activity, R.id.normal_user_ta_user_name));
        assertEquals("手机认证用户", text(activity, R.id.normal_user_ta_identity_text));
        final LinearLayout indexes = (LinearLayout) activity.findViewById(R.id.normal_user_comment_index_layout);
        assertTrue(waitFor(() -> texts(indexes).containsAll(Arrays.asList("专业表现", "服务态度", "准时守约"))));
        // Only checks that some score arrived; the value depends on the stored ratings.
        assertTrue(waitFor(() -> text(activity, R.id.normal_user_ta_good_score).length() > 0));
        final WebView description = (WebView) activity.findViewById(R.id.normal_user_description_web_view);
        // Loaded as HTML, not as URL-encoded data, so a "%" or "#" in it shows as written.
        assertTrue(waitFor(() -> shadowOf(description).getLastLoadDataWithBaseURL() != null));
        // data holds the text exactly as passed to loadDataWithBaseURL.
        assertEquals("<p>平面与服装模特，经验丰富。</p>", shadowOf(description).getLastLoadDataWithBaseURL().data);

        activity.findViewById(R.id.normal_user_ta_history).performClick();
        Intent history = nextStarted(activity);
        assertEquals(NormalUserTaHistoryActivity.class.getName(), history.getComponent().getClassName());
        // Robolectric records started intents but does not launch them, so the history screen is
        // built from the captured Intent.
        NormalUserTaHistoryActivity historyActivity = Robolectric.buildActivity(NormalUserTaHistoryActivity.class, history).setup().get();
        ListView timeline = (ListView) historyActivity.findViewById(R.id.normal_user_ta_history_list_view);
        // Six entries: the stored history of U000004.
        assertEquals(6, timeline.getAdapter().getCount());
    }

    @Test
    public void backOnAnotherTabReturnsToTheHomeTab() {
        NormalUserHomeActivity activity = open(person("U000004", "赵模特", "M", 1), null);
        activity.findViewById(R.id.normal_user_home_menu_ta).performClick();
        // Runs the tab switch that was posted to the main looper before visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.normal_user_ta_user_name).isShown());
        // Another key keeps the tab.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.normal_user_ta_user_name).isShown());
        // Back returns false here, yet it switches to the home tab, and the assertion below shows
        // the activity does not finish.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.normal_user_info_user_name).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void followAndUnfollow() {
        // Logs FAN in, so the watch button acts for FAN and not for a logged-out visitor.
        storeAccount(FAN, "user", "13880001016", PASSWORD_HASH);
        final NormalUserHomeActivity activity = open(person(BUSY, "档期摄影", "S", 1), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.normal_user_home_watch).getVisibility());
        // Gives the stored follow state time to load before the label is read.
        settle(500);
        assertEquals("关注", text(activity, R.id.normal_user_home_watch_text));

        activity.findViewById(R.id.normal_user_home_watch).performClick();
        assertTrue(waitFor(() -> "关注成功".equals(toast())));
        assertEquals("取消关注", text(activity, R.id.normal_user_home_watch_text));
        // The attention table now holds the FAN-to-BUSY row.
        assertTrue(Backoffice.dump("attention").contains("sourceAccount=" + FAN + " | targetAccount=" + BUSY));
        // A new visit starts from the stored state.
        final NormalUserHomeActivity again = open(person(BUSY, "档期摄影", "S", 1), null);
        // A second activity for the same person loads its label from the stored row, not from the
        // first activity.
        assertTrue(waitFor(() -> "取消关注".equals(text(again, R.id.normal_user_home_watch_text))));

        // Lets more than a second pass since the first click before the same button is clicked
        // again.
        settle(1100);
        activity.findViewById(R.id.normal_user_home_watch).performClick();
        assertTrue(waitFor(() -> "取消关注成功".equals(toast())));
        assertEquals("关注", text(activity, R.id.normal_user_home_watch_text));
        // Unfollowing removes the row, so the stored state matches the label again.
        assertFalse(Backoffice.dump("attention").contains("sourceAccount=" + FAN + " | targetAccount=" + BUSY));
    }

    @Test
    public void followNeedsLoginAndIsHiddenOnOnesOwnPage() {
        // Nobody is logged in, so the click shows the login dialog instead of following.
        NormalUserHomeActivity activity = open(person("U000005", "陈摄影", "S", 1), null);
        activity.findViewById(R.id.normal_user_home_watch).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("尚未登录", shadowOf(dialog).getTitle().toString());

        // Logged in as the page's own account, the watch button is hidden.
        storeAccount("U000005", "user", "13800000006", PASSWORD_HASH);
        NormalUserHomeActivity own = open(person("U000005", "陈摄影", "S", 1), null);
        assertEquals(View.GONE, own.findViewById(R.id.normal_user_home_watch).getVisibility());
    }

    @Test
    public void contactOpensTheChatOrAsksToLogIn() {
        NormalUserHomeActivity activity = open(person("U000005", "陈摄影", "S", 1), null);
        activity.findViewById(R.id.normal_user_home_menu_contact).performClick();
        assertEquals("尚未登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // While logged out, the contact button starts nothing.
        assertEquals(null, nextStarted(activity));

        storeAccount("U000004", "user", "13800000004", PASSWORD_HASH);
        // A new activity is built from the same Intent, so it reads the login that was just
        // stored.
        ActivityController<NormalUserHomeActivity> page = Robolectric.buildActivity(NormalUserHomeActivity.class,
                activity.getIntent()).setup();
        page.get().findViewById(R.id.normal_user_home_menu_contact).performClick();
        Intent chat = nextStarted(page.get());
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is with the page owner's account from the extra, not with the logged-in user.
        assertEquals("U000005", chat.getStringExtra(ChattingActivity.EXTRA_USER_ID));
        // A recreation (a rotation) opens no chat by itself and keeps the shown tab.
        page.recreate();
        assertEquals(null, nextStarted(page.get()));
        assertTrue(page.get().findViewById(R.id.normal_user_info_user_name).isShown());
    }
}
