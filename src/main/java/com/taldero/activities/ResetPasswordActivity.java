/*
 * Shows the reset-password layout; all other behaviour comes from RootActivity's lifecycle hooks.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }
}
