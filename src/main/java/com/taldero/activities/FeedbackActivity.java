/*
 * Shows the feedback page by inflating its layout after RootActivity's setup.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }
}
