package com.lorretix.ask.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.data.QuestionArgsData;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.widget.MenuPopupWindow;
import com.umeng.analytics.MobclickAgent;

public class ReplyActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * These values follow the order in which initTabHost adds the tabs, so each constant doubles
	 * as a tab index.
	 */
	private static final int TAB_1 = 0;
	private static final int TAB_2 = 1;
	private static final int TAB_3 = 2;

	private int mIndex;

	private TextView replyTitle;
	private Button btnRefresh;
	private Button listButton;
	private User user;
	private QuestionArgsData data1;
	private QuestionArgsData data3;
	private AskApplication askApplication;
	private TabHost mTabHost;

	private AskReceiver askReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_activity);

		askApplication = (AskApplication) getApplication();
		user = askApplication.getCurrentUser();

		replyTitle = (TextView) findViewById(R.id.reply_top_title);
		this.btnRefresh = (Button) findViewById(R.id.reply_top_refresh);

		listButton = (Button) findViewById(R.id.reply_top_btn);

		btnRefresh.setOnClickListener(this);
		listButton.setOnClickListener(this);

		// Both argument objects start with category "0" and no sub-category; they have to exist
		// before initTabHost runs.
		data1 = new QuestionArgsData();
		data1.setCatId("0");
		data1.setSubCatId(null);
		data3 = new QuestionArgsData();
		data3.setCatId("0");
		data3.setSubCatId(null);
		// 二级页面设置
		initTabHost();
		initRadios();

		// Starting at 0 makes onResume check the left button on first display.
		mIndex = 0;
		// 注册广播接收者，监听分类选项
		askReceiver = new AskReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("www.lorretix.intent.action_reply");
		this.registerReceiver(askReceiver, filter);
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.reply_left_button))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.reply_middle_button))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.reply_right_button))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the button being checked switches the
		// tab and logs the event.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.reply_left_button:
				mTabHost.setCurrentTab(TAB_1);
				setCurrentIndex(TAB_1);
				MobclickAgent.onEvent(this.getBaseContext(), "回答", "未解决");
				break;
			case R.id.reply_middle_button:
				mTabHost.setCurrentTab(TAB_2);
				setCurrentIndex(TAB_2);
				MobclickAgent.onEvent(this.getBaseContext(), "回答", "问你");
				break;
			case R.id.reply_right_button:
				mTabHost.setCurrentTab(TAB_3);
				setCurrentIndex(TAB_3);
				MobclickAgent.onEvent(this.getBaseContext(), "回答", "同城");
				break;
			default:
				break;
			}
		}
	}

	public void initTabHost() {
		// Tabs 1 and 3 use the same list activity and differ only in their arguments; tab 2 gets
		// no extras.
		Intent newsList1 = new Intent(this, AllQuestionListActivity.class);
		Intent newsList2 = new Intent(this, AskYouQuestionListActivity.class);
		Intent newsList3 = new Intent(this, AllQuestionListActivity.class);

		newsList1.putExtra("category", "未解决");
		Bundle bundle = new Bundle();
		data1.setIndex(0);
		bundle.putParcelable("questionArgs", data1);
		newsList1.putExtras(bundle);

		newsList3.putExtra("category", "同城");
		bundle = new Bundle();
		// Only tab 3 carries the status and filter values; tab 1 sends category and index alone.
		data3.setStatus("open");
		data3.setFilter("samecity");
		data3.setIndex(2);
		bundle.putParcelable("questionArgs", data3);
		newsList3.putExtras(bundle);

		mTabHost = getTabHost();

		mTabHost.addTab(mTabHost
				.newTabSpec(getResources().getString(R.string.tab_unsolved))
				.setIndicator(
						getResources().getString(R.string.tab_unsolved))
				.setContent(newsList1));
		mTabHost.addTab(mTabHost
				.newTabSpec(getResources().getString(R.string.tab_ask_you))
				.setIndicator(getResources().getString(R.string.tab_ask_you))
				.setContent(newsList2));
		mTabHost.addTab(mTabHost
				.newTabSpec(getResources().getString(R.string.tab_main_3))
				.setIndicator(getResources().getString(R.string.tab_main_3))
				.setContent(newsList3));

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reply_top_refresh) {
			Intent intent = new Intent();
			// The index in the broadcast is the current tab, for example 1 when the middle tab is
			// showing. A value outside 0 to 2 would send no index.
			int tabId = getCurrentIndex();
			intent.setAction("www.lorretix.intent.action_reply");
			if (tabId == TAB_1) {
				intent.putExtra("index", TAB_1);
			} else if (tabId == TAB_2) {
				intent.putExtra("index", TAB_2);
			} else if (tabId == TAB_3) {
				intent.putExtra("index", TAB_3);
			}
			intent.putExtra("refresh", true);
			this.sendBroadcast(intent);
		} else if (v.getId() == R.id.reply_top_btn) {
			
			// The popup receives the current tab index and the type "回答" and opens directly below
			// the tapped button.
			MenuPopupWindow window = new MenuPopupWindow(this,getCurrentIndex());
			window.setType("回答");
			window.update();
			window.showAsDropDown(v);
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(askReceiver);
	}

	public class AskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras give null, and the null is stored as the category or sub-category on
			// both argument objects.
			String title = intent.getStringExtra("title");
			String catId = intent.getStringExtra("cat_id");
			String subCatId = intent.getStringExtra("subCat_id");
			// 设置分类和子分类
			ReplyActivity.this.data1.setCatId(catId);
			ReplyActivity.this.data1.setSubCatId(subCatId);
			ReplyActivity.this.data3.setCatId(catId);
			ReplyActivity.this.data3.setSubCatId(subCatId);

			// The header title changes only when a non-empty title is sent.
			if ((title != null) && (!title.equals(""))) {
				replyTitle.setText(title);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking the button fires onCheckedChanged, which moves the TabHost to the stored tab.
		switch (getCurrentIndex()) {
		case TAB_1:
			((RadioButton) findViewById(R.id.reply_left_button))
					.setChecked(true);
			break;
		case TAB_2:
			((RadioButton) findViewById(R.id.reply_middle_button))
					.setChecked(true);
			break;
		case TAB_3:
			((RadioButton) findViewById(R.id.reply_right_button))
					.setChecked(true);
			break;
		default:
			break;
		}
	}

	private void setCurrentIndex(int index) {
		mIndex = index;
	}

	private int getCurrentIndex() {
		return mIndex;
	}
}
