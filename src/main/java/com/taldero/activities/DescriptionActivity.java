package com.taldero.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

/**
 * 描述信息编辑页面; answers ACTION_TALDERO_DESCRIPTION and hosts DescriptionFragment.
 */
public class DescriptionActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked pictures (request 110) are handled by the editor fragment.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.description_fragment);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
