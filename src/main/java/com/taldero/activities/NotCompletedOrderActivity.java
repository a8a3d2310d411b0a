/*
 * Shows the not-completed-order screen by inflating its layout, with no further behaviour.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

public class NotCompletedOrderActivity extends RootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_completed_order);
    }

}
