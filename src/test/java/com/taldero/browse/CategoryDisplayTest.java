/*
 * Drives the category results screen against the test server: the first page of rows, the user
 * type, style and region filters, keyword search, paging by pulling up, refreshing, and opening a
 * row. Tests open the screen with a Category extra, then use awaitRows to wait until the adapter
 * holds an exact count and the refresh spinner has stopped. Filters are driven by choose, which
 * opens a filter's popup, reads each entry's first text and clicks the matching entry. The paging
 * and search tests upload sixteen photographers through the server's admin path and switch the
 * current city to PAGING_CITY so that only those photographers are listed.
 */
package com.taldero.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.CategoryDisplayActivity;
import com.taldero.activities.NormalUserHomeActivity;
import com.taldero.activities.StudioHomeActivity;
import com.taldero.pojo.Category;
import com.taldero.pojo.CategoryDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.CityPrefs;
import unnamed.RegionLoader;

/**
 * Browsing a category: the result list, its filters, keyword search, paging and opening a row.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDisplayTest extends AppTestSupport {

    /** Sixteen photographers of 商业摄影 in a city of their own, for paging and name search. */
    private static final String PAGING_CITY = "测试城";
    /**
     * Guards addPagingData so that the sixteen accounts are posted only while this flag is still
     * unset.
     */
    private static boolean pagingDataAdded;

    /**
     * Builds the extra the screen reads; in these tests userType S starts the list on
     * photographers and Y starts it on studios.
     */
    private static Category category(String id, String name, String userType) {
        Category category = new Category();
        category.setId(id);
        category.setCategory(name);
        category.setUserType(userType);
        return category;
    }

    private static CategoryDisplayActivity open(Category category) {
        return Robolectric.buildActivity(CategoryDisplayActivity.class,
                new Intent().putExtra("category", category)).setup().get();
    }

    private static ListView list(CategoryDisplayActivity screen) {
        return (ListView) screen.findViewById(R.id.category_display_list_view);
    }

    /** Waits for the list to hold the given number of rows with the spinner gone. */
    private static void awaitRows(final CategoryDisplayActivity screen, final int rows) {
        final View refresh = screen.findViewById(R.id.category_display_refresh_layout);
        // Requiring both the exact count and a stopped spinner avoids reading a list that is still
        // being refilled, and the assertion message names the expected count.
        assertTrue("rows: " + rows, waitFor(() -> list(screen).getAdapter() != null
                && list(screen).getAdapter().getCount() == rows
                && !((android.support.v4.widget.SwipeRefreshLayout) refresh).isRefreshing()));
    }

    private static List<String> names(CategoryDisplayActivity screen) {
        List<String> out = new ArrayList<>();
        // Names are read from the adapter's CategoryDisplay items rather than from views, so rows
        // that are off screen are counted as well.
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            out.add(((CategoryDisplay) list(screen).getAdapter().getItem(i)).getName());
        }
        return out;
    }

    private static String text(CategoryDisplayActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens a filter popup and taps the entry with the given text. */
    private static List<String> choose(CategoryDisplayActivity screen, int filterView, int listId, String entry) {
        // The popup shown before the click is remembered so that the wait below only ends on a
        // newly opened popup, not on one left over from an earlier choice.
        final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Taps on one filter closer than half a second apart count as one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        screen.findViewById(filterView).performClick();
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = (ListView) popup.getContentView().findViewById(listId);
        List<String> shown = new ArrayList<>();
        int index = -1;
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so every entry is read whether or not the
            // popup has laid it out; index stays -1 if no entry matches.
            View row = entries.getAdapter().getView(i, null, entries);
            shown.add(texts(row).get(0));
            if (texts(row).get(0).equals(entry)) {
                index = i;
            }
        }
        entries.performItemClick(null, index, index);
        // Idling runs the reload that the click starts before the shown entries are returned.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private static void addPagingData() throws Exception {
        if (!pagingDataAdded) {
            addPhotographers(1, 16);
            pagingDataAdded = true;
        }
    }

    private static void addPhotographers(int from, int to) throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = from; i <= to; i++) {
            // For i from 1 to 16, the account ids run from T900001 to T900016 and the phones from
            // 13900000001 to 13900000016.
            String account = String.format("T9%05d", i);
            lines.append("user | account=").append(account).append(" | mobilePhone=1390000").append(String.format("%04d", i))
                    .append(" | name=").append(i == 7 ? "孙七摄影" : "测试摄影" + i).append(" | city=").append(PAGING_CITY)
                    .append(" | region=测试区 | figureUrl=pictures/seed/avatar-u3.png | level=1\n");
            lines.append("photographer | account=").append(account).append(" | status=审核通过\n");
            // Each style is in category 13 with user type S, which is why opening 商业摄影 in
            // PAGING_CITY lists these photographers.
            lines.append("style | id=").append(9000 + i).append(" | account=").append(account)
                    .append(" | userType=S | name=测试套餐 | categoryId=13 | primePrice=300 | discountPrice=").append(200 + i)
                    .append(" | unit=时 | status=审核通过\n");
        }
        // The lines are posted as UTF-8 to admin/add under the base URL taken from the
        // taldero.soapBaseUrl system property, and any reply other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("taldero.soapBaseUrl") + "admin/add").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Scrolls to the last row and pulls the list up past it. */
    private static void pullUp(CategoryDisplayActivity screen) {
        ListView list = list(screen);
        // Selecting the last row first makes the drag happen with the list already at its end.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = screen.findViewById(R.id.category_display_refresh_layout);
        long now = SystemClock.uptimeMillis();
        // The drag starts at mid width, 10 px above the bottom edge, moves 150 px upward over 40
        // ms, and then lifts.
        float x = refresh.getWidth() / 2f, bottom = refresh.getHeight() - 10f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bottom, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, bottom - 150, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, bottom - 150, 0));
        // A settle after the gesture leaves time for any page load to start and finish.
        settle(800);
    }

    @Test
    public void aCategoryListsItsPeopleOrSaysNothingWasFound() {
        // Category 11 with user type S lists a single photographer.
        CategoryDisplayActivity screen = open(category("11", "人像写真", "S"));
        awaitRows(screen, 1);
        assertEquals("摄影师", text(screen, R.id.category_display_user_type_text));
        assertEquals("人像写真", text(screen, R.id.category_display_style_text));
        assertEquals(View.GONE, screen.findViewById(R.id.category_display_region_view).getVisibility());
        View row = list(screen).getChildAt(0);
        List<String> texts = texts(row);
        // A row's texts are, in order, the name, the lowest price, the style, the rating label,
        // and the booking rule text.
        assertEquals("[王摄影, ￥499起, 人像写真]", texts.subList(0, 3).toString());
        assertTrue(texts.get(3).startsWith("评分:"));
        assertEquals("所有用户可进行专拍", texts.get(4));

        screen = open(category("13", "商业摄影", "S"));
        // Category 13 has no photographers in the default city, so the list is empty and the
        // no-result tip is shown.
        awaitRows(screen, 0);
        TextView tip = (TextView) screen.findViewById(R.id.category_display_no_result_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(tip.getText().toString().startsWith("没有找到任何匹配信息"));
    }

    @Test
    public void filtersSwitchTypeStyleAndRegion() {
        CategoryDisplayActivity screen = open(category("11", "人像写真", "S"));
        awaitRows(screen, 1);
        // The type popup lists three kinds; picking the model type reloads a single row and resets
        // the style label to the all-styles entry.
        assertEquals("[影楼, 摄影师, 模特]", choose(screen, R.id.category_display_user_type_view,
                R.id.dialog_popup_user_type_list, "模特").toString());
        awaitRows(screen, 1);
        assertEquals("[赵模特]", names(screen).toString());
        assertEquals("全部风格", text(screen, R.id.category_display_style_text));
        assertEquals("[全部风格, 平面模特, 服装模特, 礼仪模特]", choose(screen, R.id.category_display_style_view,
                R.id.dialog_popup_category_list, "服装模特").toString());
        awaitRows(screen, 1);
        assertEquals("服装模特", ((CategoryDisplay) list(screen).getAdapter().getItem(0)).getCategoryName());
        // The model's booking rule text differs from the photographer's in the first test.
        assertEquals("实名认证用户可进行专拍", texts(list(screen).getChildAt(0)).get(4));
        // Back to studios: the region filter shows again and the studios are listed.
        choose(screen, R.id.category_display_user_type_view, R.id.dialog_popup_user_type_list, "影楼");
        // The effectively final copy is needed because screen is reassigned below and a lambda
        // cannot capture it.
        final CategoryDisplayActivity studios = screen;
        assertTrue(waitFor(() -> names(studios).contains("至善影楼")));
        // The region filter is hidden for photographers but shown for studios.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.category_display_region_view).getVisibility());

        screen = open(category("1", "婚纱摄影", "Y"));
        awaitRows(screen, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.category_display_region_view).getVisibility());
        List<String> regions = choose(screen, R.id.category_display_region_view, R.id.dialog_popup_region_list, "黄浦区");
        // After the leading all-regions entry, the regions are the same ones RegionLoader gives
        // for 上海 in the test below.
        assertEquals("[全部城区, 黄浦区, 徐汇区, 长宁区, 静安区, 浦东新区, 闵行区]", regions.toString());
        // 黄浦区 holds no studios, while 浦东新区 holds the single one.
        awaitRows(screen, 0);
        choose(screen, R.id.category_display_region_view, R.id.dialog_popup_region_list, "浦东新区");
        awaitRows(screen, 1);
        assertEquals("[至善影楼]", names(screen).toString());
    }

    @Test
    public void aRegionLoaderUsedTwiceGivesOnlyTheSecondCitysRegions() {
        final List<Object> results = new ArrayList<>();
        // Each result is the msg.obj of one message handled on the main looper, collected in
        // arrival order.
        RegionLoader loader = new RegionLoader(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.obj);
            }
        });
        loader.loadRegions("上海");
        assertTrue(waitFor(() -> results.size() == 1));
        // The second load starts only after the first result has arrived, so each result can be
        // matched to one city.
        loader.loadRegions("北京");
        assertTrue(waitFor(() -> results.size() == 2));
        assertEquals("[黄浦区, 徐汇区, 长宁区, 静安区, 浦东新区, 闵行区]", results.get(0).toString());
        assertEquals("[东城区, 西城区, 朝阳区, 海淀区]", results.get(1).toString());
    }

    @Test
    public void choosingAStyleBeforeATypeAsksForTheType() {
        // The controller is only created, not resumed, and tapping the style filter at once brings
        // the toast asking for a user type first.
        ActivityController<CategoryDisplayActivity> controller = Robolectric.buildActivity(CategoryDisplayActivity.class,
                new Intent().putExtra("category", category("11", "人像写真", "S"))).create();
        controller.get().findViewById(R.id.category_display_style_view).performClick();
        assertEquals("清先选择用户类型", toast());
    }

    @Test
    public void keywordSearchFindsByName() throws Exception {
        addPagingData();
        // The city is switched after the upload so the screen lists only the sixteen uploaded
        // photographers.
        CityPrefs.saveCurrentCity(PAGING_CITY);
        CategoryDisplayActivity screen = open(category("13", "商业摄影", "S"));
        // Only 15 of the 16 appear at first, which is the size of the first page.
        awaitRows(screen, 15);
        screen.findViewById(R.id.category_display_search_image).performClick();
        EditText box = (EditText) screen.findViewById(R.id.category_display_search_edit);
        TextView button = (TextView) screen.findViewById(R.id.category_display_search_btn);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("请输入摄影师姓名", box.getHint().toString());
        // With an empty box the button reads cancel, and clicking it hides the box and leaves all
        // 15 rows.
        box.setText("");
        assertEquals("取消", button.getText().toString());
        button.performClick();
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertEquals(15, list(screen).getAdapter().getCount());

        screen.findViewById(R.id.category_display_search_image).performClick();
        // Once the box has text the button reads search, and searching 孙七 leaves only entry 7.
        box.setText("孙七");
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        awaitRows(screen, 1);
        assertEquals("[孙七摄影]", names(screen).toString());
    }

    @Test
    public void pagingLoadsMoreUntilAnEmptyPageAndRefreshStartsOver() throws Exception {
        addPagingData();
        CityPrefs.saveCurrentCity(PAGING_CITY);
        CategoryDisplayActivity screen = open(category("13", "商业摄影", "S"));
        awaitRows(screen, 15);
        // The uploaded accounts have no reviews, so the rating text is the no-reviews label.
        assertEquals("暂无评价", texts(list(screen).getChildAt(0)).get(3));
        // The first pull-up loads page two, which holds the sixteenth photographer; the second
        // pull-up gets an empty page and the count stays at 16.
        pullUp(screen);
        awaitRows(screen, 16);
        pullUp(screen);
        settle(500);
        assertEquals(16, list(screen).getAdapter().getCount());
        // After the empty page, people added later (from offset 30 on) are not loaded until a refresh.
        addPhotographers(17, 31);
        pullUp(screen);
        settle(500);
        assertEquals(16, list(screen).getAdapter().getCount());

        ((android.support.v4.widget.SwipeRefreshLayout) screen.findViewById(R.id.category_display_refresh_layout))
                .setRefreshing(true);
        list(screen).setSelection(0);
        // A pull-down refresh as the layout's listener receives it.
        org.robolectric.util.ReflectionHelpers.<android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener>getField(
                screen.findViewById(R.id.category_display_refresh_layout), "mListener").onRefresh();
        // The refresh starts over at a first page of 15, and one pull-up then brings the list to
        // 30 of the 31.
        awaitRows(screen, 15);
        pullUp(screen);
        awaitRows(screen, 30);
    }

    @Test
    public void aRowOpensThePersonsPage() {
        CategoryDisplayActivity screen = open(category("11", "人像写真", "S"));
        awaitRows(screen, 1);
        // A photographer row opens NormalUserHomeActivity with the row's CategoryDisplay as its
        // extra, while the studio row below opens StudioHomeActivity.
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        Intent next = nextStarted(screen);
        assertEquals(NormalUserHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("U000003", ((CategoryDisplay) next.getSerializableExtra("categoryDisplay")).getAccount());

        screen = open(category("1", "婚纱摄影", "Y"));
        awaitRows(screen, 1);
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        next = nextStarted(screen);
        assertEquals(StudioHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Y000001", ((CategoryDisplay) next.getSerializableExtra("categoryDisplay")).getAccount());
    }
}
