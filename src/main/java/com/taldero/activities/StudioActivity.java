/*
 * Studio home screen that only sets its layout and relies on RootActivity for everything else.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 工作室首页
 */
public class StudioActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio);
    }
}
