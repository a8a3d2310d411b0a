/*
 * Picture-viewing screen that hosts a fragment and passes every activity result on to it through
 * the framework FragmentManager obtained in onCreate.
 */
package com.taldero.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

/**
 * 查看照片页面
 */
public class ShowPictureActivity extends RootActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);

        fragmentManager = getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is looked up by id on each result, so the layout must declare
        // show_picture_fragment.
        Fragment showPictureFragment = fragmentManager.findFragmentById(R.id.show_picture_fragment);
        showPictureFragment.onActivityResult(requestCode, resultCode, data);
    }
}
