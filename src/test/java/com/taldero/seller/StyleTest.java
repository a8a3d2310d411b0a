/*
 * Robolectric tests for a seller's style list, the add and edit form, the purchase preview,
 * deletion and the older style screens. openList stores the account, starts the list with a
 * userType extra and keeps its controller in a field, so a test can pause and resume the page to
 * make it reload from the server. row lays the window out and then finds an on-screen row by its
 * style name, so lookups only see rows that fit in 3000 pixels. Tests that change data seed
 * accounts of their own, and addModel seeds its account only once per class load. writeImage and
 * typeInEditor are package-visible and shared with the picture and producer tests.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.Backoffice;
import com.taldero.R;
import com.taldero.activities.DescriptionActivity;
import com.taldero.activities.PurchaseServiceActivity;
import com.taldero.activities.SellerAddStyleActivity;
import com.taldero.activities.SellerStyleActivity;
import com.taldero.activities.StudioAddStyleActivity;
import com.taldero.activities.StudioStyleActivity;
import com.taldero.activities.UserStyleActivity;
import com.taldero.pojo.Style;
import com.taldero.view.CustomProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;

/**
 * A seller's service styles: the list, the add/edit form, preview, delete, and the older style screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleTest extends AppTestSupport {

    /**
     * Controller of the list opened last by openList; tests resume it to trigger a reload.
     */
    private ActivityController<SellerStyleActivity> controller;

    /**
     * Static, so it outlives a single test instance; it keeps addModel from adding the same seed
     * lines twice.
     */
    private static boolean modelAdded;

    /** A model of its own whose styles the edit and delete tests change, so the seed's stay. */
    private static void addModel() {
        if (!modelAdded) {
            modelAdded = true;
            Backoffice.add("user | account=U801902 | mobilePhone=13880001902 | password=" + PASSWORD_HASH + " | name=套系模特",
                    "model | account=U801902 | status=审核通过",
                    "style | id=9101 | account=U801902 | userType=M | name=平面拍摄模特 | imageUrl=pictures/seed/style-5.png | description=<p>杂志拍摄。</p> | categoryId=21 | primePrice=500 | discountPrice=400 | unit=时 | status=审核通过",
                    "style | id=9102 | account=U801902 | userType=M | name=服装走秀 | imageUrl=pictures/seed/style-6.png | description=<p>走秀。</p> | categoryId=22 | primePrice=2000 | discountPrice=1800 | unit=天 | status=审核通过");
        }
    }

    /** A model of its own with styles of the given names, ids counting up from firstId. */
    private static void addModelWithStyles(String account, String phone, int firstId, String... names) {
        // Builds the seed lines for one approved model; ids go up by one per name through
        // firstId++, so firstId 9311 with three names gives 9311, 9312 and 9313.
        List<String> lines = new ArrayList<>();
        lines.add("user | account=" + account + " | mobilePhone=" + phone + " | password=" + PASSWORD_HASH + " | name=模特");
        lines.add("model | account=" + account + " | status=审核通过");
        for (String name : names) {
            lines.add("style | id=" + firstId++ + " | account=" + account + " | userType=M | name=" + name
                    + " | imageUrl=pictures/seed/style-5.png | categoryId=21 | primePrice=500 | discountPrice=400 | unit=时 | status=审核通过");
        }
        Backoffice.add(lines.toArray(new String[0]));
    }

    /**
     * Opens the style list as the given user and waits until the first load has set an adapter,
     * then lays the window out so rows exist for row and rowTexts.
     */
    private Activity openList(String account, String phone, String userType) {
        storeAccount(account, "user", phone, PASSWORD_HASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerStyleActivity.class).putExtra("userType", userType);
        controller = Robolectric.buildActivity(SellerStyleActivity.class, intent).setup();
        final Activity activity = controller.get();
        assertTrue(waitFor(() -> list(activity).getAdapter() != null));
        AirlineTest.layout(activity);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.seller_style_view);
    }

    /**
     * Returns null when no laid-out row has that name, which the delete test relies on to show a
     * row is gone.
     */
    private static View row(Activity activity, String name) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 3000);
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.style_name)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static List<String> rowTexts(Activity activity, String name) {
        return texts(row(activity, name));
    }

    @Test
    public void listShowsEachStyleWithItsReviewTip() {
        final Activity activity = openList("U000003", "13800000003", "S");
        assertEquals("摄影师套系", ((TextView) activity.findViewById(R.id.seller_style_title)).getText().toString());
        // Seed account U000003 has four photographer styles, one for each review state checked
        // below.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        List<String> approved = rowTexts(activity, "清新人像写真");
        // Prices are shown as decimals, so 600 appears as "600.0/元".
        assertTrue(approved.toString(), approved.contains("600.0/元") && approved.contains("499.0/元") && approved.contains("人像写真"));
        assertTrue(approved.contains("恭喜，该套系已经审核通过."));
        List<String> refused = rowTexts(activity, "夜景人像");
        assertTrue(refused.contains("拒绝理由:") && refused.contains("图片与描述不符"));
        assertTrue(rowTexts(activity, "商业产品拍摄").contains("请耐心等待审核."));

        // AppConfig is static and shared by every test, so the original URL is put back in finally
        // even if the wait fails.
        String soap = AppConfig.soapBaseUrl;
        // Nothing listens on port 1 of the loopback address, so the reload triggered by resume
        // fails and the page reports an empty list.
        AppConfig.soapBaseUrl = "http://127.0.0.1:1/";
        try {
            controller.pause().resume();
            assertTrue(waitFor(() -> "还没有添加套系".equals(toast())));
        } finally {
            AppConfig.soapBaseUrl = soap;
        }
    }

    @Test
    public void addChecksTheFormThenSavesForReview() throws Exception {
        final Activity list = openList("U000005", "13800000006", "S");
        list.findViewById(R.id.fab_add_style).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SellerAddStyleActivity.class.getName(), add.intent.getComponent().getClassName());
        final Activity form = Robolectric.buildActivity(SellerAddStyleActivity.class, new Intent(add.intent)).setup().get();
        assertEquals("添加摄影师套系", ((TextView) form.findViewById(R.id.studio_add_style_title)).getText().toString());
        View save = form.findViewById(R.id.seller_add_style_save);

        // Each row is name, original price, discount price and the toast that save must show; the
        // checks run in this order, so each row fixes the field the row before it complained
        // about.
        String[][] steps = {
                {"", "", "", "名称不能为空."},
                {"外景婚纱", "", "", "原价不能为空."},
                {"外景婚纱", "1a", "", "原价输入格式不正确."},
                {"外景婚纱", "1200", "", "折扣价不能为空."},
                {"外景婚纱", "1200", "9.9.9", "折扣价输入格式不正确."},
                {"外景婚纱", "1200", "999.5", "请选择类别."},
        };
        for (String[] step : steps) {
            ((EditText) form.findViewById(R.id.studio_style_add_name)).setText(step[0]);
            ((EditText) form.findViewById(R.id.seller_style_add_source_price)).setText(step[1]);
            ((EditText) form.findViewById(R.id.seller_style_add_discount_price)).setText(step[2]);
            save.performClick();
            settle(400);
            assertEquals(step[3], toast());
        }
        // Categories load from the server, so the row is clicked again on each poll until its
        // dialog lists items.
        assertTrue(waitFor(() -> {
            form.findViewById(R.id.layout_studio_style_add_category).performClick();
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null;
        }));
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(categories).getItems().length);
        // Item 1 of the three categories is the one whose name is asserted next.
        shadowOf(categories).clickOnItem(1);
        assertEquals("婚礼跟拍", ((TextView) form.findViewById(R.id.seller_style_add_category_name)).getText().toString());
        settle(400);
        save.performClick();
        assertEquals("请选择单位.", toast());
        settle(400);
        // Unit is the last field checked before the picture; item 1 of the three units is chosen.
        form.findViewById(R.id.layout_seller_style_add_unit).performClick();
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[套, 天, 时]", java.util.Arrays.toString(shadowOf(units).getItems()));
        shadowOf(units).clickOnItem(1);
        settle(400);
        save.performClick();
        assertEquals("请上传图片.", toast());

        // Picture: gallery pick, then the cropper writes the 1:1 file the form asked for.
        form.findViewById(R.id.layout_seller_add_style_figure).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        // This form crops at 1:1, unlike the 16:9 showcase crop.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        Uri output = crop.intent.getParcelableExtra("output");
        writeImage(new File(output.getPath()));
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> form.findViewById(R.id.studio_add_style_figure).getVisibility() == View.VISIBLE));

        // Description: the editor opened with backValue hands its HTML back.
        form.findViewById(R.id.seller_style_add_description).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("ACTION_TALDERO_DESCRIPTION", edit.intent.getAction());
        // backValue makes the editor hand its HTML back in the result instead of saving it to the
        // server.
        assertTrue(edit.intent.getBooleanExtra("backValue", false));
        Activity editor = Robolectric.buildActivity(DescriptionActivity.class, new Intent(edit.intent)).setup().get();
        typeInEditor(editor, "<p>全天外景</p>");
        editor.findViewById(R.id.my_description_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("<p>全天外景</p>", shadowOf(editor).getResultIntent().getStringExtra("description"));
        shadowOf(form).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Once a description is returned, the form shows a prompt to change it rather than the
        // HTML itself.
        assertEquals("点击修改描述信息", ((TextView) form.findViewById(R.id.add_style_description_text)).getText().toString());

        settle(600);
        save.performClick();
        // A valid form first shows a notice dialog; the save request is only sent after its
        // positive button.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(notice).getTitle().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "保存成功".equals(toast())));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Passes the form's result to the list as Android would; account U000005 had one style, so
        // the list now shows two.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(waitFor(() -> list(list).getAdapter().getItemCount() == 2));
        List<String> added = rowTexts(list, "外景婚纱");
        assertTrue(added.toString(), added.contains("1200.0/元") && added.contains("999.5/元") && added.contains("婚礼跟拍")
                && added.contains("未审核") && added.contains("请耐心等待审核."));
    }

    @Test
    public void editPrefillsTheFormAndUpdates() {
        addModel();
        final Activity list = openList("U801902", "13880001902", "M");
        row(list, "平面拍摄模特").performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        // The default is true, so false here proves the list set the flag explicitly for an edit.
        assertFalse(edit.intent.getBooleanExtra("isInsert", true));
        final Activity form = Robolectric.buildActivity(SellerAddStyleActivity.class, new Intent(edit.intent)).setup().get();
        assertEquals("修改模特套系", ((TextView) form.findViewById(R.id.studio_add_style_title)).getText().toString());
        assertEquals("平面拍摄模特", ((EditText) form.findViewById(R.id.studio_style_add_name)).getText().toString());
        assertEquals("时", ((TextView) form.findViewById(R.id.studio_style_add_unit_name)).getText().toString());
        ((EditText) form.findViewById(R.id.seller_style_add_discount_price)).setText("350");
        form.findViewById(R.id.seller_add_style_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(form::isFinishing));
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // The edit is sent as an update; the row shows the new discount price and returns to not
        // yet reviewed.
        assertTrue(waitFor(() -> rowTexts(list, "平面拍摄模特").contains("350.0/元")));
        assertTrue(rowTexts(list, "平面拍摄模特").contains("未审核"));
    }

    @Test
    public void previewAreaOpensThePurchasePage() {
        Activity list = openList("Y000001", "13800000005", "Y");
        // Only the preview area opens the purchase page, carrying the whole Style as a
        // serializable extra.
        row(list, "经典婚纱套系").findViewById(R.id.style_layout).performClick();
        Intent next = nextStarted(list);
        assertEquals(PurchaseServiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("经典婚纱套系", ((Style) next.getSerializableExtra("style")).getStyleName());
    }

    @Test
    public void deleteAsksThenRemovesTheRow() {
        addModel();
        final Activity list = openList("U801902", "13880001902", "M");
        int before = list(list).getAdapter().getItemCount();
        row(list, "服装走秀").findViewById(R.id.style_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除该套系吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> list(list).getAdapter().getItemCount() == before - 1));
        // The row is gone from the laid-out list as well as from the count.
        assertTrue(row(list, "服装走秀") == null);
        // Resuming reloads from the server, so the lower count must still hold afterward, showing
        // the server deleted the style.
        controller.pause().resume();
        settle(300);
        assertTrue(waitFor(() -> list(list).getAdapter().getItemCount() == before - 1));
    }

    @Test
    public void twoDeletesConfirmedBeforeTheirRepliesRemoveTheirOwnRows() {
        // Three styles with ids 9311 to 9313; the first two rows are deleted and the third is
        // kept.
        addModelWithStyles("U803010", "13880003010", 9311, "甲套系", "乙套系", "丙套系");
        final Activity list = openList("U803010", "13880003010", "M");
        final RecyclerView rows = list(list);
        String kept = ((TextView) rows.getChildAt(2).findViewById(R.id.style_name)).getText().toString();
        // Both confirms happen before either reply, so each delete must remove its own row and not
        // one shifted into its position.
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(i).findViewById(R.id.style_delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1));
        // A freshly bound holder at position 0 shows the adapter's data rather than a stale child
        // view.
        RecyclerView.ViewHolder left = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(left, 0);
        assertEquals(kept, ((TextView) left.itemView.findViewById(R.id.style_name)).getText().toString());
    }

    @Test
    public void loggedOutFormsCheckTheirFieldsOnSave() {
        storeAccount(null, null, null, null);
        // Both forms validate before anything needs an account, so a logged-out save still shows
        // the first failing field.
        Activity seller = Robolectric.buildActivity(SellerAddStyleActivity.class).setup().get();
        seller.findViewById(R.id.seller_add_style_save).performClick();
        assertEquals("名称不能为空.", toast());
        Activity studio = Robolectric.buildActivity(StudioAddStyleActivity.class).setup().get();
        ((EditText) studio.findViewById(R.id.studio_style_add_name)).setText("外景婚纱");
        studio.findViewById(R.id.studio_add_style_save).performClick();
        assertEquals("原价不能为空.", toast());
    }

    @Test
    public void leavingTheFormWhileItSavesEndsQuietly() {
        addModelWithStyles("U803020", "13880003020", 9321, "丁套系");
        Activity list = openList("U803020", "13880003020", "M");
        row(list, "丁套系").performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityController<SellerAddStyleActivity> seller = Robolectric.buildActivity(SellerAddStyleActivity.class, new Intent(edit)).setup();
        seller.get().findViewById(R.id.seller_add_style_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-thread tasks one at a time until the progress dialog appears, which puts the
        // save request in flight before the form is destroyed.
        while (!(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Destroys the form while its request is pending; the reply must still end in the success
        // toast.
        seller.pause().stop().destroy();
        assertTrue(waitFor(() -> "保存成功".equals(toast())));
        // Clears earlier toasts, so the next wait cannot be satisfied by the first form's toast.
        ShadowToast.reset();
        ActivityController<StudioAddStyleActivity> form = Robolectric.buildActivity(StudioAddStyleActivity.class,
                new Intent(edit).setClass(list, StudioAddStyleActivity.class)).setup();
        form.get().findViewById(R.id.studio_add_style_save).performClick();
        form.pause().stop().destroy();
        assertTrue(waitFor(() -> "保存成功".equals(toast())));
    }

    @Test
    public void olderStyleScreensOpen() {
        storeAccount("U000003", "user", "13800000003", PASSWORD_HASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudioStyleActivity.class).putExtra("userType", "S");
        final Activity studioStyle = Robolectric.buildActivity(StudioStyleActivity.class, intent).setup().get();
        final ListView slideList = (ListView) studioStyle.findViewById(R.id.studio_style_view);
        // The older list shows the same four photographer styles for U000003.
        assertTrue(waitFor(() -> slideList.getAdapter() != null && slideList.getAdapter().getCount() == 4));
        assertEquals("摄影师套系", ((TextView) studioStyle.findViewById(R.id.studio_style_title)).getText().toString());

        intent = new Intent(RuntimeEnvironment.getApplication(), StudioAddStyleActivity.class).putExtra("userType", "Y");
        Activity studioAdd = Robolectric.buildActivity(StudioAddStyleActivity.class, intent).setup().get();
        assertEquals("添加影楼套系", ((TextView) studioAdd.findViewById(R.id.studio_add_style_title)).getText().toString());

        Activity userStyle = Robolectric.buildActivity(UserStyleActivity.class).setup().get();
        ListView samples = (ListView) userStyle.findViewById(R.id.studio_style_view);
        // The user style screen needs no data from the server and shows 30 sample rows.
        assertEquals(30, samples.getAdapter().getCount());
    }

    /**
     * Creates parent directories, then writes a 300 by 300 JPEG of one flat colour; the stream is
     * closed even if compress fails.
     */
    static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The editor page reports its HTML through its callback URL, as its script does on each change. */
    static void typeInEditor(Activity editor, String html) {
        WebView web = (WebView) editor.findViewById(R.id.editor);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "re-callback://" + Uri.encode(html));
    }
}
