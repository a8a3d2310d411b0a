/*
 * Shows the activity_my_info layout; the static startActivity helper launches it from any given
 * context with a plain explicit intent and no extras.
 */
package com.taldero.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

public class MyInfoActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyInfoActivity.class);
        context.startActivity(intent);

    }
}
