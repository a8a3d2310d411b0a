/*
 * Inflates activity_my_fans and writes a verbose log entry tagged activity_fans, and does nothing
 * else.
 */
package com.taldero.activities;

import android.os.Bundle;
import android.util.Log;

import com.taldero.R;

public class MyFansActivity extends RootActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        Log.v("activity_fans","至善");
    }





}
