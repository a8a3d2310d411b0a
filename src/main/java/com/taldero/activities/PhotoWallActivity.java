/*
 * Shows the photo wall screen by inflating its layout and keeps the activity's FragmentManager in
 * a field.
 */
package com.taldero.activities;

import android.app.FragmentManager;
import android.os.Bundle;

import com.taldero.R;

public class PhotoWallActivity extends RootActivity {
    private FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_wall);

        fragmentManager = getFragmentManager();
    }

}
