/*
 * Photo-selection screen that only sets its layout; the stack, the network check and page tracking
 * come from RootActivity.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 选照片页面
 */
public class SelectMultiPhotoActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_multi_photo);
    }
}
