package com.taldero;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.taldero.activities.NotCompletedOrderActivity;
import com.taldero.activities.PersonalCenterActivity;
import com.taldero.activities.SelectMultiPhotoActivity;
import com.taldero.activities.SwitchCityActivity;
import com.taldero.activities.TakePhotoActivity;
import com.taldero.activities.UserAddStyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The declared screens nothing starts open, launched directly, with their fragment's view.
 */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest extends AppTestSupport {

    @Test
    public void eachScreenShowsItsFragment() {
        assertFragment(PersonalCenterActivity.class, R.id.personal_center_fragment);
        assertFragment(SwitchCityActivity.class, R.id.switch_city_fragment);
        assertFragment(SelectMultiPhotoActivity.class, R.id.select_multi_photo_fragment);
        assertFragment(TakePhotoActivity.class, R.id.take_photo_fragment);
        assertFragment(NotCompletedOrderActivity.class, R.id.not_completed_order_fragment);
        assertFragment(UserAddStyleActivity.class, R.id.user_add_style_fragment);
    }

    private static void assertFragment(Class<? extends Activity> type, int fragmentId) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        assertNotNull(type.getSimpleName(), activity.getFragmentManager().findFragmentById(fragmentId).getView());
    }
}
