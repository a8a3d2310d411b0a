/*
 * Shows the activity_user_agreement layout. The static startAction lets callers open it from any
 * Context with a plain explicit intent and no extras.
 */
package com.taldero.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

public class UserAgreementActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
	}

	public static void startAction(Context context) {
		context.startActivity(new Intent(context, UserAgreementActivity.class));
	}
}
