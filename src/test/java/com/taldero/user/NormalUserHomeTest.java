package com.taldero.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.NormalUserHomeActivity;
import com.taldero.pojo.CategoryDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A photographer's or model's public page (issue 12), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalUserHomeTest extends AppTestSupport {

    private static CategoryDisplay photographer() {
        CategoryDisplay display = new CategoryDisplay();
        display.setAccount("U000003");
        display.setName("王摄影");
        display.setUserType("S");
        display.setImageUrl("http://127.0.0.1/pictures/seed/avatar-u3.png");
        display.setMobilePhone("13800000003");
        display.setRate(4.5f);
        display.setLevel(2);
        display.setCategoryId(11);
        return display;
    }

    private static NormalUserHomeActivity open(CategoryDisplay display, String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalUserHomeActivity.class);
        intent.putExtra("categoryDisplay", display);
        if (location != null) {
            intent.putExtra("location", location);
        }
        return Robolectric.buildActivity(NormalUserHomeActivity.class, intent).setup().get();
    }

    @Test
    public void homeTabShowsThePhotographerAndHisServices() {
        final NormalUserHomeActivity activity = open(photographer(), null);
        assertEquals("王摄影", ((TextView) activity.findViewById(R.id.normal_user_home_title)).getText().toString());
        assertEquals("实名认证用户", ((TextView) activity.findViewById(R.id.user_identity_text)).getText().toString());
        assertTrue(waitFor(() -> ((TextView) activity.findViewById(R.id.normal_user_home_equipment_info)).getText()
                .toString().contains("佳能 5D4")));
        final ListView services = (ListView) activity.findViewById(R.id.normal_user_home_list_view);
        assertTrue(waitFor(() -> services.getAdapter() != null && services.getAdapter().getCount() == 2));
        System.out.println(texts(services));
    }
}
