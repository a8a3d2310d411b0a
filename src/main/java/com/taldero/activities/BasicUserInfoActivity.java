/*
 * Shows the personal profile page and passes every activity result on to the profile fragment
 * declared in its layout, because the results of that fragment's pickers arrive here.
 */
package com.taldero.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

/**
 * 个人资料页面
 */
public class BasicUserInfoActivity extends RootActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_user_info);
        // Stored once so onActivityResult can look up the fragment by its layout id on each
        // result.
        fragmentManager = getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment's pickers are started from this activity, so their results come here.
        fragmentManager.findFragmentById(R.id.basic_user_info_fragment).onActivityResult(requestCode, resultCode, data);
    }
}
