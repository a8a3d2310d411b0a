/*
 * Style display screen that uses the activity_studio_style layout and hands every activity result
 * to the show-style fragment through the framework FragmentManager.
 */
package com.taldero.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

/**
 * 摄影师风格展示页面
 */
public class SellerStyleActivity extends RootActivity {
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_style);

        fragmentManager = getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is looked up by id each time, so the layout must declare
        // show_style_fragment.
        Fragment showStyleFragment = fragmentManager.findFragmentById(R.id.show_style_fragment);
        showStyleFragment.onActivityResult(requestCode, resultCode, data);
    }
}
