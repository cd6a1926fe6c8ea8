/*
 * Hosts three list activities as tabs and switches them from three radio buttons, keeping the
 * selected tab in mIndex so onResume can re-check the matching button. The refresh button
 * broadcasts a tab-specific action with refresh set, and the top button opens a menu popup. An ad
 * strip is filled from a background request, which runs only when a baby birthday has been saved.
 * A receiver registered in onCreate and unregistered in onDestroy updates the title and, when the
 * list type changes, relabels the radios from tabTitle.
 */
package com.lorretix.ask.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetSearchCtr;
import com.lorretix.ask.model.Advertise;
import com.lorretix.ask.ui.widget.MenuPopupWindow;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AskUtil;
import com.lorretix.ask.util.ExceptionUtil;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *	首页
 */
public class MainListActivity extends TabActivity implements 
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Tab positions in the order initTabHost adds them; setCurrentTab and mIndex both use these
	 * values.
	 */
	private static final int TAB_1 = 0 ;
	private static final int TAB_2 = 1 ;
	private static final int TAB_3 = 2 ;

	/** 在Activity中管理所有的Tab */
	private TabHost mTabHost;
	private RadioButton leftButton, middleButton, rightButton;
	private Button btnRefresh;
	/**
	 * Row of tabTitle used for the radio labels. It starts at 0 and only AskReceiver changes it,
	 * so it must stay 0 or 1 to index the two rows.
	 */
	private int pageType;
	private List<Advertise> list = new ArrayList<Advertise>();
	private String topicId;
	private FrameLayout adLayout;
	private TextView ads;
	private ImageView delAd;
	private long babyBirthday;
	private String title = "我的首页";
	private AskReceiver askReceiver ;
	private TextView mainTitle;
	/**
	 * Index of the selected tab, kept in step with the checked radio and read by refresh, the menu
	 * popup and onResume.
	 */
	private int mIndex;

	/**
	 * Two label sets for the three radios, one row per pageType value.
	 */
	private String[][] tabTitle = {
					{"同龄", "精彩", "同城"} 
					,{"所有", "已解决", "同城"} 
					};

	Button more_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list_activity);

		mTabHost = getTabHost();
		mainTitle = (TextView) findViewById(R.id.main_title);
		
		btnRefresh = (Button) findViewById(R.id.btn_refresh);

		more_btn = (Button) findViewById(R.id.ui_firstpage_top_btn);
		btnRefresh.setOnClickListener(this);
		more_btn.setOnClickListener(this);

		adLayout = (FrameLayout) findViewById(R.id.ads_layout);
		ads = (TextView) findViewById(R.id.main_ad_txt);
		ads.setOnClickListener(this);
		delAd = (ImageView) findViewById(R.id.main_ad_del);
		delAd.setOnClickListener(this);
		babyBirthday = SharedPreferencesUtil.getLongValue(getApplicationContext(),
				"babyBirthday");
		// A stored birthday of 0 skips the ad request entirely, leaving the ad strip as the layout
		// defines it.
		if (babyBirthday != 0L) {
			initAds();
		}
		// Radios are set up before the receiver is registered, so a broadcast cannot reach the
		// radio fields before they are assigned.
		initRadios();
		initTabHost();

		mIndex=0;
		
		askReceiver = new AskReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("www.lorretix.intent.action_main_good_list1");
		registerReceiver(askReceiver, filter);
	}
	
	private void initRadios(){
		leftButton = (RadioButton) findViewById(R.id.main_list_left_button);
		leftButton.setOnCheckedChangeListener(this);
		middleButton = (RadioButton) findViewById(R.id.main_list_middle_button);
		middleButton.setOnCheckedChangeListener(this);
		rightButton = (RadioButton) findViewById(R.id.main_list_right_button);
		rightButton.setOnCheckedChangeListener(this);

		leftButton.setText(tabTitle[pageType][0]);
		middleButton.setText(tabTitle[pageType][1]);
		rightButton.setText(tabTitle[pageType][2]);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		// Only the button that becomes checked acts; unchecked callbacks are ignored, so each
		// switch is handled once.
		if(isChecked){
			switch (buttonView.getId()){
				case R.id.main_list_left_button : 
					mTabHost.setCurrentTab(TAB_1) ;
					setCurrentIndex(TAB_1);
					break ;
				case R.id.main_list_middle_button : 
					mTabHost.setCurrentTab(TAB_2) ;
					setCurrentIndex(TAB_2);
					break ;
				case R.id.main_list_right_button : 
					mTabHost.setCurrentTab(TAB_3) ;
					setCurrentIndex(TAB_3);
					break ;
			}
		}
	}
	
	/**
	 * The request runs on a new thread, and its AskResult is posted to adsHandler, which updates
	 * the views on the thread that created it. Status -1 marks no network and -2 an exception
	 * during the request.
	 */
	private void initAds() {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				String birthday = String.valueOf(babyBirthday);
				AskResult ret;
				try {
					if (AskUtil.hasNetwork(MainListActivity.this)) {
						GetSearchCtr ctr = new GetSearchCtr();
						ret = ctr.getAdsList(birthday);
					} else {
						ret = new AskResult();
						ret.message = "无法连接网络";
						ret.status = -1;
					}
				} catch (Exception e) {
					ret = new AskResult();
					ret.message = "系统错误";
					ret.status = -2;
				}
				message.obj = ret;
				adsHandler.sendMessage(message);
			}
		}.start();
	}


	/**
	 * 初始化，将TAB都添加进去
	 */
	public void initTabHost() {

		// Clearing existing tabs first lets this method run again without duplicating them.
		if (mTabHost != null) {
			mTabHost.setCurrentTab(0);
			mTabHost.clearFocus();
			mTabHost.clearAllTabs();
		}

		Intent newsList1 = new Intent(this, MainGoodListActivity1.class);
		Intent newsList2 = new Intent(this, MainGoodListActivity2.class);
		Intent newsList3 = new Intent(this, MainGoodListActivity3.class);

		newsList1.putExtra("index", 0);
		newsList2.putExtra("index", 1);
		newsList3.putExtra("index", 2);

		// cat_id is reset to -1, and the stored location is passed to the third tab, before any
		// tab activity starts.
		SharedPreferencesUtil.setValue(getApplicationContext(), "cat_id", "-1");
		newsList3.putExtra("pos",  SharedPreferencesUtil.getStringValue(getApplicationContext(), "location"));

		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(
				R.string.tab_main_1)).setIndicator(
				getResources().getString(R.string.tab_main_1))
				.setContent(newsList1));

		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(
				R.string.tab_main_2)).setIndicator(
				getResources().getString(R.string.tab_main_2))
				.setContent(newsList2));

		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(
				R.string.tab_main_3)).setIndicator(
				getResources().getString(R.string.tab_main_3))
				.setContent(newsList3));

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_refresh) {
			Intent intent = new Intent();
			int tabId = getCurrentIndex();
			// Each tab listens to its own action, so both the action and the index extra come from
			// the selected tab.
			if(tabId == TAB_1){
				intent.setAction("www.lorretix.intent.action_main_good_list1");
				intent.putExtra("index", TAB_1);
			}else if(tabId == TAB_2){
				intent.setAction("www.lorretix.intent.action_main_good_list2");
				intent.putExtra("index", TAB_2);
			}else if(tabId == TAB_3){
				intent.setAction("www.lorretix.intent.action_main_good_list3");
				intent.putExtra("index", TAB_3);
			}
			intent.putExtra("refresh", true);
			sendBroadcast(intent);
		} else if (v.getId() == R.id.ui_firstpage_top_btn) {
			MenuPopupWindow morePopup = new MenuPopupWindow(MainListActivity.this, getCurrentIndex());
			morePopup.setType("首页");
			morePopup.showAsDropDown(more_btn);
		} else if (v.getId() == R.id.main_ad_txt) {
			// Without a topic id from the ad response, the click does nothing.
			if (this.topicId != null && !"".equals(topicId)) {
				startActivity(new Intent(this, TopicActivity.class).putExtra(
						"discuz_id", topicId));
			}
		} else if (v.getId() == R.id.main_ad_del) {
			// Hiding lasts only for this activity instance; the ad request is not repeated.
			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and can touch views.
	 */
	private Handler adsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AskResult ret = (AskResult) msg.obj;
			switch (ret.status) {
			case 0:
				// A null data keeps the earlier list. Only the first ad is shown, and an empty
				// first title hides the strip.
				if (ret.data != null) {
					list = (List<Advertise>) ret.data;
				}
				if (list.size() > 0) {
					if (list.get(0).title != null
							&& !list.get(0).title.equals("")) {
						adLayout.setVisibility(View.VISIBLE);
						ads.setText(list.get(0).title);
						topicId = list.get(0).topicId;
					} else {
						adLayout.setVisibility(View.GONE);
					}
				}
				setResult(RESULT_OK);
				break;
			default:
				// Any nonzero status goes through ExceptionUtil and shows the result's message as
				// a toast.
				ExceptionUtil.catchException(ret.error, MainListActivity.this);
				Toast.makeText(MainListActivity.this, ret.message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so the superclass key handling is not
		// run from here.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Re-checking the saved tab's radio fires onCheckedChanged, which selects that tab in
		// mTabHost again.
		switch (getCurrentIndex()){
			case TAB_1 :
				((RadioButton) findViewById(R.id.main_list_left_button)).setChecked(true);
				break;
			case TAB_2:
				((RadioButton) findViewById(R.id.main_list_middle_button)).setChecked(true);
				break;
			case TAB_3:
				((RadioButton) findViewById(R.id.main_list_right_button)).setChecked(true);
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(askReceiver);
	}

	private void setCurrentIndex(int index){
		mIndex=index;
	}
	
	private int getCurrentIndex(){
		return mIndex;
	}
	
	/**
	 * Handles action_main_good_list1 broadcasts and ignores refresh ones. Others may set the title
	 * and, when MAIN_LIST_TYPE changes, relabel the radios and check the one named by the "index"
	 * extra (0-2; any other value checks nothing).
	 */
	public class AskReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int pageIndex = intent.getIntExtra("MAIN_LIST_TYPE", 0);
			title = intent.getStringExtra("title");
			boolean refresh = intent.getBooleanExtra("refresh", false);
			// This activity's own refresh of the first tab sends the same action with refresh set
			// to true. This check keeps that broadcast from being taken as a title or type update.
			if(!refresh){
				int index = intent.getIntExtra("index", 0);
				if(title!=null&&!title.equals("")){
					mainTitle.setText(title);
				}
				// Labels are rebuilt only when the list type changes; a broadcast with the same
				// type and a new index leaves the checked radio as it is.
				if(pageType!=pageIndex){
					pageType = pageIndex;
					initRadios();
					// Checking a radio goes through onCheckedChanged, which switches the tab and
					// updates mIndex.
					if(index==0){
						leftButton.setChecked(true);
					}else if(index==1){
						middleButton.setChecked(true);
					}else if(index==2){
						rightButton.setChecked(true);
					}
				}
			}
		}
		
	}
}
