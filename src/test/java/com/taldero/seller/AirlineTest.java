/*
 * Tests AirlineActivity, the list of contact names and numbers kept for a seller's account,
 * together with ListViewCompat swipe rows, HelpPopupWindow and AirlinePopupWindow. open() logs in,
 * starts the activity with a "userType" extra, waits for rows and then calls layout(), because
 * swipeLeft and getChildAt need rows that have been measured and placed. fill() types into the
 * latest add/edit dialog and presses save, and rows() reads the adapter items as "contacts phone"
 * for checks after a reload. Other tests check the failed load, preview, help and the call popup,
 * including the TelRecord row it writes.
 */
package com.taldero.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.webkit.WebView;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.AirlineActivity;
import com.taldero.activities.NormalUserHomeActivity;
import com.taldero.layout.SlideLinearLayout;
import com.taldero.pojo.Airline;
import com.taldero.pojo.CategoryDisplay;
import com.taldero.view.AirlinePopupWindow;
import com.taldero.view.HelpPopupWindow;
import com.taldero.view.ListViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.DatabaseManager;

/**
 * The seller's contact numbers ("airline"): list, add, edit, delete, preview, help, and the buyer's call popup.
 */
@RunWith(RobolectricTestRunner.class)
public class AirlineTest extends AppTestSupport {

    private Activity open(String account, String phone, String userType) {
        storeAccount(account, "user", phone, PASSWORD_HASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirlineActivity.class).putExtra("userType", userType);
        final Activity activity = Robolectric.buildActivity(AirlineActivity.class, intent).setup().get();
        // waitFor's result is not asserted here; the tests that need rows check the count
        // themselves.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() > 0);
        layout(activity);
        return activity;
    }

    static ListViewCompat list(Activity activity) {
        return (ListViewCompat) activity.findViewById(R.id.studio_airline_view);
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measures and lays out the whole decor at exactly 480×800 px. This makes the ListView
        // create and place its child rows, so they get a top, a height and a child index.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** Flings the given row of a ListViewCompat to the left; the finger drifts past the touch slop, so only speed opens the row. */
    static void swipeLeft(ListView list, int row) {
        View child = list.getChildAt(row);
        // Touches the row at its vertical middle, working from the row's laid-out top and height.
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        // Ten moves, 10 ms apart, each 25 px further left (x 400 → 150) with y shifted 20 px. The
        // lift comes at 110 ms, a 250 px fling.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 400 - i * 25, y + 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 150, y + 20, 0));
    }

    @Test
    public void aListBuiltInCodeOrWithAStyleTakesTouches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        // Covers both the code-only constructor and the attrs/defStyle one; the test passes if a
        // DOWN event reaches onTouchEvent without throwing.
        for (ListView list : new ListView[] {new ListViewCompat(activity), new ListViewCompat(activity, null, 0)}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
    }

    private static List<String> rows(Activity activity) {
        List<String> out = new ArrayList<>();
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Airline a = (Airline) list.getAdapter().getItem(i);
            out.add(a.getContacts() + " " + a.getPhone());
        }
        return out;
    }

