/*
 * Main screen: a TabActivity that hosts four child activities, switched by five radio buttons.
 * onCreate starts Umeng error reporting, the Wi-Fi-only update check, online config and feedback
 * notifications, then builds the tabs and radios and stores the device MAC in a static field. The
 * question radio does not switch tabs; it opens the question editor, or login first with request
 * code 22, which onActivityResult turns into the editor after success. mIndex records the last
 * real tab so onResume can re-check its radio. The back key is intercepted to ask before exiting
 * the process.
 */
package com.lorretix.ask.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.lorretix.ask.R;
import com.lorretix.ask.service.AskApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主窗体
 */
public class WelcomeActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Tab indices follow the addTab order in initTabHost: 0 main list, 1 search, 2 reply, 3 mine.
	 */
	private static final int Tab1 = 0;
	private static final int Tab2 = 1;

	private static final int Tab3 = 2;

	private static final int Tab4 = 3;
	/**
	 * Static so it can be read without this activity; it holds "" until onCreate runs
	 * getLocalMacAddress.
	 */
	public static String MAC = "";
	private TabHost mHost;

	private AskApplication askApplication;
	
	private int mIndex;// 当前选中的标签

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		MobclickAgent.onError(this);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		
		MobclickAgent.updateOnlineConfig(this);//启用在线参数设置功能
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		askApplication = (AskApplication) getApplication();
		mHost = getTabHost();
		initTabHost();
		initRadios();
		// 0 matches the first tab.
		mIndex = 0;
		MAC = getLocalMacAddress();
	}

	/**
	 * 初始化选项卡
	 */
	private void initRadios() {
		RadioButton radioButton = (RadioButton) findViewById(R.id.radio_mainButton);
		radioButton.setOnCheckedChangeListener(this);
		radioButton = (RadioButton) findViewById(R.id.radio_searchButton);
		radioButton.setOnCheckedChangeListener(this);
		radioButton = (RadioButton) findViewById(R.id.radio_questionButton);
		radioButton.setOnCheckedChangeListener(this);
		radioButton = (RadioButton) findViewById(R.id.radio_answerButton);
		radioButton.setOnCheckedChangeListener(this);
		radioButton = (RadioButton) findViewById(R.id.radio_mineButton);
		radioButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; callbacks for a button being unchecked are ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_mainButton:
				mHost.setCurrentTab(Tab1);
				setCurrentIndex(Tab1);
				break;
			case R.id.radio_searchButton:
				mHost.setCurrentTab(Tab2);
				setCurrentIndex(Tab2);
				break;
			// mIndex is left unchanged here. For example, from the search tab (index 1) a tap on
			// this radio opens the editor, and on return onResume re-checks radio_searchButton.
			case R.id.radio_questionButton:
				if (askApplication.getCurrentUser() == null) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 22);
				} else {
					Intent intent = new Intent(this, AskEditActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.radio_answerButton:
				mHost.setCurrentTab(Tab3);
				setCurrentIndex(Tab3);
				break;
			case R.id.radio_mineButton:
				mHost.setCurrentTab(Tab4);
				setCurrentIndex(Tab4);
				break;
			default:
				break;
			}
		}
	}

	public void initTabHost() {
		Intent first = new Intent(this, MainListActivity.class);

		Intent second = new Intent(this, SearchActivity.class);
		Intent third = new Intent(this, ReplyActivity.class);
		Intent fourth = new Intent(this, MineActivity.class);
		
		// setup with the local activity manager is required before adding tabs whose content is an
		// Intent.
		mHost = getTabHost();
		mHost.setup(getLocalActivityManager());

		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.tab_1))
				.setIndicator(getResources().getString(R.string.tab_1))
				.setContent(first));

		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.tab_2))
				.setIndicator(getResources().getString(R.string.tab_2))
				.setContent(second));

		// Index 2 is ReplyActivity with the tab_4 label, and index 3 is MineActivity with tab_5;
		// these indices must match Tab3 and Tab4.
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.tab_4))
				.setIndicator(getResources().getString(R.string.tab_4))
				.setContent(third));
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.tab_5))
				.setIndicator(getResources().getString(R.string.tab_5))
				.setContent(fourth));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event opens the exit dialog and is consumed by returning true;
		// every other event goes to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			dialog();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 退出对话框
	 */
	private void dialog() {
		// 退出提示
		AlertDialog.Builder exitSystemDialog = new AlertDialog.Builder(this);
		exitSystemDialog.setTitle(R.string.dialog_exit);
		exitSystemDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						// finish is followed by System.exit(0), which ends the whole process, not
						// just this activity.
						finish();
						System.exit(0);
					}
				});
		exitSystemDialog.setNegativeButton(R.string.dialog_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		exitSystemDialog.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// Checking a radio fires onCheckedChanged again, which switches the host to the same
		// stored tab.
		switch (getCurrentIndex()) {
		case Tab1:
			((RadioButton) findViewById(R.id.radio_mainButton)).setChecked(true);
			break;
		case Tab2:
			((RadioButton) findViewById(R.id.radio_searchButton)).setChecked(true);
			break;
		case Tab3:
			((RadioButton) findViewById(R.id.radio_answerButton)).setChecked(true);
			break;
		case Tab4:
			((RadioButton) findViewById(R.id.radio_mineButton)).setChecked(true);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 22, the login started by the question radio, is handled, and the editor
		// opens only on RESULT_OK.
		switch (requestCode) {
		case 22:
			if(resultCode == RESULT_OK){
				Intent intent = new Intent(this, AskEditActivity.class);
				startActivity(intent);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setCurrentIndex(int index) {
		mIndex = index;
	}

	private int getCurrentIndex() {
		return mIndex;
	}
	
	/**
	 * Reads the address from the Wi-Fi service's current connection info.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	public static void launch(Context context){
		Intent intent = new Intent(context, WelcomeActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
