/*
 * Shows the change-password page by inflating its layout after RootActivity's setup.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 修改密码页面
 */
public class ChangePasswordActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }
}
