package com.taldero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.taldero.activities.HomeActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountPrefs;
import unnamed.AppUseState;
import unnamed.AttentionService;
import unnamed.UserService;

/**
 * The start: the launcher's first and later launches, and the SOAP client's reply typing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {


    @Test
    public void firstLaunchShowsEntryImageThatOpensLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View entry = welcome.findViewById(R.id.welcome_register_scan);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithoutAccountOpensLogin() {
        AppUseState.markAppUsed();
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_register_scan).getVisibility());
        assertEquals(LoginActivity.class.getName(), awaitStart(welcome).getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithStoredAccountLogsInOrClearsPassword() {
        AppUseState.markAppUsed();
        storeAccount("U000002", "user", "13800000002", PASSWORD_HASH);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), awaitStart(welcome).getComponent().getClassName());

        storeAccount("U000002", "user", "13800000002", "0000");
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), awaitStart(welcome).getComponent().getClassName());
        assertNull(AccountPrefs.loadAccount(welcome));
    }

    @Test
    public void soapRepliesArriveTyped() {
        assertTrue(new AttentionService().isAttention("U000002", "U000003", "S"));
        assertFalse(new AttentionService().isAttention("U000002", "U000004", "M"));
        assertEquals("李四", new UserService().getSimpleInfo("U000002").getName());
    }

    private static Intent awaitStart(final WelcomeActivity welcome) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(welcome)) != null);
        return started[0];
    }
}
