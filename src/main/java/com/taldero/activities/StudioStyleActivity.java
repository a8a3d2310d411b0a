/*
 * Shows the older style list from its own layout and relays each activity result to the list
 * fragment inside it.
 */
package com.taldero.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

public class StudioStyleActivity extends RootActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_studio_style hosts SellerStyleFragment (the live list); this older list has its own layout.
        setContentView(R.layout.activity_studio_slide_style);
        fragmentManager = getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
       // The fragment is looked up on each result rather than kept, and receives the same request
       // code, result code and intent the activity got.
       fragmentManager.findFragmentById(R.id.show_style_fragment).onActivityResult(requestCode, resultCode, intent);
    }
}
