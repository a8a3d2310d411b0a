/*
 * Shows the about page by inflating its layout on top of the setup RootActivity's onCreate does.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 关于页面
 */
public class AboutActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
