package com.taldero.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.taldero.AppTestSupport;
import com.taldero.Backoffice;

import java.time.Duration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DigestHelper;
import unnamed.NoticeService;
import unnamed.RegisterService;

/**
 * Helpers for the account, settings and profile tests: fresh accounts, typing and tapping.
 */
public abstract class AccountTestSupport extends AppTestSupport {

    /** The password of every seed account. */
    static final String SEED_PASSWORD = "123456";

    private static final Random RANDOM = new Random();

    /** A mobile number no account has yet. */
    static String freshPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Registers a new account through the app's services, with the SMS code sent, and returns its id. */
    static String registerAccount(String phone, String password, String userType) {
        String code = new NoticeService().sendSmsToMobilephone(phone);
        return new RegisterService().registerUserByUserType(phone, DigestHelper.hashToHex(password), userType, code);
    }

    /** The records of one kind the stand-in server holds, as seed lines. */
    static String serverRecords(String kind) {
        return Backoffice.dump(kind);
    }

    /** Adds records (seed lines) to the stand-in server. */
    static void serverAdd(String lines) {
        Backoffice.add(lines);
    }

    /** Sets fields of the stand-in server's records whose first key matches. */
    static void serverSet(String lines) {
        Backoffice.set(lines);
    }

    /** The stand-in server's record of the kind with the account, as a seed line. */
    static String lineOf(String kind, String account) {
        for (String line : serverRecords(kind).split("\n")) {
            if (line.contains("| account=" + account + " |")) {
                return line;
            }
        }
        return "";
    }

    /** The last SMS code the server sent to the phone, as the user would read it, or null. */
    static String smsCode(String phone) {
        String code = null;
        for (String line : serverRecords("sms").split("\n")) {
            Matcher m = Pattern.compile("\\| code=(\\d{6})").matcher(line);
            if (line.contains("| mobilephone=" + phone) && m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** Types into an EditText of the view. */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Pulls the refresh layout down, as a swipe would. */
    static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** Taps a view after the debounce interval of the app's click listeners has passed. */
    static void tap(View root, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
