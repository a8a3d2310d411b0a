package com.taldero.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.taldero.activities.SelectMultiPhotoActivity;
import com.taldero.activities.SwitchCityActivity;
import com.taldero.activities.TakePhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens of this area that nothing routes to, or only an implicit action (issues 18 and 4): each opens with
 * its fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclaredScreensTest extends AppTestSupport {

    private static Activity open(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void staticScreensOpenWithTheirFragment() {
        assertNotNull(open(SwitchCityActivity.class, new Intent()).getFragmentManager()
                .findFragmentById(R.id.switch_city_fragment).getView());
        assertNotNull(open(SelectMultiPhotoActivity.class, new Intent()).getFragmentManager()
                .findFragmentById(R.id.select_multi_photo_fragment).getView());
        assertNotNull(open(TakePhotoActivity.class, new Intent()).getFragmentManager()
                .findFragmentById(R.id.take_photo_fragment).getView());
    }

    @Test
    public void photoWallOpensForItsActionOnly() {
        final Activity wall = open(PhotoWallActivity.class,
                new Intent("TALDERO_ACTION_MULTIPLE_PICK").putExtra("selectNumber", 20));
        assertEquals("(0/20)确定", texts(wall.findViewById(R.id.btnGalleryOk)).get(0));
        // An empty media store shows the no-picture image.
        assertTrue(waitFor(() -> wall.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE));

        assertTrue(open(PhotoWallActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void browserShowsTheLinkedPage() {
        Activity browser = open(BrowserActivity.class, new Intent().putExtra("url", "http://www.photo-booking.example/"));
        WebView web = (WebView) browser.findViewById(R.id.browser_web_view);
        assertEquals("http://www.photo-booking.example/", shadowOf(web).getLastLoadedUrl());
    }
}
