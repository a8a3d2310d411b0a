/*
 * Hosts the photographer screen and passes each activity result on to the fragment placed at
 * photographer_fragment in its layout, after the default handling.
 */
package com.taldero.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

public class PhotographerActivity extends RootActivity {
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photographer);

        fragmentManager = getFragmentManager();// 先实例化FragmentManager
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The layout must hold a fragment under this id; otherwise the lookup returns null and the
        // call below cannot be made.
        Fragment fragment = fragmentManager.findFragmentById(R.id.photographer_fragment);
        fragment.onActivityResult(requestCode, resultCode, data);
    }



}
