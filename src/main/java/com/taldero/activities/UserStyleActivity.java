/*
 * Shows the user style screen, whose content comes entirely from its layout.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

public class UserStyleActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_style);
    }
}