    private static AlertDialog fill(String contacts, String phone) {
        // Always acts on the newest AlertDialog and returns it, so callers can check whether a
        // refused save left it open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.airline_add_contacts)).setText(contacts);
        ((EditText) dialog.findViewById(R.id.airline_add_phone)).setText(phone);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void listShowsTheSellersNumbers() {
        Activity activity = open("U000004", "13800000004", "M");
        // A "M" user type shows the title "模特客服"; this account has one number.
        assertEquals("模特客服", ((android.widget.TextView) activity.findViewById(R.id.airline_title)).getText().toString());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertTrue(texts(list(activity)).contains("经纪人孙"));
        assertTrue(texts(list(activity)).contains("13900000004"));

        String soap = AppConfig.soapBaseUrl;
        AppConfig.soapBaseUrl = "http://127.0.0.1:1/";
        try {
            // A new activity is built with the same intent while the base URL points at a closed
            // port, so its load fails and shows the "加载失败，请重试." toast.
            Robolectric.buildActivity(AirlineActivity.class, activity.getIntent()).setup();
            assertTrue(waitFor(() -> "加载失败，请重试.".equals(toast())));
        } finally {
            AppConfig.soapBaseUrl = soap;
        }
    }

    @Test
    public void addChecksEachFieldThenSavesAndReloads() {
        final Activity activity = open("U000005", "13800000006", "S");
        activity.findViewById(R.id.layout_studio_airline_add).performClick();
        // The fields are checked in order: empty name, empty number, a name of 256 characters
        // (limit 255), then a number that fails the format check. Each refusal only shows a toast.
        AlertDialog dialog = fill("", "13911112222");
        assertEquals("请输入联系人名称", toast());
        fill("助理", "");
        assertEquals("请输入联系人号码", toast());
        fill(new String(new char[256]).replace('\0', 'a'), "13911112222");
        assertEquals("联系人名称长度不能超过255个字", toast());
        fill("助理", "12ab");
        assertEquals("号码格式不正确", toast());
        assertTrue(dialog.isShowing());
        // A hyphenated landline number passes the format check. After the save, the dialog closes
        // and the reloaded list contains the new row.
        fill("助理", "010-66668888");
        assertTrue(waitFor(() -> "保存成功.".equals(toast())));
        assertFalse(dialog.isShowing());
        assertTrue(waitFor(() -> rows(activity).contains("助理 010-66668888")));
    }

    @Test
    public void editThroughTheSwipeMenuSaves() {
        final Activity activity = open("Y000001", "13800000005", "Y");
        // Row 1 is swiped open, which shows as a positive scrollX; the edit dialog then opens
        // filled with that row's contact.
        swipeLeft(list(activity), 1);
        SlideLinearLayout row = (SlideLinearLayout) list(activity).getChildAt(1);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.airline_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("前台", ((EditText) dialog.findViewById(R.id.airline_add_contacts)).getText().toString());
        fill("前台小王", "13700001111");
        assertTrue(waitFor(() -> rows(activity).contains("前台小王 13700001111")));
        // After the edited row reloads, the row is scrolled back shut.
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void deleteAsksThenRemovesTheRow() {
        final Activity activity = open("U000003", "13800000003", "S");
        int before = list(activity).getAdapter().getCount();
        swipeLeft(list(activity), 0);
        list(activity).getChildAt(0).findViewById(R.id.airline_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除该客服吗？", shadowOf(confirm).getMessage().toString());
        // The negative button keeps the row; the delete button of the same row is then pressed
        // again, and the positive button removes it.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(before, list(activity).getAdapter().getCount());
        list(activity).getChildAt(0).findViewById(R.id.airline_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "删除成功.".equals(toast())));
        assertEquals(before - 1, list(activity).getAdapter().getCount());
        assertFalse(rows(activity).contains("王摄影 13800000003"));
    }

    @Test
    public void previewOpensOwnPublicPageAndHelpShowsThePage() {
        Activity activity = open("U000004", "13800000004", "M");
        activity.findViewById(R.id.tab_preview).performClick();
        Intent next = null;
        // The preview start is not there at once, so this polls up to 100 times, 50 ms apart.
        for (int i = 0; i < 100 && next == null; i++) {
            settle(50);
            next = nextStarted(activity);
        }
        assertNotNull(next);
        assertEquals(NormalUserHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("U000004", ((CategoryDisplay) next.getSerializableExtra("categoryDisplay")).getAccount());

        activity.findViewById(R.id.tab_help).performClick();
        // The tab builds this popup; it shows once the page has loaded.
        HelpPopupWindow help = new HelpPopupWindow(activity, R.id.navigation_tabs, AppConfig.rawBaseUrl + "airline_help.html");
        WebView page = (WebView) help.getContentView().findViewById(R.id.help_view);
        assertEquals("file:///android_res/raw/airline_help.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(activity.getResources().getIdentifier("airline_help", "raw", activity.getPackageName()) != 0);
        // Calls onPageFinished by hand, since Robolectric's WebView never finishes loading. The
        // popup shows only after that call.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(help.isShowing());
    }

    @Test
    public void callPopupRecordsTheCallAndCancelCloses() {
        Activity activity = open("U000004", "13800000004", "M");
        List<Airline> numbers = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            numbers.add((Airline) list(activity).getAdapter().getItem(i));
        }
        // Grants CALL_PHONE so that clicking a number can start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // The arguments are the figure path, account, name and user type; they reappear in the
        // TelRecord columns checked below.
        PopupWindow popup = new AirlinePopupWindow(activity, R.id.navigation_tabs, "pictures/seed/avatar-u4.png",
                "U000004", "赵模特", "M", numbers);
        assertTrue(popup.isShowing());
        ListView tel = (ListView) popup.getContentView().findViewById(R.id.dialog_popup_airline_view);
        // The second text of a number row is the phone number.
        assertEquals("13900000004", texts(tel.getAdapter().getView(0, null, tel)).get(1));
        tel.performItemClick(tel.getAdapter().getView(0, null, tel), 0, 0);
        assertFalse(popup.isShowing());
        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000004", call.getDataString());
        SQLiteDatabase db = new DatabaseManager(activity).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT figure, account, userType, name, phone, telTime FROM TelRecord WHERE account = ?",
                new String[]{"U000004"});
        assertTrue(c.moveToFirst());
        assertEquals("pictures/seed/avatar-u4.png 赵模特 M", c.getString(0) + " " + c.getString(3) + " " + c.getString(2));
        assertEquals("13900000004", c.getString(4));
        // telTime is stored as "yyyy-MM-dd HH:mm:ss" text.
        assertTrue(c.getString(5).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        c.close();

        PopupWindow again = new AirlinePopupWindow(activity, R.id.navigation_tabs, "f", "U000004", "赵模特", "M", numbers);
        again.getContentView().findViewById(R.id.dialog_popup_cancel).performClick();
        assertFalse(again.isShowing());
        // After cancel, the activity window's alpha is back at 1, so no dimming is left on the
        // activity.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }
}
