/*
 * Activity base that runs the creation steps of the login base and then locks the screen to
 * portrait.
 */
package com.dalralio.music1.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public abstract class BaseActivity extends BaseLoginActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
