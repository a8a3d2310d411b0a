package com.taldero.order;

import static org.junit.Assert.assertNotNull;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.NotCompletedOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The declared unfinished-orders screen opens with its fragment (issue 18).
 */
@RunWith(RobolectricTestRunner.class)
public class NotCompletedOrderActivityTest extends AppTestSupport {

    @Test
    public void opensWithItsFragment() {
        NotCompletedOrderActivity activity = Robolectric.buildActivity(NotCompletedOrderActivity.class).setup().get();
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.not_completed_order_fragment).getView());
    }
}
