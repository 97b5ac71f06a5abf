package com.valtario.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.valtario.common.util.ProgressUtils;

/**
 * Base of the app's screens: the saved login values (passwordFile), a loading dialog and the
 * screen width, ready before a subclass's onCreate goes on.
 */
public class BaseActivity extends Activity {
	protected SharedPreferences sp;
	protected ProgressUtils progressUtils;
	protected int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		progressUtils = new ProgressUtils(this);
		width = getResources().getDisplayMetrics().widthPixels;
	}
}
