/*
 * Drives the studio's public page (StudioHomeActivity) and the owner's dashboard (StudioActivity)
 * under Robolectric against seeded backoffice data. Each test first sets the signed-in account
 * with storeAccount and opens the page with a CategoryDisplay extra through open. Data that loads
 * after the activity starts is awaited with waitFor before any assertion. The helpers text and
 * pager read the views, and studio builds the search-row object the page is opened with. The tests
 * cover the service list and slides, shop scores and description, contact dialing, the follow
 * toggle, tab choice and the back key, recreation, and the dashboard rows.
 */
package com.taldero.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.Backoffice;
import com.taldero.R;
import com.taldero.activities.AirlineActivity;
import com.taldero.activities.AppointmentActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.PurchaseServiceActivity;
import com.taldero.activities.SellerStyleActivity;
import com.taldero.activities.ShowPictureActivity;
import com.taldero.activities.StudioActivity;
import com.taldero.activities.StudioHomeActivity;
import com.taldero.pojo.CategoryDisplay;
import com.taldero.pojo.Style;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A studio's public page (home, shop details, contact, follow) and the studio owner's dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioTest extends AppTestSupport {

    /** The seed studio as a studio search row shows it, in the given category. */
    private static CategoryDisplay studio(String account, String name, int categoryId) {
        CategoryDisplay display = new CategoryDisplay();
        display.setAccount(account);
        display.setName(name);
        // User type "Y" marks a studio; the dashboard test expects the same "Y" in every intent it
        // starts.
        display.setUserType("Y");
        display.setMobilePhone("13800000005");
        // The prefix comes from the taldero.imageBaseUrl system property; if that property is
        // unset, Java string concatenation turns the null into the text "null".
        display.setImageUrl(System.getProperty("taldero.imageBaseUrl") + "pictures/seed/avatar-y1.png");
        // The shop tab's RatingBar is checked against this 4.5 with a 0.01 tolerance.
        display.setRate(4.5f);
        // The category decides which services the home tab lists first and highlights; the
        // home-tab test passes 2, and the other tests pass 1.
        display.setCategoryId(categoryId);
        return display;
    }

    /**
     * setup() runs the activity through create, start and resume, so its views exist and are
     * attached before a test clicks them.
     */
    private static StudioHomeActivity open(CategoryDisplay display, String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudioHomeActivity.class).putExtra("categoryDisplay", display);
        // When location is null the extra is left out and the page opens on its default tab; the
        // tests pass "MINE" for the shop tab and "HOME" for the home tab.
        if (location != null) {
            intent.putExtra("location", location);
        }
        return Robolectric.buildActivity(StudioHomeActivity.class, intent).setup().get();
    }

    /**
     * Casts without checking, so an id that is not a TextView fails with ClassCastException rather
     * than a failed assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first in child order and returns the first ViewPager found, or null if the
     * subtree has none; the slide view may be the pager itself or a container that holds it.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeTabShowsApprovedPicturesAndServicesOfTheCategoryFirst() {
        storeAccount("U000002", "user", "13800000002", PASSWORD_HASH);
        // Category 2 puts the service of that category at position 0; the test then checks that
        // its category label is drawn in default_yellow and the next row's label in
        // content_fore_second_color.
        final StudioHomeActivity page = open(studio("Y000001", "至善影楼", 2), null);
        assertEquals("至善影楼", text(page, R.id.studio_home_title_text));
        final ListView services = (ListView) page.findViewById(R.id.studio_home_list_view);
        // The adapter is set only after the service load completes, so reading it earlier would
        // hit a null adapter.
        assertTrue(waitFor(() -> services.getAdapter() != null));
        assertEquals(2, services.getAdapter().getCount());
        Style first = (Style) services.getAdapter().getItem(0);
        assertEquals("宝宝百天照", first.getStyleName());
        // Passing a null convertView makes the adapter inflate a new row, so its colors come from
        // binding alone and not from a recycled view.
        View row = services.getAdapter().getView(0, null, services);
        assertEquals(page.getResources().getColor(R.color.default_yellow),
                ((TextView) row.findViewById(R.id.view_service_style_category_name)).getCurrentTextColor());
        View other = services.getAdapter().getView(1, null, services);
        assertEquals(page.getResources().getColor(R.color.content_fore_second_color),
                ((TextView) other.findViewById(R.id.view_service_style_category_name)).getCurrentTextColor());

        final View slides = page.findViewById(R.id.studio_home_slide_image);
        // Both the pager and its adapter must exist before the slides count of 2 is read.
        assertTrue(waitFor(() -> pager(slides) != null && pager(slides).getAdapter() != null));
        assertEquals(View.VISIBLE, slides.getVisibility());
        assertEquals(2, pager(slides).getAdapter().getCount());

        // The click goes to the item listener for position 0, which starts PurchaseServiceActivity
        // with the chosen Style under the "style" extra.
        services.performItemClick(row, 0, 0);
        Intent next = nextStarted(page);
        assertEquals(PurchaseServiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("宝宝百天照", ((Style) next.getSerializableExtra("style")).getStyleName());
    }

    @Test
    public void shopTabShowsScoresAddressAndDescription() throws Exception {
        storeAccount("U000002", "user", "13800000002", PASSWORD_HASH);
        // "MINE" opens the shop details tab directly, so its fields fill in without a menu click.
        final StudioHomeActivity page = open(studio("Y000001", "至善影楼", 1), "MINE");
        assertEquals("至善影楼", text(page, R.id.studio_shop_details_studio_name));
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.studio_shop_details_rating)).getRating(), 0.01f);
        assertTrue(waitFor(() -> text(page, R.id.studio_shop_details_good_score).equals("100%")));
        assertTrue(waitFor(() -> text(page, R.id.studio_shop_details_address).equals("上海 世纪大道100号")));
        final LinearLayout scores = (LinearLayout) page.findViewById(R.id.studio_shop_details_comment_index_layout);
        // Six TextViews are expected in the score layout, as label and value pairs for three
        // criteria; the assertion below checks five of those texts.
        assertTrue(waitFor(() -> texts(scores).size() == 6));
        List<String> shown = texts(scores);
        // The list's toString is the failure message, so a mismatch prints the texts that were
        // actually shown.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("拍摄效果", "5.0", "服务质量", "4.0", "性价比")));
        final WebView description = (WebView) page.findViewById(R.id.studio_shop_details_description_web_view);
        // The description goes into the WebView through loadData, and the shadow records the last
        // call; the check waits until that call has happened.
        assertTrue(waitFor(() -> shadowOf(description).getLastLoadData() != null));
        assertEquals("<p>至善影楼：婚纱、儿童、艺术写真一站式拍摄。</p>", shadowOf(description).getLastLoadData().data);

        // Adds a second studio whose description is empty, to check the placeholder text that the
        // page loads in its place.
        Backoffice.add("studio | account=Y000009 | mobilePhone=13800000099 | password=" + PASSWORD_HASH + " | name=空白影楼 | city=杭州 | address=文三路1号 | description=");
        final StudioHomeActivity empty = open(studio("Y000009", "空白影楼", 1), "MINE");
        final WebView none = (WebView) empty.findViewById(R.id.studio_shop_details_description_web_view);
        assertTrue(waitFor(() -> shadowOf(none).getLastLoadData() != null));
        assertEquals("这家伙很懒，暂无描述.", shadowOf(none).getLastLoadData().data);
        // The address line is the city, a space, then the street address, as the seeded fields
        // show.
        assertTrue(waitFor(() -> text(empty, R.id.studio_shop_details_address).equals("杭州 文三路1号")));
    }

    @Test
    public void contactTabShowsThePhoneAndDials() {
        storeAccount("U000002", "user", "13800000002", PASSWORD_HASH);
        StudioHomeActivity page = open(studio("Y000001", "至善影楼", 1), null);
        // The service menu item opens the contact dialog instead of switching tabs.
        page.findViewById(R.id.studio_home_menu_service).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(contact.isShowing());
        TextView phone = (TextView) contact.findViewById(R.id.business_contact_mobile);
        assertEquals("13800000005", phone.getText().toString());
        // CALL_PHONE is granted before the click; the test then expects an ACTION_CALL intent
        // whose tel: URI is the mobilePhone from the CategoryDisplay.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        phone.performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000005", call.getDataString());
    }

    @Test
    public void followToggles() {
        storeAccount("U000002", "user", "13800000002", PASSWORD_HASH);
        final StudioHomeActivity page = open(studio("Y000001", "至善影楼", 1), null);
        final View watch = page.findViewById(R.id.studio_home_watch);
        assertEquals(View.VISIBLE, watch.getVisibility());
        // U000002 does not follow the studio at first, so the label settles on the plain follow
        // text.
        assertTrue(waitFor(() -> text(page, R.id.studio_home_watch_text).equals("关注")));
        // One click follows: a success toast appears, the label changes to the cancel text and the
        // icon becomes ic_watch; a second click reverses it.
        watch.performClick();
        assertTrue(waitFor(() -> "关注成功".equals(toast())));
        assertEquals("取消关注", text(page, R.id.studio_home_watch_text));
        assertEquals(R.drawable.ic_watch, shadowOf(((ImageView) page.findViewById(R.id.studio_home_watch_image)).getDrawable()).getCreatedFromResId());
        // Pauses between the follow and the unfollow clicks, so each toggle is checked on its own.
        settle(600);
        watch.performClick();
        assertTrue(waitFor(() -> "取消关注成功".equals(toast())));
        assertEquals("关注", text(page, R.id.studio_home_watch_text));

        // Someone already following sees the cancel label from the start.
        storeAccount("U000001", "user", "13800000001", PASSWORD_HASH);
        final StudioHomeActivity fan = open(studio("Y000001", "至善影楼", 1), null);
        assertTrue(waitFor(() -> text(fan, R.id.studio_home_watch_text).equals("取消关注")));
    }

    @Test
    public void followNeedsLoginAndIsHiddenOnOwnStudio() {
        // Null fields leave no one signed in, so clicking follow shows the not-logged-in alert
        // instead of sending a request.
        storeAccount(null, null, null, null);
        StudioHomeActivity page = open(studio("Y000001", "至善影楼", 1), null);
        page.findViewById(R.id.studio_home_watch).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("尚未登录", shadowOf(login).getTitle().toString());

        // The owner viewing their own studio gets the follow control set to GONE.
        storeAccount("Y000001", "studio", "13800000005", PASSWORD_HASH);
        page = open(studio("Y000001", "至善影楼", 1), null);
        assertEquals(View.GONE, page.findViewById(R.id.studio_home_watch).getVisibility());
    }

    @Test
    public void locationPicksTheTabAndBackReturnsHome() {
        storeAccount("U000002", "user", "13800000002", PASSWORD_HASH);
        // The page opens on the home tab, and the shop menu click then selects the shop tab.
        StudioHomeActivity page = open(studio("Y000001", "至善影楼", 1), "HOME");
        page.findViewById(R.id.studio_home_menu_shop).performClick();
        settle(100);
        assertEquals(page.getResources().getColor(R.color.selected_menu_color),
                ((TextView) page.findViewById(R.id.studio_home_menu_shop_text)).getCurrentTextColor());
        // A volume key must not change the tab; the shop text keeps the selected color.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(page.getResources().getColor(R.color.selected_menu_color),
                ((TextView) page.findViewById(R.id.studio_home_menu_shop_text)).getCurrentTextColor());
        // Back on a non-home tab switches to the home tab and does not finish the activity, as the
        // color and isFinishing checks confirm.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(100);
        assertFalse(page.isFinishing());
        assertEquals(page.getResources().getColor(R.color.selected_menu_color),
                ((TextView) page.findViewById(R.id.studio_home_menu_main_text)).getCurrentTextColor());
        assertEquals(page.getResources().getColor(R.color.unselected_menu_color),
                ((TextView) page.findViewById(R.id.studio_home_menu_shop_text)).getCurrentTextColor());
    }

    @Test
    public void recreationSavesStateAndKeepsTheTab() {
        storeAccount("U000002", "user", "13800000002", PASSWORD_HASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudioHomeActivity.class)
                .putExtra("categoryDisplay", studio("Y000001", "至善影楼", 1));
        ActivityController<StudioHomeActivity> controller = Robolectric.buildActivity(StudioHomeActivity.class, intent).setup();
        // The shop tab is selected before saving, so the restored page must show the shop tab
        // rather than the default one.
        controller.get().findViewById(R.id.studio_home_menu_shop).performClick();
        controller.get().findViewById(R.id.studio_home_menu_service).performClick();
        // The contact dialog is dismissed before saving; after recreation the latest dialog must
        // still not be showing.
        ShadowDialog.getLatestDialog().dismiss();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));
        StudioHomeActivity page = controller.recreate().get();
        // Exactly two fragments are expected after recreation; a tab fragment added again on top
        // of a restored one would raise this count.
        assertEquals(2, page.getFragmentManager().getFragments().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page.getResources().getColor(R.color.selected_menu_color),
                ((TextView) page.findViewById(R.id.studio_home_menu_shop_text)).getCurrentTextColor());
    }

    @Test
    public void dashboardCountsForALoginMadeAfterItOpened() {
        storeAccount(null, null, null, null);
        // With no one signed in, the dashboard starts LoginActivity as soon as it opens.
        ActivityController<StudioActivity> controller = Robolectric.buildActivity(StudioActivity.class).setup();
        final Activity dashboard = controller.get();
        assertEquals(LoginActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        storeAccount("Y000001", "studio", "13800000005", PASSWORD_HASH);
        // Pause and resume stand in for coming back from the login screen; the dashboard must pick
        // up the account stored in between and show the pending count.
        controller.pause().resume();
        assertTrue(waitFor(() -> dashboard.findViewById(R.id.pending_count).getVisibility() == View.VISIBLE));
        // The seed studio has one appointment in the pending state, so the badge reads "1".
        assertEquals("1", text(dashboard, R.id.pending_count));
    }

    @Test
    public void dashboardRowsOpenTheirScreensAndShowPendingCount() {
        storeAccount("Y000001", "studio", "13800000005", PASSWORD_HASH);
        final Activity dashboard = Robolectric.buildActivity(StudioActivity.class).setup().get();
        assertTrue(waitFor(() -> dashboard.findViewById(R.id.pending_count).getVisibility() == View.VISIBLE));
        assertEquals("1", text(dashboard, R.id.pending_count));

        // The targets and rows arrays are matched by index; each row must start its screen with
        // userType "Y".
        Class<?>[] targets = {ShowPictureActivity.class, SellerStyleActivity.class, AirlineActivity.class};
        int[] rows = {R.id.layout_studio_show_photo, R.id.layout_studio_style, R.id.layout_studio_airline};
        for (int i = 0; i < rows.length; i++) {
            dashboard.findViewById(rows[i]).performClick();
            Intent next = nextStarted(dashboard);
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals("Y", next.getStringExtra("userType"));
        }
        // The description row starts an intent by its action string instead of an activity class.
        dashboard.findViewById(R.id.layout_studio_description).performClick();
        Intent description = nextStarted(dashboard);
        assertEquals("ACTION_TALDERO_DESCRIPTION", description.getAction());
        assertEquals("Y", description.getStringExtra("userType"));

        int[] appointments = {R.id.layout_appointment_pending, R.id.layout_appointment_accept, R.id.layout_appointment_refused,
                R.id.layout_appointment_complete, R.id.layout_user_appointment};
        // The statuses are matched by index with the appointment rows; the last row, which lists
        // all appointments, passes "ALL".
        String[] statuses = {"已预约", "已受理", "已拒绝", "已拍摄", "ALL"};
        for (int i = 0; i < appointments.length; i++) {
            dashboard.findViewById(appointments[i]).performClick();
            Intent next = nextStarted(dashboard);
            assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(statuses[i], next.getStringExtra("status"));
            assertEquals("Y", next.getStringExtra("userType"));
        }
    }
}
