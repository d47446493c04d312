/*
 * Forces landscape on non-tablet devices before the superclass's creation runs; everything else
 * comes from FixedConfigFragHolderActivity.
 */
package com.peltevio.mobileasset.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.peltevio.mobileasset.R;

public class SignatureActivity extends FixedConfigFragHolderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Use landscape orientation for the signature screen on phones.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
	}
}
