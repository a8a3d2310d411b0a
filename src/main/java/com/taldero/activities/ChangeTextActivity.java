/*
 * Shows the text-editing page by inflating its layout after RootActivity's setup.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 修改文本页面
 */
public class ChangeTextActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_text);
    }
}
