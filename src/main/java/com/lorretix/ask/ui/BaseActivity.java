package com.lorretix.ask.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorretix.ask.R;
import com.lorretix.ask.util.AskUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 界面基类. mContext is the activity itself, so it may be cast back to Activity. A click on
 * btn_back finishes the screen; other ids are left to subclasses.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause, as in RegistActivity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean hasNetwork() {
		return AskUtil.hasNetwork(this);
	}

	// 隐藏键盘
	protected void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
