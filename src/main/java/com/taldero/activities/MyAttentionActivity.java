/*
 * Inflates activity_my_attention and writes a verbose log entry tagged activity_attention;
 * onCreate does no other setup.
 */
package com.taldero.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import com.taldero.R;
import com.taldero.fragments.MyAttentionFragment;

public class MyAttentionActivity extends RootActivity {
    private FragmentManager fragmentManager;
    private MyAttentionFragment attentionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        Log.v("activity_attention", "至善");
    }

}
