/*
 * Exercises the basic user info screen and the screens it starts for results. @Before registers a
 * fresh user, sets its fields on the server and stores it as logged in; open waits for the first
 * load. startRequested builds the screen a row asked for from that request, handBack feeds that
 * screen's result code and intent back to the caller, and galleryImage writes a JPEG and registers
 * it with GalleryProvider so picks resolve to a file. Each test checks what the screen shows and,
 * through lineOf, what the server saved.
 */
package com.taldero.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.BWHActivity;
import com.taldero.activities.BasicUserInfoActivity;
import com.taldero.activities.ChangeMobilePhoneActivity;
import com.taldero.activities.ChangePasswordActivity;
import com.taldero.activities.ChangeTextActivity;
import com.taldero.activities.DescriptionActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.ModelActivity;
import com.taldero.pojo.TextType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AppConfig;
import unnamed.DigestHelper;
import unnamed.LoginService;
import unnamed.PictureService;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTestSupport {

    private String phone;
    private String id;

    @Before
    public void freshUser() {
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        phone = freshPhone();
        id = registerAccount(phone, "abc123", "U");
        // Known values for every row; city and region are shown joined by a dash on the screen.
        serverSet("user | account=" + id + " | name=小明 | gender=先生 | city=上海 | region=黄浦区 | mail=ming@example.com | alipayAccount=ming@example.com");
        // The app stores the password as its hex MD5, so the same is stored here to act as logged
        // in.
        storeAccount(id, "user", phone, DigestHelper.hashToHex("abc123"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private BasicUserInfoActivity open() {
        final BasicUserInfoActivity profile = Robolectric.buildActivity(BasicUserInfoActivity.class).setup().get();
        // The mobile row showing the phone is the sign that the first load has finished.
        assertTrue(waitFor(() -> phone.equals(text(profile.getWindow().getDecorView(), R.id.basic_user_mobilePhone))));
        return profile;
    }

    /** Runs the screen the profile asked for (found through the manifest) and hands its result back. */
    private <T extends Activity> T startRequested(Activity profile, Class<T> expected, ShadowActivity.IntentForResult request) {
        // Resolving through the package manager checks that the manifest maps the request to the
        // expected screen, not only what the intent names.
        assertEquals(expected.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(request.intent, 0).activityInfo.name);
        // A copy of the request intent gives the screen the same extras the row passed.
        return Robolectric.buildActivity(expected, new Intent(request.intent)).setup().get();
    }

    private void handBack(final Activity profile, ShadowActivity.IntentForResult request, final Activity screen) {
        // The edit screen finishes only after its save has gone through, so finishing marks
        // completion.
        assertTrue(waitFor(screen::isFinishing));
        // Delivers the screen's result code and intent to the caller as the answer to the request
        // it made.
        shadowOf(profile).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The caller handles the result on the main looper, so the looper is idled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG in the gallery, as a picker returns it. */
    private Uri galleryImage(String name) throws Exception {
        // The file lives in the app's cache dir, named after the given name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        // A 40 by 30 bitmap filled blue and compressed as JPEG at quality 90 gives a small real
        // image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The uri's number comes from the name's hash, so each name maps to its own uri within one
        // run.
        Uri uri = Uri.parse("content://media/external/images/media/" + Math.abs(name.hashCode()));
        // Lets GalleryProvider.query return this file path for the uri.
        GalleryProvider.PATHS.put(uri.toString(), file.getPath());
        return uri;
    }

    @Test
    public void everyRowShowsTheServerDataAndRefreshes() throws Exception {
        BasicUserInfoActivity profile = open();
        final View root = profile.getWindow().getDecorView();
        assertEquals("小明", text(root, R.id.basic_user_name));
        assertEquals("先生", text(root, R.id.basic_user_gender));
        assertEquals("上海-黄浦区", text(root, R.id.basic_user_city));
        assertEquals("ming@example.com", text(root, R.id.basic_user_mail));
        assertEquals("ming@example.com", text(root, R.id.basic_user_aliAccount));
        // The password row always shows a mask, never the stored value.
        assertEquals("******", text(root, R.id.basic_user_password));
        // The user has no identity photo yet, so the status says none was uploaded and the upload
        // button is shown.
        assertEquals("未上传身份证", text(root, R.id.basic_user_status));
        assertEquals(View.VISIBLE, root.findViewById(R.id.basic_user_identity_upload).getVisibility());

        // The server record changes behind the open screen; only the pull to refresh brings the
        // new name and review status onto it.
        serverSet("user | account=" + id + " | name=小明明 | identityStatus=审核通过");
        pullToRefresh((SwipeRefreshLayout) profile.findViewById(R.id.layout_refresh_user_info));
        assertTrue(waitFor(() -> "小明明".equals(text(root, R.id.basic_user_name))));
        assertEquals("审核通过", text(root, R.id.basic_user_status));
    }

    @Test
    public void aFailedLoadSaysSoAndStopsTheSpinner() {
        // An id with no registered user makes the profile load fail.
        storeAccount("U999999", "user", phone, DigestHelper.hashToHex("abc123"));
        BasicUserInfoActivity profile = Robolectric.buildActivity(BasicUserInfoActivity.class).setup().get();
        assertTrue(waitFor(() -> "数据加载失败".equals(toast())));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) profile.findViewById(R.id.layout_refresh_user_info);
        // The spinner is stopped on failure as well as on success.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void pickAndCropUploadsTheNewPicture() throws Exception {
        final BasicUserInfoActivity profile = open();
        final View root = profile.getWindow().getDecorView();
        // The figure row starts a pick; its result then makes the screen start a crop of the
        // picked uri.
        root.findViewById(R.id.layout_basic_user_figure).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = galleryImage("figure-" + id);
        // The picked uri is returned as the intent's data, as a gallery does.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        final Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // The crop result carries the bitmap in the "data" extra.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        final ImageView figure = (ImageView) root.findViewById(R.id.basic_user_figure);
        // The reference comparison proves the screen shows the cropped bitmap itself, not a copy
        // or a reload.
        assertTrue(waitFor(() -> figure.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) figure.getDrawable()).getBitmap() == cropped));
        assertTrue(serverRecords("user").contains("account=" + id + " | "));
        // The upload is saved as figureUrl: pictures/, a name without spaces or bars, then .jpg.
        assertTrue(lineOf("user", id).matches(".*figureUrl=pictures/[^ |]+\\.jpg.*"));
    }

    @Test
    public void nameAlipayAndMailAreEditedOnTheirOwnScreen() {
        final BasicUserInfoActivity profile = open();
        final View root = profile.getWindow().getDecorView();
        root.findViewById(R.id.layout_basic_user_name).performClick();
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        Activity edit = startRequested(profile, ChangeTextActivity.class, request);
        View form = edit.getWindow().getDecorView();
        assertEquals("姓名", text(form, R.id.change_text_title));
        assertEquals("小明", text(form, R.id.change_text));
        // Whitespace-only input counts as empty: a toast, and the screen stays open.
        type(form, R.id.change_text, "  ");
        tap(form, R.id.save_change_text);
        assertEquals("不能为空.", toast());
        type(form, R.id.change_text, "小明同学");
        tap(form, R.id.save_change_text);
        handBack(profile, request, edit);
        assertEquals("小明同学", text(root, R.id.basic_user_name));

        root.findViewById(R.id.layout_basic_user_mail).performClick();
        request = shadowOf(profile).getNextStartedActivityForResult();
        edit = startRequested(profile, ChangeTextActivity.class, request);
        form = edit.getWindow().getDecorView();
        // Only the class bits of the input type are compared, so variation flags such as an email
        // keyboard do not matter.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) form.findViewById(R.id.change_text)).getInputType() & InputType.TYPE_MASK_CLASS);
        // An address without a dot after the @ is refused, as in the validator test.
        type(form, R.id.change_text, "ming@example");
        tap(form, R.id.save_change_text);
        assertEquals("邮箱格式错误.", toast());
        type(form, R.id.change_text, "xiaoming@example.com");
        tap(form, R.id.save_change_text);
        handBack(profile, request, edit);
        assertEquals("xiaoming@example.com", text(root, R.id.basic_user_mail));

        root.findViewById(R.id.layout_basic_user_aliAccount).performClick();
        request = shadowOf(profile).getNextStartedActivityForResult();
        edit = startRequested(profile, ChangeTextActivity.class, request);
        // The Alipay row accepts a mobile number as well as a mail address.
        type(edit.getWindow().getDecorView(), R.id.change_text, "13912345678");
        tap(edit.getWindow().getDecorView(), R.id.save_change_text);
        handBack(profile, request, edit);
        assertEquals("13912345678", text(root, R.id.basic_user_aliAccount));

        // All three edits end up on the same user record.
        String saved = lineOf("user", id);
        assertTrue(saved, saved.contains("name=小明同学") && saved.contains("mail=xiaoming@example.com")
                && saved.contains("alipayAccount=13912345678"));
    }

    @Test
    public void genderIsChosenFromTheDialog() {
        final BasicUserInfoActivity profile = open();
        final View root = profile.getWindow().getDecorView();
        // tap is used rather than a bare click, so the debounce on the gender row is passed.
        tap(root, R.id.layout_basic_user_gender);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second choice in the dialog.
        shadowOf(dialog).clickOnItem(1);
        assertTrue(waitFor(() -> "女士".equals(text(root, R.id.basic_user_gender))));
        assertTrue(lineOf("user", id).contains("gender=女士"));
    }

    @Test
    public void passwordChangeKeepsOnlyTheNewPassword() {
        BasicUserInfoActivity profile = open();
        View root = profile.getWindow().getDecorView();
        root.findViewById(R.id.layout_basic_user_password).performClick();
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        Activity change = startRequested(profile, ChangePasswordActivity.class, request);
        View form = change.getWindow().getDecorView();
        type(form, R.id.change_password_old, "abc123");
        type(form, R.id.change_password_new, "xyz789");
        // A confirmation that differs from the new password keeps the screen open and saves
        // nothing.
        type(form, R.id.change_password_confirm, "xyz780");
        tap(form, R.id.save_change_password);
        assertFalse(change.isFinishing());
        type(form, R.id.change_password_confirm, "xyz789");
        tap(form, R.id.save_change_password);
        handBack(profile, request, change);
        // The success toast is shown once the result reaches the profile.
        assertEquals("密码更新成功.", toast());
        assertEquals(DigestHelper.hashToHex("xyz789"), AccountPrefs.loadAccount(profile).getPassword());
        LoginService login = new LoginService();
        // The old password no longer logs in and returns an empty JSON object; the new one returns
        // the account id.
        assertEquals("{}", login.login(phone, DigestHelper.hashToHex("abc123")));
        assertTrue(login.login(phone, DigestHelper.hashToHex("xyz789")).contains(id));
    }

    @Test
    public void leavingWhileThePasswordIsSavedKeepsTheNewOne() {
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are held in a list instead of run, so the save runs only after the screen is
        // gone.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        View form = screen.get().getWindow().getDecorView();
        type(form, R.id.change_password_old, "abc123");
        type(form, R.id.change_password_new, "xyz789");
        type(form, R.id.change_password_confirm, "xyz789");
        tap(form, R.id.save_change_password);
        // The screen is destroyed while its save task still waits.
        screen.pause().stop().destroy();
        // Running the held tasks after destroy shows the save still completes and stores the new
        // hash in the prefs.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DigestHelper.hashToHex("xyz789"), AccountPrefs.loadAccount(RuntimeEnvironment.getApplication()).getPassword());
    }

    /** Opens a screen logged out: it asks once for login; the user logs in there and comes back. */
    private Activity afterLogin(Class<? extends Activity> screen, Intent intent) {
        // With the stored password cleared, the screen opens as logged out.
        AccountPrefs.clearPassword();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // Exactly one login request is made: the next intent is login and there is none after it.
        assertEquals(LoginActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        assertNull(nextStarted(controller.get()));
        storeAccount(id, "user", phone, DigestHelper.hashToHex("abc123"));
        // Storing the account and resuming stands for the user logging in and coming back.
        return controller.pause().resume().get();
    }

    @Test
    public void screensOpenedLoggedOutSaveOnceLoggedIn() {
        // A null intent opens the screen with no extras.
        Activity change = afterLogin(ChangePasswordActivity.class, null);
        View form = change.getWindow().getDecorView();
        type(form, R.id.change_password_old, "abc123");
        type(form, R.id.change_password_new, "xyz789");
        type(form, R.id.change_password_confirm, "xyz789");
        tap(form, R.id.save_change_password);
        assertTrue(waitFor(change::isFinishing));

        // TextType tells ChangeTextActivity which field it edits, its current value and its kind.
        TextType name = new TextType();
        name.setFieldName("name");
        name.setFieldValue("小明");
        name.setFieldType("string");
        Activity edit = afterLogin(ChangeTextActivity.class, new Intent().putExtra("textType", name));
        assertEquals("小明", text(edit.getWindow().getDecorView(), R.id.change_text));
        type(edit.getWindow().getDecorView(), R.id.change_text, "小红");
        tap(edit.getWindow().getDecorView(), R.id.save_change_text);
        assertTrue(waitFor(edit::isFinishing));

        serverAdd("model | account=" + id + " | enabled=true");
        // The chest measure passed as an extra prefills the bust field.
        Activity bwh = afterLogin(BWHActivity.class, new Intent().putExtra("chestline", 86));
        assertEquals("86", text(bwh.getWindow().getDecorView(), R.id.bwh_bust));
        tap(bwh.getWindow().getDecorView(), R.id.save_bwh);
        assertTrue(waitFor(bwh::isFinishing));

        Activity mobile = afterLogin(ChangeMobilePhoneActivity.class, null);
        form = mobile.getWindow().getDecorView();
        String newPhone = freshPhone();
        type(form, R.id.change_mobile_phone_new, newPhone);
        tap(form, R.id.change_mobile_phone_get_message);
        // The code arrives through an SMS record, read back by smsCode after the send toast.
        assertTrue(waitFor(() -> "成功获取验证码.".equals(toast())));
        type(form, R.id.change_mobile_phone_message, smsCode(newPhone));
        type(form, R.id.change_mobile_phone_password, "xyz789");
        tap(form, R.id.save_change_mobile_phone);
        assertTrue(waitFor(mobile::isFinishing));

        serverAdd("photographer | account=" + id + " | enabled=true");
        // The description editor for user type S needs the photographer record added above.
        Activity editor = afterLogin(DescriptionActivity.class, new Intent().putExtra("userType", "S"));
        tap(editor.getWindow().getDecorView(), R.id.my_description_save);
        assertTrue(waitFor(() -> "保存成功.".equals(toast())));
        String saved = lineOf("user", id);
        // One check at the end covers the saves of the screens above: the new phone and name on
        // the user record, the chest measure on the model record.
        assertTrue(saved, saved.contains("mobilePhone=" + newPhone) && saved.contains("name=小红"));
        assertTrue(lineOf("model", id).contains("chestline=86"));
    }

    @Test
    public void mobileChangeNeedsAnUnregisteredNumberAndItsCode() {
        BasicUserInfoActivity profile = open();
        View root = profile.getWindow().getDecorView();
        root.findViewById(R.id.layout_basic_user_mobilePhone).performClick();
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        Activity change = startRequested(profile, ChangeMobilePhoneActivity.class, request);
        final View form = change.getWindow().getDecorView();
        // An already registered number is refused before any code is sent.
        type(form, R.id.change_mobile_phone_new, "13800000001");
        tap(form, R.id.change_mobile_phone_get_message);
        assertTrue(waitFor(() -> "手机号已被注册.".equals(toast())));

        final String newPhone = freshPhone();
        type(form, R.id.change_mobile_phone_new, newPhone);
        tap(form, R.id.change_mobile_phone_get_message);
        assertTrue(waitFor(() -> "成功获取验证码.".equals(toast())));
        // A sent code shows the countdown view.
        assertEquals(View.VISIBLE, form.findViewById(R.id.change_mobile_phone_time).getVisibility());
        // smsCode reads the last code the server recorded for that number.
        type(form, R.id.change_mobile_phone_message, smsCode(newPhone));
        type(form, R.id.change_mobile_phone_password, "abc123");
        tap(form, R.id.save_change_mobile_phone);
        handBack(profile, request, change);
        assertEquals(newPhone, text(root, R.id.basic_user_mobilePhone));
        assertEquals(newPhone, AccountPrefs.loadAccount(profile).getMobilePhone());
        // After the change the new number logs in to the same account.
        assertTrue(new LoginService().login(newPhone, DigestHelper.hashToHex("abc123")).contains(id));
    }

    @Test
    public void cityAndRegionArePickedAndSaved() {
        final BasicUserInfoActivity profile = open();
        final View root = profile.getWindow().getDecorView();
        tap(root, R.id.layout_basic_user_city);
        final AlertDialog regionDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The region dialog opens with the saved city filled in.
        assertEquals("上海", ((TextView) regionDialog.findViewById(R.id.address_city)).getText().toString());

        regionDialog.findViewById(R.id.layout_address_city).performClick();
        // The city list opens as a newer dialog on top of the region dialog.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != regionDialog));
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        int beijing = indexOf(shadowOf(cities).getItems(), "北京");
        shadowOf(cities).clickOnItem(beijing);
        // Choosing another city clears the region shown in the region dialog.
        assertEquals("", ((TextView) regionDialog.findViewById(R.id.address_region)).getText().toString());
        // 600 ms matches tap's wait, so the next click is past the debounce.
        settle(600);
        regionDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming without a region gives a toast instead of saving.
        assertEquals("请选择地区", toast());

        settle(600);
        regionDialog.findViewById(R.id.layout_address_region).performClick();
        // The region list must be newer than both the city list and the region dialog.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != cities
                && ShadowAlertDialog.getLatestAlertDialog() != regionDialog));
        AlertDialog regions = ShadowAlertDialog.getLatestAlertDialog();
        // The first offered region is used, whatever its name, and checked below by that text.
        CharSequence region = shadowOf(regions).getItems()[0];
        shadowOf(regions).clickOnItem(0);
        settle(600);
        regionDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ("北京-" + region).equals(text(root, R.id.basic_user_city))));
        // A confirmed choice closes the dialog.
        assertFalse(regionDialog.isShowing());
        // City and region are saved as two adjacent fields of the user record.
        assertTrue(lineOf("user", id).contains("city=北京 | region=" + region));

        // Another city, then the saved one again: the saved city shows, without the other's region.
        tap(root, R.id.layout_basic_user_city);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Picks another city, then the saved one, through a new list each time.
        for (String city : new String[]{"上海", "北京"}) {
            settle(600);
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            again.findViewById(R.id.layout_address_city).performClick();
            // Each pass waits for a dialog newer than the one current before the click.
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
            AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(list).clickOnItem(indexOf(shadowOf(list).getItems(), city));
        }
        assertEquals("北京", ((TextView) again.findViewById(R.id.address_city)).getText().toString());
        // Going back to the saved city leaves the region empty; the saved region is not restored.
        assertEquals("", ((TextView) again.findViewById(R.id.address_region)).getText().toString());
    }

    @Test
    public void identityPhotoIsUploadedForReview() throws Exception {
        final BasicUserInfoActivity profile = open();
        final View root = profile.getWindow().getDecorView();
        root.findViewById(R.id.basic_user_identity_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // The identity pick goes to the external images uri.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage("identity-" + id)));
        // After upload the status becomes the not-yet-reviewed state and the identity image shows.
        assertTrue(waitFor(() -> "未审核".equals(text(root, R.id.basic_user_status))));
        assertEquals(View.VISIBLE, root.findViewById(R.id.basic_user_identity_image).getVisibility());
        // identityUrl is saved before identityStatus on the record, with the same path form as the
        // figure.
        assertTrue(lineOf("user", id).matches(".*identityUrl=pictures/[^ |]+\\.jpg.*identityStatus=未审核.*"));
    }

    @Test
    public void aFailedIdentityUploadSaysSo() throws Exception {
        final BasicUserInfoActivity profile = open();
        final View root = profile.getWindow().getDecorView();
        root.findViewById(R.id.basic_user_identity_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        Uri picked = galleryImage("identity-fail-" + id);
        String server = AppConfig.soapBaseUrl;
        // Pointing the base url at a local address makes the upload fail; finally puts the saved
        // url back for later tests.
        AppConfig.soapBaseUrl = "http://127.0.0.1:9/";
        try {
            // Confirms the upload returns null against that address before the screen tries it.
            assertNull(new PictureService().uploadPicture(GalleryProvider.PATHS.get(picked.toString())));
            shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(waitFor(() -> "上传失败，请重试.".equals(toast())));
        } finally {
            AppConfig.soapBaseUrl = server;
        }
        // A failed upload leaves the status and the hidden image as they were.
        assertEquals("未上传身份证", text(root, R.id.basic_user_status));
        assertEquals(View.GONE, root.findViewById(R.id.basic_user_identity_image).getVisibility());
    }

    @Test
    public void modelMeasurementsGoBackToTheModelPage() {
        String modelPhone = freshPhone();
        String model = registerAccount(modelPhone, "abc123", "M");
        // The record's measurements give the bust-waist-hips line, here 84 - 60 - 88.
        serverSet("model | account=" + model + " | enabled=true | height=168 | weight=49 | chestline=84 | waistline=60 | hipline=88");
        storeAccount(model, "user", modelPhone, DigestHelper.hashToHex("abc123"));
        final ModelActivity page = Robolectric.buildActivity(ModelActivity.class).setup().get();
        final View root = page.getWindow().getDecorView();
        assertTrue(waitFor(() -> "84 - 60 - 88".equals(text(root, R.id.model_info_bwh))));

        root.findViewById(R.id.layout_model_info_bwh).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        Activity edit = startRequested(page, BWHActivity.class, request);
        View form = edit.getWindow().getDecorView();
        assertEquals("84", text(form, R.id.bwh_bust));
        // The letter o in "6o" makes the waist non-numeric, refused with a toast.
        type(form, R.id.bwh_waist, "6o");
        tap(form, R.id.save_bwh);
        assertEquals("腰围须输入数字.", toast());
        type(form, R.id.bwh_bust, "86");
        type(form, R.id.bwh_waist, "62");
        type(form, R.id.bwh_hips, "90");
        tap(form, R.id.save_bwh);
        handBack(page, request, edit);
        assertEquals("86 - 62 - 90", text(root, R.id.model_info_bwh));
        // The three measures are saved in order on the model record.
        assertTrue(lineOf("model", model).contains("chestline=86 | waistline=62 | hipline=90"));
    }

    private static int indexOf(CharSequence[] items, String wanted) {
        for (int i = 0; i < items.length; i++) {
            if (wanted.contentEquals(items[i])) {
                return i;
            }
        }
        // A missing item fails the test with its name instead of returning an index.
        throw new AssertionError(wanted + " not offered");
    }
}
