/*
 * Hosts two tabs, an inbox list and an outbox list, each its own activity embedded through the
 * TabHost and switched by two radio buttons. The refresh button broadcasts an action chosen by the
 * current tab, with a refresh extra of true, to whatever receiver is registered for that action.
 * The back button finishes the screen. onCreate runs initRadios and initTabHost before any click
 * can reach mTabHost.
 */
package com.lorretix.ask.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.lorretix.ask.R;

//我的消息
public class MyInfomationActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {
	/**
	 * Tab indexes follow the order in which initTabHost adds the tabs: inbox is 0, outbox is 1.
	 */
	public static final int TAB_1 = 0;
	public static final int TAB_2 = 1;

	private TabHost mTabHost;
	private Button btnRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_information_activity);
		initRadios();
		initTabHost();
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_infoLeft)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_infoRight)).setOnCheckedChangeListener(this);
	}

	// 切换Tabview
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener also fires when a button is unchecked; only a check switches the tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_infoLeft:
				mTabHost.setCurrentTab(TAB_1);
				break;
			case R.id.radio_infoRight:
				mTabHost.setCurrentTab(TAB_2);
				break;
			}
		}

	}

	public void initTabHost() {
		Intent inbox = new Intent(this, InboxListActivity.class);
		Intent outbox = new Intent(this, OutboxListActivity.class);
		mTabHost = getTabHost();
		// The tab tag and its indicator text come from the same string resource.
		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(R.string.tab_information_1)).setIndicator(getResources().getString(R.string.tab_information_1)).setContent(inbox));
		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(R.string.tab_information_2)).setIndicator(getResources().getString(R.string.tab_information_2)).setContent(outbox));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_refresh) {
			Intent intent = new Intent();
			// getCurrentTab returns 0 for inbox and 1 for outbox, which selects the broadcast
			// action.
			int tabId = mTabHost.getCurrentTab();
			if (tabId == TAB_1) {
				intent.setAction("www.lorretix.intent.action.inbox");
			} else if (tabId == TAB_2) {
				intent.setAction("www.lorretix.intent.action.outbox");
			}
			intent.putExtra("refresh", true);
			sendBroadcast(intent);
		} else if (v.getId() == R.id.btn_back) {
			finish();
		}

	}
	
	public static void launch(Context context){
		Intent intent = new Intent(context, MyInfomationActivity.class);
		context.startActivity(intent);
	}
}
