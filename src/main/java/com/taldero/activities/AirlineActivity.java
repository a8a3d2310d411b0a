package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 客服联系方式页面; hosts AirlineFragment, which reads the extra userType.
 */
public class AirlineActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airline);
    }
}
