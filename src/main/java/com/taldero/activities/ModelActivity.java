/*
 * Shows the model layout and forwards every onActivityResult call to the fragment with id
 * R.id.model_fragment, found through the platform FragmentManager rather than the support one.
 */
package com.taldero.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

public class ModelActivity extends RootActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model);
        fragmentManager = getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragmentManager.findFragmentById(R.id.model_fragment).onActivityResult(requestCode, resultCode, data);
    }

}
