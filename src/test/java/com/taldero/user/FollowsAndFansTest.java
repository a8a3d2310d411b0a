/*
 * Seeds its own users, photographers, models and follow links through Backoffice, then drives
 * MyAttentionActivity and MyFansActivity under Robolectric. FOLLOWER follows one photographer and
 * one model. STAR is followed by a photographer, a model and a plain user, so each role tab has a
 * known list. Each test signs in with storeAccount, waits for the list contents through shows, and
 * checks which row clicks start NormalUserHomeActivity.
 */
package com.taldero.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.MyAttentionActivity;
import com.taldero.activities.MyFansActivity;
import com.taldero.activities.NormalUserHomeActivity;
import com.taldero.Backoffice;
import com.taldero.pojo.CategoryDisplay;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * My follows and my fans. The accounts and follows are this test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowsAndFansTest extends AppTestSupport {

    /**
     * The signed-in account for the follows test; the seed makes it follow U801006 as "S" and
     * U801007 as "M".
     */
    private static final String FOLLOWER = "U801009";
    /**
     * Followed by three seeded accounts, one for each fans tab: photographer, model and plain
     * user.
     */
    private static final String STAR = "U801005";
    /**
     * Once set, seed returns at once, so a repeated call in the same loaded class adds no
     * duplicate rows.
     */
    private static boolean seeded;

    @BeforeClass
    public static void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        // Each row is a kind followed by key=value fields. A photographer or model row gives a
        // user account that role, and an attention row records which role the follow is filed
        // under.
        Backoffice.add(
                "user | account=" + FOLLOWER + " | mobilePhone=13880001009 | password=" + PASSWORD_HASH + " | name=关注者 | level=1",
                "user | account=" + STAR + " | mobilePhone=13880001005 | password=" + PASSWORD_HASH + " | name=明星摄影 | level=2",
                "photographer | account=" + STAR + " | equipment=相机 | status=审核通过 | accessLevel=1 | enabled=true",
                "user | account=U801006 | mobilePhone=13880001006 | password=" + PASSWORD_HASH + " | name=粉丝摄影师 | level=1",
                "photographer | account=U801006 | equipment=相机 | status=审核通过 | accessLevel=1 | enabled=true",
                "user | account=U801007 | mobilePhone=13880001007 | password=" + PASSWORD_HASH + " | name=粉丝模特 | level=1",
                "model | account=U801007 | height=168 | weight=48 | status=审核通过 | accessLevel=1 | enabled=true",
                "user | account=U801008 | mobilePhone=13880001008 | password=" + PASSWORD_HASH + " | name=粉丝用户 | level=1",
                "user | account=U801011 | mobilePhone=13880001011 | password=" + PASSWORD_HASH + " | name=新摄影 | level=1",
                "photographer | account=U801011 | equipment=相机 | status=审核通过 | accessLevel=1 | enabled=true",
                "user | account=U801017 | mobilePhone=13880001017 | password=" + PASSWORD_HASH + " | name=模特乙 | level=1",
                "model | account=U801017 | height=170 | weight=50 | status=审核通过 | accessLevel=1 | enabled=true",
                "attention | sourceAccount=" + FOLLOWER + " | targetAccount=U801006 | userType=S",
                "attention | sourceAccount=" + FOLLOWER + " | targetAccount=U801007 | userType=M",
                "attention | sourceAccount=U801006 | targetAccount=" + STAR + " | userType=S",
                "attention | sourceAccount=U801007 | targetAccount=" + STAR + " | userType=S",
                "attention | sourceAccount=U801008 | targetAccount=" + STAR + " | userType=S");
    }

    /**
     * True only when the adapter exists, its count equals the number of expected texts, and all of
     * those texts are shown. With two names expected, a third row keeps the wait going.
     */
    private static boolean shows(ListView list, String... texts) {
        return list.getAdapter() != null && list.getAdapter().getCount() == texts.length
                && texts(list).containsAll(Arrays.asList(texts));
    }

    @Test
    public void myFollowsByRoleAndARowOpensThePage() {
        storeAccount(FOLLOWER, "user", "13880001009", PASSWORD_HASH);
        // A follow made on a person's page.
        CategoryDisplay page = new CategoryDisplay();
        page.setAccount("U801011");
        page.setName("新摄影");
        page.setUserType("S");
        // The image URL is built from unnamed.AppConfig.imageBaseUrl as it stands.
        page.setImageUrl(unnamed.AppConfig.imageBaseUrl + "pictures/seed/avatar-u5.png");
        final NormalUserHomeActivity home = Robolectric.buildActivity(NormalUserHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NormalUserHomeActivity.class).putExtra("categoryDisplay", page)).setup().get();
        settle(300);
        // Following from the person's page must show up in the follow list opened next.
        home.findViewById(R.id.normal_user_home_watch).performClick();
        assertTrue(waitFor(() -> "关注成功".equals(toast())));

        ActivityController<MyAttentionActivity> controller = Robolectric.buildActivity(MyAttentionActivity.class).setup();
        final Activity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.attention_view);
        assertTrue(waitFor(() -> shows(list, "粉丝摄影师", "新摄影")));
        // Rows show each account's id and phone as well as its name.
        assertTrue(texts(list).containsAll(Arrays.asList("U801006", "13880001006")));

        activity.findViewById(R.id.attention_model_tab).performClick();
        assertTrue(waitFor(() -> shows(list, "粉丝模特")));

        // Coming back to the screen reloads the tab.
        Backoffice.add("attention | sourceAccount=" + FOLLOWER + " | targetAccount=U801017 | userType=M");
        // Pause and resume reload the selected tab; the model tab stays chosen and now lists both
        // models.
        controller.pause().resume();
        assertTrue(waitFor(() -> shows(list, "粉丝模特", "模特乙")));

        // The first row is the model U801007, opened on the "MINE" location with userType "M".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = nextStarted(activity);
        assertEquals(NormalUserHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MINE", next.getStringExtra("location"));
        CategoryDisplay shown = (CategoryDisplay) next.getSerializableExtra("categoryDisplay");
        assertEquals("U801007", shown.getAccount());
        assertEquals("M", shown.getUserType());
    }

    @Test
    public void myFansByRoleAndUserRowsOpenNothing() {
        // STAR signs in to see their own fans, and the photographer tab is the default.
        storeAccount(STAR, "user", "13880001005", PASSWORD_HASH);
        final Activity activity = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.fans_view);
        assertTrue(waitFor(() -> shows(list, "粉丝摄影师")));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("U801006", ((CategoryDisplay) nextStarted(activity).getSerializableExtra("categoryDisplay")).getAccount());

        activity.findViewById(R.id.fans_model_tab).performClick();
        assertTrue(waitFor(() -> shows(list, "粉丝模特")));

        activity.findViewById(R.id.fans_user_tab).performClick();
        assertTrue(waitFor(() -> shows(list, "粉丝用户")));
        // A plain user's row starts no activity, so nextStarted returns null.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(nextStarted(activity));
    }

    @Test
    public void loggedOutBothScreensOpenTheLogin() {
        // Both screens are opened with the same expectation: with no account stored, each starts
        // LoginActivity.
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(MyAttentionActivity.class, MyFansActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            settle(200);
            assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        }
    }
}
