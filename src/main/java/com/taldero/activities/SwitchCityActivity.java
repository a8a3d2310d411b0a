/*
 * Shows activity_switch_city without a title bar; the window feature is requested before
 * setContentView, as the framework requires.
 */
package com.taldero.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.taldero.R;

public class SwitchCityActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_switch_city);
	}
}
