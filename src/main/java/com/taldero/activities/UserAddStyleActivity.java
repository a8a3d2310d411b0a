/*
 * Displays the activity_user_add_style layout on the RootActivity base and adds nothing beyond
 * setting that view.
 */
package com.taldero.activities;

import android.os.Bundle;

import com.taldero.R;

public class UserAddStyleActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_add_style);
	}
}
