package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

/**
 * 预约: hosts AppointmentFragment, which reads the extras "status" and "userType".
 */
public class AppointmentActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
    }
}
