/*
 * Shows the about screen with the version text from AskUtil.getAppVersionName. The back button's
 * listener is the activity itself, and the inherited onClick finishes it; launch starts the screen
 * from a Context.
 */
package com.lorretix.ask.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.util.AskUtil;

/**
 * 关于页面. Shows the app's version name; btn_back is handled by BaseActivity.onClick.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		TextView versionName = (TextView) findViewById(R.id.tv_ask_version_name);
		versionName.setText(AskUtil.getAppVersionName(this));

		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is set, so callers pass an Activity context.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}
}
