package com.taldero.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.support.v4.view.ViewPager;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab (issue 4).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    @Test
    public void smoke() {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_pager);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        System.out.println(texts(home.getWindow().getDecorView()));
    }
}
