/*
 * Robolectric tests for the photographer and model profile pages and the text, measure and
 * description editors they open. Most tests follow one pattern: click a row, take the intent the
 * page started for a result, run the editor on a copy of it, then hand the editor's result code
 * and intent back to the page through receiveResult. Each test that edits data seeds its own
 * account with Backoffice.add, so the shared seed accounts stay as they were. open stores the
 * account before building the page, since the page reads it while it is created.
 */
package com.taldero.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.Backoffice;
import com.taldero.R;
import com.taldero.activities.AirlineActivity;
import com.taldero.activities.AppointmentActivity;
import com.taldero.activities.BWHActivity;
import com.taldero.activities.ChangeTextActivity;
import com.taldero.activities.DescriptionActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.ModelActivity;
import com.taldero.activities.PhotographerActivity;
import com.taldero.activities.SellerStyleActivity;
import com.taldero.activities.ShowPictureActivity;
import com.taldero.activities.StudioStyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The photographer and model pages and the description editor they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ProducerTest extends AppTestSupport {

    /**
     * Stores a logged-in user with the shared password hash, then creates, starts and resumes the
     * given page.
     */
    private static <T extends Activity> T open(Class<T> type, String account, String phone) {
        storeAccount(account, "user", phone, PASSWORD_HASH);
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the screen a started intent names, as Android would. */
    private static <T extends Activity> T run(Class<T> type, Intent started) {
        // Works on a copy of the started intent, so nothing the launch does to it reaches the
        // captured intent that is later passed back to receiveResult.
        return Robolectric.buildActivity(type, new Intent(started)).setup().get();
    }


    @Test
    public void photographerWithProfileShowsItAndEditsEquipment() {
        // Seeds an approved photographer with equipment, so the note and refusal reason rows below
        // stay hidden.
        Backoffice.add("user | account=U801904 | mobilePhone=13880001904 | password=" + PASSWORD_HASH + " | name=器材摄影",
                "photographer | account=U801904 | equipment=佳能 5D4, 24-70mm f/2.8 | status=审核通过");
        final Activity page = open(PhotographerActivity.class, "U801904", "13880001904");
        assertTrue(waitFor(() -> text(page, R.id.photographer_info_equipment).equals("佳能 5D4, 24-70mm f/2.8")));
        assertTrue(waitFor(() -> text(page, R.id.layout_photographer_status).equals("审核通过")));
        assertEquals(View.GONE, page.findViewById(R.id.layout_photographer_note).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_photographer_refuse_reason).getVisibility());

        page.findViewById(R.id.layout_photographer_info_equipment).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("ACTION_TALDERO_CHANGE_TEXT", edit.intent.getAction());
        // The editor finishes on save; its result code and data go back to the page as Android
        // would deliver them.
        Activity editor = run(ChangeTextActivity.class, edit.intent);
        ((EditText) editor.findViewById(R.id.change_text)).setText("索尼 A7M4");
        editor.findViewById(R.id.save_change_text).performClick();
        assertTrue(waitFor(editor::isFinishing));
        shadowOf(page).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("索尼 A7M4", text(page, R.id.photographer_info_equipment));

        // Paired by index with the rows array: clicking rows[i] must start targets[i], and each of
        // the four must pass userType "S".
        Class<?>[] targets = {ShowPictureActivity.class, SellerStyleActivity.class, AirlineActivity.class, AppointmentActivity.class};
        int[] rows = {R.id.layout_photographer_show_photo, R.id.layout_photographer_style, R.id.layout_photographer_airline,
                R.id.layout_user_appointment};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            Intent next = nextStarted(page);
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals("S", next.getStringExtra("userType"));
        }
        // The description row is launched by action name rather than by class, so it is checked
        // separately.
        page.findViewById(R.id.layout_photographer_description).performClick();
        Intent description = nextStarted(page);
        assertEquals("ACTION_TALDERO_DESCRIPTION", description.getAction());
        assertEquals("S", description.getStringExtra("userType"));
    }

    @Test
    public void photographerAndModelWithoutProfileOpenOne() {
        // Seed accounts U000002 and U000001 have no photographer or model profile, so each page
        // shows its note with an open button.
        final Activity page = open(PhotographerActivity.class, "U000002", "13800000002");
        assertTrue(waitFor(() -> page.findViewById(R.id.layout_photographer_note).getVisibility() == View.VISIBLE));
        page.findViewById(R.id.open_photographer).performClick();
        assertTrue(waitFor(() -> "恭喜，您已经开通专拍的摄影师账户.".equals(toast())));
        // After the open request succeeds, the page reloads and hides the note.
        assertTrue(waitFor(() -> page.findViewById(R.id.layout_photographer_note).getVisibility() == View.GONE));

        final Activity model = open(ModelActivity.class, "U000001", "13800000001");
        assertTrue(waitFor(() -> model.findViewById(R.id.layout_model_note).getVisibility() == View.VISIBLE));
        model.findViewById(R.id.open_model).performClick();
        assertTrue(waitFor(() -> "恭喜，您已经开通专拍的模特账户.".equals(toast())));
        assertTrue(waitFor(() -> model.findViewById(R.id.layout_model_note).getVisibility() == View.GONE));
    }

    @Test
    public void loggedOutPageAsksForLogin() {
        // An empty password hash counts as logged out for every page checked, so each one starts
        // the login screen instead of loading data.
        storeAccount("U000003", "user", "13800000003", "");
        Activity page = Robolectric.buildActivity(ModelActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        page = Robolectric.buildActivity(PhotographerActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        for (Class<? extends Activity> type : java.util.Arrays.asList(AirlineActivity.class, SellerStyleActivity.class, StudioStyleActivity.class)) {
            page = Robolectric.buildActivity(type).setup().get();
            assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        }
    }

    @Test
    public void modelShowsMeasuresAndEditsThem() throws Exception {
        // Seeds a refused model with measures, so the page formats chest, waist and hip as "84 -
        // 60 - 88" and shows the refusal reason.
        Backoffice.add("user | account=U801903 | mobilePhone=13880001903 | password=" + PASSWORD_HASH + " | name=量身模特",
                "model | account=U801903 | height=170 | weight=50 | chestline=84 | waistline=60 | hipline=88 | status=审核未通过 | refuseReason=照片过暗");
        final Activity page = open(ModelActivity.class, "U801903", "13880001903");
        assertTrue(waitFor(() -> text(page, R.id.model_info_bwh).equals("84 - 60 - 88")));
        assertEquals("170", text(page, R.id.model_info_height));
        assertEquals("50", text(page, R.id.model_info_weight));
        assertTrue(waitFor(() -> text(page, R.id.layout_model_status).equals("审核未通过")));
        assertEquals("照片过暗", text(page, R.id.layout_model_refuse_reason));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_model_refuse_reason).getVisibility());

        page.findViewById(R.id.layout_model_info_height).performClick();
        ShadowActivity.IntentForResult height = shadowOf(page).getNextStartedActivityForResult();
        Activity editor = run(ChangeTextActivity.class, height.intent);
        ((EditText) editor.findViewById(R.id.change_text)).setText("172");
        editor.findViewById(R.id.save_change_text).performClick();
        assertTrue(waitFor(editor::isFinishing));
        shadowOf(page).receiveResult(height.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("172", text(page, R.id.model_info_height));

        page.findViewById(R.id.layout_model_info_bwh).performClick();
        ShadowActivity.IntentForResult bwh = shadowOf(page).getNextStartedActivityForResult();
        // The measures editor is started with the current values; only the chest is checked here.
        assertEquals(84, bwh.intent.getIntExtra("chestline", 0));
        Activity measures = run(BWHActivity.class, bwh.intent);
        ((EditText) measures.findViewById(R.id.bwh_waist)).setText("62");
        measures.findViewById(R.id.save_bwh).performClick();
        assertTrue(waitFor(measures::isFinishing));
        shadowOf(page).receiveResult(bwh.intent, shadowOf(measures).getResultCode(), shadowOf(measures).getResultIntent());
        assertEquals("84 - 62 - 88", text(page, R.id.model_info_bwh));

        // Reloaded from the server, the page shows what was saved.
        final Activity again = open(ModelActivity.class, "U801903", "13880001903");
        assertTrue(waitFor(() -> text(again, R.id.model_info_bwh).equals("84 - 62 - 88") && text(again, R.id.model_info_height).equals("172")));
    }

    @Test
    public void descriptionEditorLoadsEditsInsertsPicturesAndSaves() throws Exception {
        // Account U000005 is seeded with an existing description.
        Activity page = open(PhotographerActivity.class, "U000005", "13800000006");
        page.findViewById(R.id.layout_photographer_description).performClick();
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        final DescriptionActivity editor = run(DescriptionActivity.class, open.intent);
        final WebView web = (WebView) editor.findViewById(R.id.editor);
        // The shadow WebView loads no page, so the test reports the page as finished; after that
        // the editor shows the saved HTML in the preview.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/editor.html");
        assertTrue(waitFor(() -> text(editor, R.id.preview).equals("<p>北京商业摄影。</p>")));

        editor.findViewById(R.id.action_bold).performClick();
        // Each toolbar button runs a javascript: URL on the WebView, read back as the last
        // evaluated script.
        assertEquals("javascript:RE.setBold();", shadowOf(web).getLastEvaluatedJavascript());
        editor.findViewById(R.id.action_align_center).performClick();
        assertEquals("javascript:RE.setJustifyCenter();", shadowOf(web).getLastEvaluatedJavascript());

        editor.findViewById(R.id.action_insert_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("TALDERO_ACTION_MULTIPLE_PICK", pick.intent.getAction());
        // The editor allows up to 20 pictures per insert.
        assertEquals(20, pick.intent.getIntExtra("selectNumber", 0));
        File photo = new File(editor.getCacheDir(), "beijing.jpg");
        StyleTest.writeImage(photo);
        // Answers the picker as PhotoWallActivity does, with the chosen files in the all_path
        // array.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{photo.getAbsolutePath()}));
        // The picture is uploaded first, so the insert script only appears after the reply.
        assertTrue(waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:RE.insertImage(")));
        String inserted = shadowOf(web).getLastEvaluatedJavascript();
        // The inserted URL points under the image base URL set in a system property.
        assertTrue(inserted, inserted.contains(System.getProperty("taldero.imageBaseUrl") + "pictures/"));
        // The picture's alt text is its file name without the extension.
        assertTrue(inserted, inserted.matches(".*/(\\d+)\\.jpg', '\\1'\\);"));

        // Reports new HTML through the editor's callback URL, then saves.
        StyleTest.typeInEditor(editor, "<p>北京商业摄影，<b>十年</b>。</p>");
        editor.findViewById(R.id.my_description_save).performClick();
        assertTrue(waitFor(() -> "保存成功.".equals(toast())));
        assertTrue(editor.isFinishing());
        // The page that opened the editor receives status true in the result.
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("status", false));

        page.findViewById(R.id.layout_photographer_description).performClick();
        final DescriptionActivity reopened = run(DescriptionActivity.class, shadowOf(page).getNextStartedActivityForResult().intent);
        // Reopening loads the saved HTML from the server.
        assertTrue(waitFor(() -> text(reopened, R.id.preview).equals("<p>北京商业摄影，<b>十年</b>。</p>")));
    }
}
