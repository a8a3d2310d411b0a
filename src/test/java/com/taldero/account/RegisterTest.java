/*
 * Drives the register screen under Robolectric through a full photographer sign-up, a phone that
 * is already registered, and each input check in turn. Every test starts from requestCode, which
 * builds the screen, types the phone and taps the code button. The tests then read the texted code
 * back with smsCode, fill the form, and check toasts, started intents and stored account state.
 * The sign-up test carries on into the home and photographer screens, building each one from the
 * intent the previous screen started.
 */
package com.taldero.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.HomeActivity;
import com.taldero.activities.PhotographerActivity;
import com.taldero.activities.RegisterActivity;
import com.taldero.pojo.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.AccountPrefs;
import unnamed.DigestHelper;
import unnamed.UserService;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestSupport {

    /** Opens the register screen and asks for a code for the phone. */
    private Activity requestCode(String phone) {
        // setup brings the activity to the resumed state before any view is used, and the code
        // request is sent before returning, so callers can check the countdown or the refusal
        // toast straight away.
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.register_phone_edit_text, phone);
        tap(root, R.id.register_get_msgCode_button);
        return register;
    }

    @Test
    public void registeringAsPhotographerStoresTheAccountAndOpensHome() {
        // A phone from freshPhone is used so the request is not refused as already registered,
        // which is what happens to 13800000001 in the test below.
        final String phone = freshPhone();
        final Activity register = requestCode(phone);
        View root = register.getWindow().getDecorView();
        // The countdown view is already visible right after the request, before the code itself
        // can be read back.
        assertEquals(View.VISIBLE, root.findViewById(R.id.register_wait_msgCode_text_view).getVisibility());
        // The texted code is read back once it exists, and a short settle follows before the form
        // is filled.
        waitFor(() -> smsCode(phone) != null);
        settle(300);

        root.findViewById(R.id.register_radio_photographer).performClick();
        type(root, R.id.register_msg_code_edit_text, smsCode(phone));
        type(root, R.id.register_password_edit_text, "abc123");
        // With phone, code and password all filled in, the confirm button stays hidden until the
        // privacy box is ticked; the next two assertions check both sides of that rule.
        assertEquals(View.GONE, root.findViewById(R.id.register_confirm_button).getVisibility());
        ((CheckBox) root.findViewById(R.id.register_agree_privacy_check)).setChecked(true);
        assertEquals(View.VISIBLE, root.findViewById(R.id.register_confirm_button).getVisibility());
        tap(root, R.id.register_confirm_button);

        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(register)) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        Account account = AccountPrefs.loadAccount(register);
        assertEquals(phone, account.getMobilePhone());
        // The stored password is the hex digest of the typed text, not the plain text.
        assertEquals(DigestHelper.hashToHex("abc123"), account.getPassword());
        // The photographer flag on the new account comes from the radio button clicked before the
        // form was filled.
        assertTrue(new UserService().getSimpleInfo(account.getAccountId()).getIsPhotographer());
        // The IM login line is awaited rather than checked at once because it may be logged after
        // the home screen has already been started.
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.endsWith("logged in to IM as " + account.getAccountId()))));

        // The mine tab's photographer row opens the note; its button opens the photographer account.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        // Home is built from the exact intent the register screen started, and its photographer
        // row is awaited because it may not be visible immediately after the tab click.
        home.findViewById(R.id.mine_layout).performClick();
        assertTrue(waitFor(() -> home.findViewById(R.id.layout_photographer).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.layout_photographer).performClick();
        // The photographer page is built from the intent that home started when the row was
        // clicked.
        final View page = Robolectric.buildActivity(PhotographerActivity.class, nextStarted(home)).setup().get()
                .getWindow().getDecorView();
        assertTrue(waitFor(() -> page.findViewById(R.id.layout_photographer_note).getVisibility() == View.VISIBLE));
        tap(page, R.id.open_photographer);
        // Opening the account is confirmed by a toast; after that the note layout hides, the
        // refresh layout shows, and the status reads as not yet reviewed.
        assertTrue(waitFor(() -> "恭喜，您已经开通专拍的摄影师账户.".equals(toast())));
        assertEquals(View.GONE, page.findViewById(R.id.layout_photographer_note).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_refresh_photographer).getVisibility());
        assertEquals("未审核", ((TextView) page.findViewById(R.id.layout_photographer_status)).getText().toString());
    }

    @Test
    public void aRegisteredPhoneStopsTheCountdown() {
        // The server already holds this phone, so the request is refused with a toast that repeats
        // the number.
        Activity register = requestCode("13800000001");
        View root = register.getWindow().getDecorView();
        waitFor(() -> toast() != null);
        assertEquals("手机号：13800000001已被注册", toast());
        // On refusal the code button is shown again and the countdown view is hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.register_get_msgCode_button).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.register_wait_msgCode_text_view).getVisibility());
        // After 2.5 seconds the countdown text still reads its starting 60 seconds, so the timer
        // was reset rather than left running.
        settle(2500);
        assertEquals("60秒", ((android.widget.TextView) root.findViewById(R.id.register_wait_msgCode_text_view)).getText().toString());
        // No code was sent for the refused phone.
        assertNull(smsCode("13800000001"));
    }

    @Test
    public void eachCheckShowsItsMessage() {
        // A real code is obtained first so that each later step fails on a single field while the
        // other fields stay valid.
        final String phone = freshPhone();
        final Activity register = requestCode(phone);
        View root = register.getWindow().getDecorView();
        waitFor(() -> smsCode(phone) != null);
        settle(300);
        String code = smsCode(phone);
        ((CheckBox) root.findViewById(R.id.register_agree_privacy_check)).setChecked(true);

        // Each step fixes the previous fault and breaks the next field, so the toasts follow the
        // order the screen checks in: phone format, phone changed since the code request, code
        // length, code value, then password.
        type(root, R.id.register_phone_edit_text, "1380000");
        tap(root, R.id.register_confirm_button);
        assertEquals("手机格式不正确", toast());

        // A well-formed but different phone is refused because the code was requested for another
        // number.
        type(root, R.id.register_phone_edit_text, freshPhone());
        tap(root, R.id.register_confirm_button);
        assertEquals("手机号修改过，请重新获取验证码.", toast());

        type(root, R.id.register_phone_edit_text, phone);
        type(root, R.id.register_msg_code_edit_text, "123");
        tap(root, R.id.register_confirm_button);
        assertEquals("短信验证码必须为6位", toast());

        // This picks a six-digit code known to differ from the real one: 000000, or 111111 if
        // 000000 is the real code.
        type(root, R.id.register_msg_code_edit_text, code.equals("000000") ? "111111" : "000000");
        tap(root, R.id.register_confirm_button);
        assertEquals("短信验证码输入错误，请确认后重新输入", toast());

        type(root, R.id.register_msg_code_edit_text, code);
        type(root, R.id.register_password_edit_text, "ab12");
        tap(root, R.id.register_confirm_button);
        assertEquals("密码至少6位", toast());

        // Seven characters that include a space still get the same message as a short password, so
        // the check covers the characters as well as the length.
        type(root, R.id.register_password_edit_text, "abc 123");
        tap(root, R.id.register_confirm_button);
        assertEquals("密码至少6位", toast());
        // After every refusal nothing has been started and no account has been stored.
        settle(500);
        assertNull(nextStarted(register));
        assertNull(AccountPrefs.loadAccount(register));
    }
}
