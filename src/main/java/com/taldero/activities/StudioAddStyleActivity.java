/*
 * Hosts the style add/edit form fragment and passes every activity result on to it.
 */
package com.taldero.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

public class StudioAddStyleActivity extends RootActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_add_style);
        fragmentManager = getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for requests launched through the activity arrive here, so they are handed to
        // the fragment declared in the layout, which reads the request codes itself.
        fragmentManager.findFragmentById(R.id.studio_add_style_fragment).onActivityResult(requestCode, resultCode, intent);
    }
}
