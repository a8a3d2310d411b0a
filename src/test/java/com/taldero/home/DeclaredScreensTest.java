package com.taldero.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.BrowserActivity;
import com.taldero.activities.PhotoWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens reached only by an implicit action or from the application context: the photo wall's empty and
 * no-action branches, the browser's page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclaredScreensTest extends AppTestSupport {

    private static Activity open(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void photoWallOpensForItsActionOnly() {
        final Activity wall = open(PhotoWallActivity.class,
                new Intent("TALDERO_ACTION_MULTIPLE_PICK").putExtra("selectNumber", 20));
        // An empty media store shows the no-picture image.
        assertTrue(waitFor(() -> wall.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE));
        // The thread that read the media store has ended.
        assertTrue(waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.toString(stack).contains("PhotoWallFragment"))));

        assertTrue(open(PhotoWallActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void browserShowsTheLinkedPage() {
        Activity browser = open(BrowserActivity.class, new Intent().putExtra("url", "http://www.photo-booking.example/"));
        WebView web = (WebView) browser.findViewById(R.id.browser_web_view);
        assertEquals("http://www.photo-booking.example/", shadowOf(web).getLastLoadedUrl());
    }
}
