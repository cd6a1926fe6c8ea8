/*
 * Shows a pull-to-refresh question list backed by a QuestionListByCatHandler, starting in
 * SELF_SAME_CITY with filter "samecity". When a category is stored, it starts in ALL_SAME_CITY
 * instead. A receiver on two actions reloads the list, refreshes its top, or switches between
 * those types. A switch rebuilds the map through init and refreshes at once when the broadcast's
 * index matches this page's; otherwise isChanged defers it to onResume. Item taps open
 * QuestionDetailActivity.
 */
package com.lorretix.ask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.QuestionListAdapter;
import com.lorretix.ask.data.QuestionArgsData;
import com.lorretix.ask.handler.QuestionListByCatHandler;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskConstants;
import com.lorretix.ask.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MainGoodListActivity3 extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener {
	/**
	 * Page index from the launching intent, default 0; broadcasts act at once only when their
	 * "index" equals it.
	 */
	private int mIndex;
	private AskReceiver askReceiver;
	/**
	 * Set by the receiver when a switch is deferred; onResume applies it and clears it.
	 */
	private boolean isChanged;
	private AskConstants.ListType type=AskConstants.ListType.SELF_SAME_CITY;
	/**
	 * Holds the stored category read in onCreate; the receiver's local catId hides this field.
	 */
	private String catId="";
	private HashMap<String, String> map;
	private int defaultType;
	/**
	 * Filled only when a broadcast switches to ALL_SAME_CITY, and read by init for that type.
	 */
	private QuestionArgsData data;
	private QuestionListByCatHandler handler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorretix_list);
		mIndex=getIntent().getIntExtra("index",0);
		map=new HashMap<String, String>();
		
		// The fallback "-1" is the same value the check below treats as no category, so
		// SELF_SAME_CITY is kept when no category is stored.
		catId=SharedPreferencesUtil.getStringValue(getApplicationContext(), "cat_id", "-1");
		if(!catId.equals("-1"))
			type = AskConstants.ListType.ALL_SAME_CITY;
			
		switch(type){
		case SELF_SAME_CITY:
			map.put("filter", "samecity");
			MobclickAgent.onEvent(getBaseContext(),"首页", "同城");
			break;
		case ALL_SAME_CITY:
			// The stored category and sub-category go with index "2" and filter "samecity".
			map.put("cat_id", catId);
			// The sub-category is read with the two-argument getter, unlike cat_id above.
			map.put("sub_cat_id", SharedPreferencesUtil.getStringValue(getApplicationContext(), "sub_cat_id"));
			map.put("index", "2");
			map.put("filter", "samecity");
		}
		handler=new QuestionListByCatHandler(type,this,map);
		PullToRefreshListView lv = (PullToRefreshListView)findViewById(R.id.list);
		QuestionListAdapter adapter=new QuestionListAdapter(lv, this, R.layout.footer_loading, R.layout.footer_reloading, handler);
		lv.getRefreshableView().setAdapter(adapter);
		lv.getRefreshableView().setOnScrollListener(adapter);
		lv.getRefreshableView().setDivider(null);
		lv.getRefreshableView().setOnItemClickListener(this);
		lv.setOnRefreshListener(this);

		askReceiver = new AskReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("www.lorretix.intent.action_main_good_list3");
		filter.addAction("update_time_refresh");
		registerReceiver(askReceiver, filter);
	}
	
	/**
	 * Rebuilds the map for the current type. Unlike onCreate, SELF_SAME_CITY also gets an empty
	 * "pos". ALL_SAME_CITY takes its values from data, so the receiver must set data first.
	 */
	private void init() {
		map=new HashMap<String, String>();
		switch(type){		
		case SELF_SAME_CITY:
			map.put("pos", "");
			map.put("filter", "samecity");
			MobclickAgent.onEvent(mContext,"首页", "同城");
			break;
		case ALL_SAME_CITY:
			map.put("cat_id", data.getCatId());
			map.put("sub_cat_id",data.getSubCatId());
			// The receiver sets index 2, which becomes "2" here and matches what onCreate sends.
			map.put("index", data.getIndex()+"");
			map.put("pos", data.getPos());
			map.put("filter", data.getFilter());
			// Both types log the same analytics label.
			MobclickAgent.onEvent(mContext,"首页", "同城");
		}
		
	}
	
	/**
	 * 用于刷新是否改变了数据源类型
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(isChanged){
			init();
			isChanged=false;
			handler.refresh(map,type);	
		}
			
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		MobclickAgent.onEvent(getBaseContext(),"问题详情");
		// The position indexes the handler's values straight away. Its id, answer count as text,
		// title and author's user id are passed to the detail page.
		ArrayList<Base> values = handler.getValues();
		QuestionInfo item = (QuestionInfo)values.get(position);
		QuestionDetailActivity.launch(this, item.id,""+ item.answerCount, item.title,item.userInfo.user_id);
	}
	
	public class AskReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String catId=intent.getStringExtra("cat_id");
			String subCatId=intent.getStringExtra("subCat_id");
			int index=intent.getIntExtra("index", 0);
			// 0 gives SELF_SAME_CITY and 1 gives ALL_SAME_CITY; other values keep type but still
			// set isChanged.
			int pageType=intent.getIntExtra("MAIN_LIST_TYPE",0);
			boolean refresh = intent.getBooleanExtra("refresh", false);
			boolean updateTimeRefresh=intent.getBooleanExtra("update_time_refresh", false);
			// Refresh wins over update_time_refresh, and a broadcast with neither extra true is a
			// type switch.
			if(refresh){
				if(index==mIndex)
					handler.refresh();
			}else if(updateTimeRefresh){
				// Runs whatever the broadcast's index is.
				handler.refreshTop();
			}else{
				isChanged=true;
				defaultType=pageType;
				if (defaultType == 0) {
					type = AskConstants.ListType.SELF_SAME_CITY;
				} else if (defaultType == 1) {
					type = AskConstants.ListType.ALL_SAME_CITY;
					// Data carries index 2, an empty pos and filter "samecity", which init copies
					// into the map.
					data=new QuestionArgsData();
					data.setCatId(catId);
					data.setSubCatId(subCatId);
					data.setOffset("0");
					data.setLength(null);
					data.setIndex(2);
					data.setStatus("closed");
					data.setPos("");
					data.setFilter("samecity");
				}

				// Applies the switch now and clears isChanged, so onResume does not refresh again.
				if(index==mIndex){
					init();
					isChanged=false;
					handler.refresh(map,type);					
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(askReceiver);
	}

	@Override
	public void onRefresh() {
		// The pull gesture refreshes only the top of the list through the handler.
		handler.refreshTop();
	}

}
