/*
 * Drives HomeActivity under Robolectric to check the bottom tabs, the back-key exit sequence, the
 * image carousel and its auto-slide timer, the two category grids, the city switcher and the
 * update dialog. Each test builds its own activity, either through open or an ActivityController,
 * and clicks views by id. It then either drains the main looper or polls with the inherited
 * waitFor and settle helpers, because slides, grids, city lists and the update check show up later
 * than the click. Started activities are read back from the application shadow and dialogs from
 * ShadowDialog's shown list. Two tests point AppConfig.soapBaseUrl or a system property at a local
 * port that should refuse connections, and restore them in a finally block.
 */
package com.taldero.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.kit.ConversationListFragment;
import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.BrowserActivity;
import com.taldero.activities.CategoryDisplayActivity;
import com.taldero.activities.HomeActivity;
import com.taldero.activities.LargeImageActivity;
import com.taldero.fragments.HomeFragment;
import com.taldero.fragments.MessageFragment;
import com.taldero.fragments.MyInfoFragment;
import com.taldero.layout.SlideImagesRelativeLayout;
import com.taldero.pojo.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.CityPrefs;
import unnamed.ImageCache;

/**
 * The home screen: tabs, carousel, category grids, switching city and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /**
     * Runs HomeActivity through setup (create, start, resume), so its tab fragments are attached
     * before the caller inspects them.
     */
    private static HomeActivity open(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** The tab fragment now shown, or null. */
    private static Fragment shown(HomeActivity home) {
        // Returns the first visible fragment in manager order and skips null slots in the list.
        // This relies on tabs that are not current reporting isVisible false, so the first match
        // is the current tab.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private static void back(HomeActivity home) {
        // Only ACTION_DOWN is sent, then the main looper is drained so any fragment switch or
        // toast posted by the back handling is applied before the caller asserts.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchAndBackTwiceOnHomeExits() {
        HomeActivity home = open(new Intent());
        assertTrue(shown(home) instanceof HomeFragment);
        home.findViewById(R.id.message_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof ConversationListFragment);
        home.findViewById(R.id.mine_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof MyInfoFragment);

        // From the third tab, one back press returns to the home tab rather than leaving the app.
        back(home);
        assertTrue(shown(home) instanceof HomeFragment);
        // On the home tab the first press only shows the exit-hint toast, and no process kill is
        // recorded yet.
        back(home);
        assertEquals("再按一次返回键，将退出专拍", toast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // A second press right after the hint records the kill of this process.
        back(home);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Clears the recorded kill so later tests in the same JVM do not see it.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void locationExtraPicksTheTab() {
        // A location value other than MINE or MESSAGE falls back to the home tab, as the ELSEWHERE
        // case shows.
        assertTrue(shown(open(new Intent().putExtra("location", "MINE"))) instanceof MyInfoFragment);
        assertTrue(shown(open(new Intent().putExtra("location", "MESSAGE"))) instanceof ConversationListFragment);
        assertTrue(shown(open(new Intent().putExtra("location", "ELSEWHERE"))) instanceof HomeFragment);
    }

    @Test
    public void carouselShowsSlidesThatOpenTheViewerOrTheBrowser() {
        HomeActivity home = open(new Intent());
        final ViewPager slides = (ViewPager) home.findViewById(R.id.homeImagePager);
        // The carousel fills in later, so the test polls until the adapter holds three slides; the
        // indicator group then has one child per slide.
        assertTrue(waitFor(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 3));
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
        // Child 0 of the pager is taken as the first slide. Waiting for its drawable ensures the
        // picture has loaded before it is clicked.
        final ImageView first = (ImageView) slides.getChildAt(0);
        assertTrue(waitFor(() -> first.getDrawable() != null));

        // The first slide has no link: the viewer opens on it with every slide's picture.
        Application app = RuntimeEnvironment.getApplication();
        // A slide without a link starts LargeImageActivity with the URLs of all three slides and
        // the clicked index, here 0.
        first.performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(LargeImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, viewer.getStringArrayExtra("imageUrls").length);
        assertEquals(0, viewer.getIntExtra("position", -1));

        // The third slide links to a web page.
        slides.setCurrentItem(2, false);
        // Drains the looper so the pager lays out the pages around item 2 before their children
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> opened = new ArrayList<>();
        // Clicks every attached page and keeps only BrowserActivity starts. The single-entry list
        // then proves that exactly one attached slide carries a link, and which URL it is.
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(BrowserActivity.class.getName())) {
                opened.add(next.getStringExtra("url"));
            }
        }
        assertEquals("[http://www.photo-booking.example/]", opened.toString());
    }

    @Test
    public void aSlideWithASecureLinkOpensTheBrowser() {
        // A bare Activity hosts the layout directly, so the slide click is checked without
        // HomeActivity or its network loading.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideImagesRelativeLayout layout = new SlideImagesRelativeLayout(activity, null);
        // Each slide is a SparseArray: key 0 holds the picture URL and key 1 the link, here an
        // https one.
        SparseArray<String> slide = new SparseArray<>();
        slide.put(0, AppConfig.imageBaseUrl + "pictures/seed/home-1.png");
        slide.put(1, "https://www.photo-booking.example/");
        layout.loadSlideImages(java.util.Collections.singletonList(slide), ImageCache.getInstance());
        ViewPager pager = (ViewPager) layout.findViewById(R.id.homeImagePager);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        // instantiateItem builds page 0 without a layout pass. Clicking it must start
        // BrowserActivity with the https link passed through unchanged.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.photo-booking.example/", next.getStringExtra("url"));
    }

    @Test
    public void carouselSlidesByItselfAgainAfterTheScreenWasStopped() {
        // The controller is kept so the test can drive pause, stop, start and resume itself.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        final ViewPager slides = (ViewPager) controller.get().findViewById(R.id.homeImagePager);
        assertTrue(waitFor(() -> slides.getAdapter() != null));
        // Starting from item 0, the timer must move the pager to item 1 on its own.
        awaitSlide(slides, 1);
        // Stopped, the timer slides once more and ends; started again, it must slide on.
        controller.pause().stop();
        // After the stop the single remaining move lands on item 2.
        awaitSlide(slides, 2);
        controller.start().resume();
        // After restarting, the next move wraps from the last of the three slides back to item 0,
        // which only happens if the timer runs again.
        awaitSlide(slides, 0);
    }

    private static void awaitSlide(ViewPager slides, int item) {
        // Polls in 200 ms settle steps for up to 12 seconds. If the deadline passes, the final
        // assertEquals reports the item actually reached.
        long end = System.currentTimeMillis() + 12000;
        while (slides.getCurrentItem() != item && System.currentTimeMillis() < end) {
            settle(200);
        }
        assertEquals(item, slides.getCurrentItem());
    }

    @Test
    public void categoryGridsOpenTheCategoryList() {
        HomeActivity home = open(new Intent());
        final ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_pager);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        // Two pages, photographers then models, each a GridView whose item texts are compared
        // below.
        assertEquals(2, pager.getAdapter().getCount());
        GridView photographers = (GridView) pager.getChildAt(0);
        GridView models = (GridView) pager.getChildAt(1);
        assertEquals("[人像写真, 婚礼跟拍, 商业摄影]", texts(photographers).toString());
        assertEquals("[平面模特, 服装模特, 礼仪模特]", texts(models).toString());

        // Moving to page 1 must switch the model tab title to the selected text colour.
        pager.setCurrentItem(1);
        assertEquals(home.getResources().getColor(R.color.text_selected),
                ((TextView) home.findViewById(R.id.home_tab_model)).getCurrentTextColor());

        // Clicking position 1 of the photographer grid must start CategoryDisplayActivity with
        // that Category, whose id 12 and user type S are checked.
        photographers.performItemClick(photographers.getChildAt(1), 1, 1);
        Intent next = nextStarted(home);
        assertEquals(CategoryDisplayActivity.class.getName(), next.getComponent().getClassName());
        Category category = (Category) next.getSerializableExtra("category");
        assertEquals("12", category.getId());
        assertEquals("S", category.getUserType());
    }

    @Test
    public void rebuiltViewsShowEachPageAndMessageOnce() {
        HomeActivity home = open(new Intent());
        final ViewPager first = (ViewPager) home.findViewById(R.id.home_view_pager);
        assertTrue(waitFor(() -> first.getAdapter() != null));
        android.support.v4.app.FragmentManager tabs = home.getSupportFragmentManager();
        Fragment fragment = shown(home);
        // Detaching and re-attaching recreates the fragment's view. The fresh pager is therefore
        // found through fragment.getView(), and it must still hold exactly two pages.
        tabs.beginTransaction().detach(fragment).commitNow();
        tabs.beginTransaction().attach(fragment).commitNow();
        final ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.home_view_pager);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        assertEquals(2, pager.getAdapter().getCount());

        // MessageFragment is a framework fragment, so it is hosted by a plain Activity's
        // android.app FragmentManager. After the same detach/attach cycle the list must still
        // count 10 rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.app.Fragment messages = new MessageFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
        activity.getFragmentManager().beginTransaction().detach(messages).commitNow();
        activity.getFragmentManager().beginTransaction().attach(messages).commitNow();
        assertEquals(10, ((ListView) messages.getView().findViewById(R.id.message_list_view)).getAdapter().getCount());
    }

    @Test
    public void leavingBeforeTheLoadsEndDoesNotCrash() {
        // The lifecycle steps run no posted work, so both replies reach the screen after it is gone.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).create().start();
        // The city switcher is clicked before resume, so its request and the home load are both in
        // flight when the screen goes away.
        controller.get().findViewById(R.id.home_switch_city_view).performClick();
        controller.stop().destroy();
        // Waits until no thread stack mentions HomeFragment, meaning its background loads have
        // ended. The extra settle then lets any replies posted to the main thread run against the
        // destroyed screen, where a crash would fail the test.
        assertTrue(waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.toString(stack).contains("HomeFragment"))));
        settle(1000);
    }

    @Test
    public void switchCityListsOpenCitiesAndStoresTheChoice() {
        HomeActivity home = open(new Intent());
        // Drains the looper so the home screen's startup work has run before the switcher is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.home_switch_city_view).performClick();
        // The city list arrives later; the dialog is found by its title through the dialog helper
        // below.
        assertTrue(waitFor(() -> dialog("已开通服务城市") != null));
        AlertDialog dialog = dialog("已开通服务城市");
        assertEquals("[上海, 北京]", java.util.Arrays.toString(shadowOf(dialog).getItems()));
        // Item 1 is the second listed city. Choosing it must both store it in CityPrefs and update
        // the header text.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("北京", CityPrefs.getCurrentCity());
        assertEquals("北京", ((TextView) home.findViewById(R.id.home_switch_city_text)).getText().toString());
    }

    @Test
    public void withoutServerTheCarouselHidesAndSwitchCitySaysSo() {
        // Both settings are saved first so the finally block can restore them even when an
        // assertion inside fails.
        String soap = AppConfig.soapBaseUrl, url = System.getProperty("taldero.cityXmlUrl");
        // Port 9 on localhost is not expected to answer, so the carousel and city requests both
        // fail.
        AppConfig.soapBaseUrl = "http://127.0.0.1:9/";
        System.setProperty("taldero.cityXmlUrl", "http://127.0.0.1:9/data/city_region_data.xml");
        try {
            final HomeActivity home = open(new Intent());
            assertTrue(waitFor(() -> home.findViewById(R.id.home_slide_image).getVisibility() == View.GONE));
            home.findViewById(R.id.home_switch_city_view).performClick();
        } finally {
            AppConfig.soapBaseUrl = soap;
            System.setProperty("taldero.cityXmlUrl", url);
        }
        assertTrue(waitFor(() -> "无法获取城市信息，请检查网络是否连接.".equals(toast())));
    }

    @Test
    public void oneUpdateDialogAtStart() {
        open(new Intent());
        // Once one update dialog is shown, a further 500 ms settle gives a duplicate the chance to
        // appear; the count must stay at exactly one.
        assertTrue(waitFor(() -> updateDialogs() > 0));
        settle(500);
        assertEquals(1, updateDialogs());
    }

    private static int updateDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into the text null, so the equals check never
            // throws on a dialog without a title.
            if (dialog instanceof AlertDialog
                    && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                count++;
            }
        }
        return count;
    }

    /** The latest shown alert dialog with the given title, or null. */
    private static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matching does not stop at the first hit: each later match replaces the earlier one.
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }
}
