/*
 * Shows a pull-to-refresh question list backed by a QuestionListByCatHandler, in the WONDERFUL
 * type with an empty map. If the stored "cat_id" preference is anything but "-1", it starts
 * instead in RESOLVED with a filled map. A broadcast receiver on one action either reloads the
 * list or switches between the two types. A switch rebuilds the map through init and refreshes the
 * handler at once when the broadcast's index equals this page's index; otherwise it waits for
 * onResume. Item taps open QuestionDetailActivity.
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

public class MainGoodListActivity2 extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener {
	/**
	 * Page index from the launching intent, default 0; it is matched against the "index" extra of
	 * broadcasts.
	 */
	private int mIndex;
	private AskReceiver askReceiver;
	/**
	 * Marks a type switch that has not yet been applied; onResume consumes it.
	 */
	private boolean isChanged;
	private AskConstants.ListType type=AskConstants.ListType.WONDERFUL;
	/**
	 * Filled only when a broadcast switches to RESOLVED; init copies its fields into the map.
	 */
	private QuestionArgsData data;
	private int defaultType;
	private HashMap<String, String> map;
	private QuestionListByCatHandler handler;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorretix_list);
		mIndex=getIntent().getIntExtra("index",0);
		map=new HashMap<String, String>();
		// The stored category decides the first type. Any cat_id other than "-1" selects RESOLVED,
		// which puts both stored ids into the map.
		String catId=SharedPreferencesUtil.getStringValue(getApplicationContext(), "cat_id");
		String subCatId=SharedPreferencesUtil.getStringValue(getApplicationContext(), "sub_cat_id");
		if(!catId.equals("-1")){
			type = AskConstants.ListType.RESOLVED;
		}
		
		switch(type){
			case WONDERFUL:
				MobclickAgent.onEvent(getBaseContext(),"首页", "精彩");
				break;
			case RESOLVED:
				map.put("cat_id", catId);
				map.put("sub_cat_id", subCatId);
				// Paging values go as strings, "0" and "20".
				map.put("offset", 0+"");
				map.put("length",20+"");	
				map.put("status", "closed");
				map.put("index", 1+"");
				map.put("pos", null);
				// The receiver's data uses this same filter string, so both paths send one value.
				map.put("filter", "resovled");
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
		filter.addAction("www.lorretix.intent.action_main_good_list2");
		// Only this one action is registered, so this page has no update-time branch.
		registerReceiver(askReceiver, filter);
	}
	
	/**
	 * Rebuilds the map for the current type. WONDERFUL leaves it empty, and RESOLVED copies every
	 * field of data. The receiver sets length to null, so a switched-in RESOLVED map carries a
	 * null length where onCreate put "20".
	 */
	private void init() {
		map=new HashMap<String, String>();
		switch(type){
		case WONDERFUL:
			MobclickAgent.onEvent(getBaseContext(),"首页", "精彩");
			break;
		case RESOLVED:
			map.put("cat_id", data.getCatId());
			map.put("sub_cat_id",data.getSubCatId());
			map.put("offset", data.getOffset());
			map.put("length",data.getLength());	
			map.put("status", data.getStatus());
			map.put("index", data.getIndex()+"");
			map.put("pos", data.getPos());
			map.put("filter", data.getFilter());
			
			MobclickAgent.onEvent(getBaseContext(),"首页", "已解决");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isChanged){
			init();
			isChanged=false;
			// Sends the rebuilt map and type to the handler, which reloads the list.
			handler.refresh(map,type);			
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		MobclickAgent.onEvent(getBaseContext(),"问题详情");
		// The position indexes the handler's values. The question's id, its answer count as text,
		// its title and its author's user id open the detail page.
		ArrayList<Base> values = handler.getValues();
		QuestionInfo item = (QuestionInfo)values.get(position);
		QuestionDetailActivity.launch(this, item.id,""+ item.answerCount, item.title,item.userInfo.user_id);
	}

	public class AskReceiver extends BroadcastReceiver {

		public AskReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String catId=intent.getStringExtra("cat_id");
			String subCatId=intent.getStringExtra("subCat_id");
			int index=intent.getIntExtra("index", 0);
			int pageType=intent.getIntExtra("MAIN_LIST_TYPE",0);
			boolean refresh = intent.getBooleanExtra("refresh", false);
			// A refresh broadcast reloads only when its index matches; any broadcast without
			// refresh true is treated as a type switch.
			if(refresh){
				if(index==mIndex)
					handler.refresh();
			}else{
				isChanged=true;
				defaultType=pageType;
				// 0 gives WONDERFUL and 1 gives RESOLVED, built with offset "0", index 1 and
				// status "closed"; other values keep the current type.
				if (defaultType == 0) {
					type = AskConstants.ListType.WONDERFUL;
				} else if (defaultType == 1) {
					type = AskConstants.ListType.RESOLVED;
					data=new QuestionArgsData();
					data.setCatId(catId);
					data.setSubCatId(subCatId);
					data.setOffset("0");
					data.setLength(null);
					data.setIndex(1);
					data.setStatus("closed");
					data.setPos(null);
					data.setFilter("resovled");
				}

				// isChanged was just set true above, so this test comes down to the index match.
				if(mIndex==index&&isChanged){
					init();
					isChanged=false;			
					handler.refresh(map,type);			
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy() ;
		// Undoes the registerReceiver call in onCreate.
		this.unregisterReceiver(askReceiver);
	}

	@Override
	public void onRefresh() {
		// The pull gesture only refreshes the top of the list through the handler.
		handler.refreshTop();
	}

}
