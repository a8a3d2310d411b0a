/*
 * Drives the reset-password screen through a successful reset, a phone that is refused, and a
 * wrong code followed by bad passwords. The screen works in two stages: first the phone and texted
 * code are checked, and only then does the new-password layout replace the phone layout. Success
 * is verified end to end by logging in through LoginService with the digests of the old and new
 * passwords.
 */
package com.taldero.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.ResetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DigestHelper;
import unnamed.LoginService;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends AccountTestSupport {

    private Activity open() {
        return Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    @Test
    public void resettingSetsTheNewPasswordAndOpensLogin() {
        final String phone = freshPhone();
        // An account with password old111 exists before the reset, so the phone passes the
        // registered check.
        registerAccount(phone, "old111", "U");
        final Activity reset = open();
        View root = reset.getWindow().getDecorView();
        type(root, R.id.reset_password_mobile_phone, phone);
        tap(root, R.id.reset_password_get_message);
        // The sending toast confirms that the request went out, and the countdown view is then
        // visible.
        assertTrue(waitFor(() -> "验证码发送中，请耐心等待...".equals(toast())));
        assertEquals(View.VISIBLE, root.findViewById(R.id.reset_password_time).getVisibility());

        // Confirming the texted code swaps the phone layout for the password layout.
        type(root, R.id.reset_password_phone_message, smsCode(phone));
        tap(root, R.id.save_change_mobile_phone);
        assertEquals(View.GONE, root.findViewById(R.id.layout_reset_password_mobile_phone).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_reset_password).getVisibility());

        type(root, R.id.reset_password_new, "new222");
        type(root, R.id.reset_password_confirm, "new222");
        tap(root, R.id.save_reset_password);
        // The one-element array holds the intent found inside the lambda.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(reset)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("重置密码成功.", toast());

        LoginService loginService = new LoginService();
        // A refused login replies with an empty JSON object, while the new digest gets a reply
        // that holds an account.
        assertEquals("{}", loginService.login(phone, DigestHelper.hashToHex("old111")));
        String reply = loginService.login(phone, DigestHelper.hashToHex("new222"));
        // The reply doubles as the assertion message, so a failure shows what the server returned.
        assertTrue(reply, reply.contains("\"account\""));
    }

    @Test
    public void anUnregisteredPhoneGetsNoCode() {
        Activity reset = open();
        View root = reset.getWindow().getDecorView();
        // A seven-digit number fails the format check locally.
        type(root, R.id.reset_password_mobile_phone, "1380000");
        tap(root, R.id.reset_password_get_message);
        assertEquals("手机号格式不正确.", toast());

        // A fresh phone is well formed but unregistered, so no code is sent and the request button
        // stays visible.
        String phone = freshPhone();
        type(root, R.id.reset_password_mobile_phone, phone);
        tap(root, R.id.reset_password_get_message);
        waitFor(() -> "该手机号未被注册.".equals(toast()));
        assertEquals("该手机号未被注册.", toast());
        assertNull(smsCode(phone));
        assertEquals(View.VISIBLE, root.findViewById(R.id.reset_password_get_message).getVisibility());
    }

    @Test
    public void aWrongCodeOrUnequalPasswordsAreRefused() {
        final String phone = freshPhone();
        registerAccount(phone, "old111", "U");
        Activity reset = open();
        View root = reset.getWindow().getDecorView();
        type(root, R.id.reset_password_mobile_phone, phone);
        tap(root, R.id.reset_password_get_message);
        // The toast is awaited along with the code so the sending message has already appeared
        // before the refusal toasts below are read.
        waitFor(() -> smsCode(phone) != null && toast() != null);
        String code = smsCode(phone);

        // A six-digit code known to differ from the real one; the password layout stays hidden
        // after it is refused.
        type(root, R.id.reset_password_phone_message, code.equals("000000") ? "111111" : "000000");
        tap(root, R.id.save_change_mobile_phone);
        assertEquals("验证码输入错误，请重新输入.", toast());
        assertEquals(View.GONE, root.findViewById(R.id.layout_reset_password).getVisibility());

        // The real code moves the screen on to the password stage.
        type(root, R.id.reset_password_phone_message, code);
        tap(root, R.id.save_change_mobile_phone);
        type(root, R.id.reset_password_new, "new222");
        type(root, R.id.reset_password_confirm, "new333");
        tap(root, R.id.save_reset_password);
        assertEquals("密码输入不一致，请重新输入.", toast());
        // Equal five-character passwords pass the match check but fail the 6 to 20 character rule.
        type(root, R.id.reset_password_confirm, "new22");
        type(root, R.id.reset_password_new, "new22");
        tap(root, R.id.save_reset_password);
        assertEquals("密码须为6-20位数字或字母.", toast());
        settle(300);
        // Neither attempt changed the password, so a login with new222 is still refused.
        assertEquals("{}", new LoginService().login(phone, DigestHelper.hashToHex("new222")));
    }
}
