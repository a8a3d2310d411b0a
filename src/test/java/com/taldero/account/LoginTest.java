/*
 * Drives the login screen through its views: the seed account with its password ends on the home
 * screen with the account stored in AccountPrefs, a wrong password or an empty field ends in a
 * toast with nothing started and nothing stored, and the register, reset and browse links each
 * start their screen.
 */
package com.taldero.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taldero.R;
import com.taldero.activities.HomeActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.RegisterActivity;
import com.taldero.activities.ResetPasswordActivity;
import com.taldero.pojo.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountPrefs;
import unnamed.DigestHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestSupport {

    private Activity open() {
        // setup() creates, starts and resumes the activity, so its views are laid out and ready
        // for typing.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void logInStoresTheAccountAndOpensHome() {
        final Activity login = open();
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_account_edit, "13800000002");
        type(root, R.id.login_password_edit, SEED_PASSWORD);
        // tap waits out the click debounce, clicks, then idles the main looper so posted work
        // runs.
        tap(root, R.id.login_btn);

        final Intent[] next = new Intent[1];
        // The login result arrives after the tap returns, so the started intent is polled; the
        // one-element array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        Account account = AccountPrefs.loadAccount(login);
        assertEquals("U000002", account.getAccountId());
        assertEquals("user", account.getUserType());
        assertEquals("13800000002", account.getMobilePhone());
        // The stored password is the hex MD5 of the typed one, not the typed text.
        assertEquals(DigestHelper.hashToHex(SEED_PASSWORD), account.getPassword());
    }

    @Test
    public void wrongPasswordIsRefused() {
        final Activity login = open();
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_account_edit, "13800000002");
        type(root, R.id.login_password_edit, "wrong1");
        tap(root, R.id.login_btn);

        // The refusal toast follows the server call, so it is waited for before the checks.
        waitFor(() -> "密码或帐号错误".equals(toast()));
        assertEquals("密码或帐号错误", toast());
        assertNull(nextStarted(login));
        // A refused login leaves no account in the prefs.
        assertNull(AccountPrefs.loadAccount(login));
    }

    @Test
    public void emptyAccountOrPasswordIsCaughtBeforeAnyCall() {
        Activity login = open();
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_account_edit, "13800000002");
        type(root, R.id.login_password_edit, "");
        tap(root, R.id.login_btn);
        // No wait is needed here: the empty-field check shows its toast within the tap, before any
        // server call.
        assertEquals("密码或帐号不能为空", toast());

        // The reverse case, account empty and password filled, gets the same toast.
        type(root, R.id.login_account_edit, "");
        type(root, R.id.login_password_edit, SEED_PASSWORD);
        tap(root, R.id.login_btn);
        assertEquals("密码或帐号不能为空", toast());
        assertNull(nextStarted(login));
    }

    @Test
    public void linksOpenRegisterResetAndBrowse() {
        Activity login = open();
        View root = login.getWindow().getDecorView();
        tap(root, R.id.login_text_view);
        // The links start their screens without a server call, so each intent is read right after
        // its tap.
        assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        tap(root, R.id.login_forget_password);
        assertEquals(ResetPasswordActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        tap(root, R.id.login_scan_text_view);
        Intent browse = nextStarted(login);
        assertNotNull(browse);
        assertEquals(HomeActivity.class.getName(), browse.getComponent().getClassName());
        // Browsing opens home without logging in, so nothing is stored.
        assertNull(AccountPrefs.loadAccount(login));
    }
}
