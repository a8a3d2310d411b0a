/*
 * Displays the activity_version layout on the RootActivity base and adds no behaviour of its own.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

public class VersionActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
	}
}
