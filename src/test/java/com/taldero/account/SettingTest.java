/*
 * Checks the settings screen: clearing the photo cache, offering and downloading a newer version,
 * opening the agreement and about pages, and logging out. Each test builds a fresh
 * SettingActivity, and some prepare state first, such as a cached file in the photo directory or a
 * stored account, because the screen reads that state when it opens. Results are read from view
 * texts, toasts, the latest alert dialog, started intents and files on disk.
 */
package com.taldero.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.AboutActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.SettingActivity;
import com.taldero.activities.UserAgreementActivity;
import com.taldero.activities.VersionActivity;
import com.taldero.pojo.AppVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AccountPrefs;
import unnamed.DensityUtil;
import unnamed.DigestHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AccountTestSupport {

    private Activity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void clearingTheCacheEmptiesThePhotoFolder() throws Exception {
        // A 2048-byte file is written before the screen opens, so the size it shows starts with 2
        // whatever unit it uses.
        File photos = new File(new DensityUtil().getDirectory("photo"));
        try (FileOutputStream out = new FileOutputStream(new File(photos, "cached.jpg"))) {
            out.write(new byte[2048]);
        }
        Activity setting = open();
        View root = setting.getWindow().getDecorView();
        String size = ((TextView) root.findViewById(R.id.setting_clear_picture_cache)).getText().toString();
        assertTrue(size, size.startsWith("2"));

        tap(root, R.id.layout_setting_clear_picture_cache);
        // The toast quotes the size that was shown before clearing, after which the label reads 0
        // and the directory holds no files.
        assertEquals("成功清空" + size + "缓存", toast());
        assertEquals("0", ((TextView) root.findViewById(R.id.setting_clear_picture_cache)).getText().toString());
        assertEquals(0, photos.listFiles().length);
    }

    @Test
    public void aNewerVersionIsOfferedAndItsPageDownloadsThePackage() {
        Activity setting = open();
        final View root = setting.getWindow().getDecorView();
        // The update flag appears once the version check returns; the current version label reads
        // 1.0.0, while the offered version is 1.1.0.
        assertTrue(waitFor(() -> root.findViewById(R.id.setting_check_update_flag).getVisibility() == View.VISIBLE));
        assertEquals("1.0.0", ((TextView) root.findViewById(R.id.setting_check_update)).getText().toString());
        tap(root, R.id.layout_setting_check_update);

        // Tapping check-update shows a new-version dialog, and its positive button starts
        // VersionActivity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = nextStarted(setting);
        assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());
        // The offered AppVersion travels to the next screen as a serializable extra named
        // appVersion.
        assertEquals("1.1.0", ((AppVersion) next.getSerializableExtra("appVersion")).getVersionName());

        // External storage is marked as mounted before the version page opens, and the install
        // button is awaited before the apk file, named after the version, is checked for content.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final View page = Robolectric.buildActivity(VersionActivity.class, next).setup().get().getWindow().getDecorView();
        assertTrue(waitFor(() -> page.findViewById(R.id.version_install).getVisibility() == View.VISIBLE));
        File apk = new File(new DensityUtil().getDirectory("apk"), "1.1.0.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void agreementAndAboutOpen() {
        Activity setting = open();
        View root = setting.getWindow().getDecorView();
        tap(root, R.id.layout_setting_user_agreement);
        assertEquals(UserAgreementActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        tap(root, R.id.layout_setting_about);
        assertEquals(AboutActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
    }

    @Test
    public void logoutClearsThePasswordAndOpensLogin() {
        // With no stored account, the logout button is hidden.
        assertEquals(View.GONE, open().findViewById(R.id.setting_logout).getVisibility());

        // Storing an account makes the logout button visible on a newly opened screen.
        storeAccount("U000002", "user", "13800000002", DigestHelper.hashToHex(SEED_PASSWORD));
        Activity setting = open();
        View root = setting.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.setting_logout).getVisibility());
        tap(root, R.id.setting_logout);
        // Logout starts the login screen and removes the stored account, but the saved phone
        // survives for the next login.
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertNull(AccountPrefs.loadAccount(setting));
        assertEquals("13800000002", AccountPrefs.getSavedPhone());
        // The IM logout line is awaited in the log rather than checked at once.
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("logged out of IM"))));
    }
}
