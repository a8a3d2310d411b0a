/*
 * Robolectric tests drive the showcase picture page and the multi-photo picker against seeded
 * server data, asserting on adapter counts, row texts, toasts and dialogs. Because replies arrive
 * asynchronously, each check that follows a request polls through waitFor. addPicture plays both
 * outside screens in order: it answers the gallery pick with a media URI, then answers the crop by
 * writing a real JPEG to the output file the page chose. shown forces a layout pass so the
 * RecyclerView creates row views before texts reads them. DeviceImages is registered under the
 * MediaStore authority so the picker's query reaches it.
 */
package com.taldero.seller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.taldero.AppTestSupport;
import com.taldero.Backoffice;
import com.taldero.R;
import com.taldero.activities.PhotoWallActivity;
import com.taldero.activities.ShowPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import unnamed.AppConfig;
import unnamed.ImageCache;

/**
 * Showcase pictures (list, add with a 16:9 crop, the limit of five, delete) and the photo picker.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTest extends AppTestSupport {

    /** The device's media store: three images, ids in the order they were taken. */
    public static class DeviceImages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the projection, selection and sort order, so every query returns the same
            // two columns and three rows: ids 1 to 3 paired with img1.jpg to img3.jpg, in
            // ascending id order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            for (int i = 1; i <= 3; i++) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/img" + i + ".jpg", i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update below report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.show_picture_view);
    }

    /**
     * Measures and lays out the whole window at 480 by 6000 pixels so the RecyclerView binds its
     * rows, then collects the texts of the rows it created.
     */
    private static List<String> shown(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 6000);
        return texts(list(activity));
    }

    /**
     * Adds one picture through the full pick-then-crop flow and waits until the list holds
     * expected rows; the page must be at a state where the add button starts a pick.
     */
    private static void addPicture(final Activity page, int expected) throws Exception {
        page.findViewById(R.id.fab_add_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Picks the third device image; the page answers by starting the cropper.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        // The crop is asked at 16:9.
        assertEquals(16, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(9, crop.intent.getIntExtra("aspectY", 0));
        // Writes the image to the file named by the crop's output URI; the crop reply below
        // carries no data, so the page can only find the image at that path.
        StyleTest.writeImage(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> list(page).getAdapter().getItemCount() == expected));
    }

    @Test
    public void showcaseListsAddsUpToFiveAndDeletes() throws Exception {
        // Marks seed picture 3 refused with a reason, so the list shows two approved rows and one
        // refused row with that reason.
        Backoffice.set("picture | id=3 | status=审核未通过 | refuseReason=照片模糊");
        storeAccount("U000003", "user", "13800000003", PASSWORD_HASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class).putExtra("userType", "S");
        final Activity page = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        // The adapter can still be null while the first load is pending, so it is checked before
        // its count.
        assertTrue(waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getItemCount() == 3));
        List<String> statuses = shown(page);
        assertEquals(2, java.util.Collections.frequency(statuses, "审核通过"));
        assertTrue(statuses.toString(), statuses.containsAll(java.util.Arrays.asList("审核未通过", "照片模糊")));

        addPicture(page, 4);
        // A freshly uploaded picture shows as not yet reviewed.
        assertEquals(1, java.util.Collections.frequency(shown(page), "未审核"));
        addPicture(page, 5);
        // A sixth click, with five pictures shown, gives the limit toast instead of starting a
        // pick.
        page.findViewById(R.id.fab_add_picture).performClick();
        assertEquals("展示图片不能超过5张,请删除审核未通过的图片.", toast());

        RecyclerView rows = list(page);
        // Lays out again so the child rows match the five-item adapter before the first row's
        // delete is clicked.
        shown(page);
        rows.getChildAt(0).findViewById(R.id.single_photo_delete_image).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除该图片吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is only reflected after the server replies, so the count is polled from five
        // down to four.
        assertTrue(waitFor(() -> list(page).getAdapter().getItemCount() == 4));
    }

    @Test
    public void picturesLoadOneAfterAnotherAndAViewlessLoadOnlyFillsTheCache() {
        // The nanoTime suffix makes each URL new to the cache, so all three loads go to the
        // network.
        final String url = AppConfig.imageBaseUrl + "pictures/seed/avatar-u1.png?" + System.nanoTime();
        final ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        final ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        final ImageCache cache = ImageCache.getInstance();
        // With a null view the load can only fill the cache; the wait below checks it was cached.
        cache.displayImage(url + "a", null, 320, 180);
        cache.displayImage(url + "b", first, 320, 180);
        cache.displayImage(url + "c", second, 320, 180);
        assertTrue(waitFor(() -> cache.getCachedBitmap(url + "a") != null
                && first.getDrawable() != null && second.getDrawable() != null));
        // Identity comparison: each view shows the very Bitmap object the cache holds for its own
        // URL, not the other one's.
        assertTrue(((BitmapDrawable) first.getDrawable()).getBitmap() == cache.getCachedBitmap(url + "b"));
        assertTrue(((BitmapDrawable) second.getDrawable()).getBitmap() == cache.getCachedBitmap(url + "c"));
    }

    @Test
    public void twoDeletesConfirmedBeforeTheirRepliesRemoveTheirOwnRows() {
        Backoffice.add("user | account=U803030 | mobilePhone=13880003030 | password=" + PASSWORD_HASH + " | name=删图摄影",
                "picture | id=9331 | account=U803030 | userType=S | imageUrl=pictures/seed/show-1.png | status=审核通过",
                "picture | id=9332 | account=U803030 | userType=S | imageUrl=pictures/seed/show-2.png | status=未审核",
                "picture | id=9333 | account=U803030 | userType=S | imageUrl=pictures/seed/show-3.png | status=审核未通过 | refuseReason=照片模糊");
        storeAccount("U803030", "user", "13880003030", PASSWORD_HASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class).putExtra("userType", "S");
        final Activity page = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getItemCount() == 3));
        final RecyclerView rows = list(page);
        shown(page);
        // Texts of the row that is not deleted, taken before any click changes the list.
        List<String> kept = texts(rows.getChildAt(2));
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(i).findViewById(R.id.single_photo_delete_image).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1));
        // Binds a fresh holder at position 0 instead of reading existing child views, which may
        // not have been laid out again; it must show the kept row.
        RecyclerView.ViewHolder left = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(left, 0);
        assertEquals(kept, texts(left.itemView));
    }

    @Test
    public void loggedOutCropEndsInAFailedUpload() throws Exception {
        // Clears the stored account, so the page has no logged-in user while the pick and crop
        // still run.
        storeAccount(null, null, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class).putExtra("userType", "S");
        Activity page = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        page.findViewById(R.id.fab_add_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        StyleTest.writeImage(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The pick and crop proceed as usual, and only the upload reports failure in a toast.
        assertTrue(waitFor(() -> "图片上传失败".equals(toast())));
    }

    @Test
    public void pickerListsNewestFirstAndReturnsTheChosenPaths() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registers the fake media store so the picker's image query is answered by DeviceImages.
        Robolectric.buildContentProvider(DeviceImages.class).create(info);
        // selectNumber caps the selection; with 2 the OK button starts at "(0/2)".
        Intent intent = new Intent("TALDERO_ACTION_MULTIPLE_PICK").putExtra("selectNumber", 2);
        intent.setClass(RuntimeEnvironment.getApplication(), PhotoWallActivity.class);
        final Activity wall = Robolectric.buildActivity(PhotoWallActivity.class, intent).setup().get();
        final GridView grid = (GridView) wall.findViewById(R.id.gridGallery);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        Button ok = (Button) wall.findViewById(R.id.btnGalleryOk);
        assertEquals("(0/2)确定", ok.getText().toString());
        for (int i = 0; i < 3; i++) {
            // Clicks all three cells; the third exceeds the cap of two, so it only raises the
            // limit toast and the count stays at 2/2.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        assertEquals("最多选择2张照片.", toast());
        assertEquals("(2/2)确定", ok.getText().toString());
        settle(600);
        ok.performClick();
        assertTrue(wall.isFinishing());
        // Grid positions 0 and 1 hold img3 and img2, the highest ids, and the paths come back in
        // the order they were clicked.
        assertArrayEquals(new String[]{"/sdcard/DCIM/img3.jpg", "/sdcard/DCIM/img2.jpg"},
                shadowOf(wall).getResultIntent().getStringArrayExtra("all_path"));
    }
}
