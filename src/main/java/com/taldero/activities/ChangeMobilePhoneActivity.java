/*
 * Shows the change-phone-number page by inflating its layout after RootActivity's setup.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 修改手机号页面
 */
public class ChangeMobilePhoneActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_phone);
    }
}
