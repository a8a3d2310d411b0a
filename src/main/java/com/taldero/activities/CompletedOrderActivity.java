package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 我的订单: hosts CompletedOrderFragment, which reads the extra "status".
 */
public class CompletedOrderActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_order);
    }
}
