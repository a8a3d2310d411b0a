/*
 * Shows the 三围 page; the activity only inflates its layout after RootActivity's setup.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 三围页面
 */
public class BWHActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bwh);
    }
}
