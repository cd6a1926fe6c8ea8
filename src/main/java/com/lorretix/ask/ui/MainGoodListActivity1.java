/*
 * Shows a pull-to-refresh list of questions whose loading, paging and stored values belong to a
 * QuestionListByCatHandler, starting in the SAME_AGE list type with filter "all". A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy. Depending on the broadcast it
 * reloads the list, refreshes its top, or switches the list type. A switch rebuilds the query map
 * through init and calls handler.refresh(map, type) at once when the broadcast's index matches
 * this page's index; otherwise it sets isChanged so onResume applies it later. Tapping an item
 * opens QuestionDetailActivity for that question.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MainGoodListActivity1 extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener{
	/**
	 * Page index from the launching intent's "index" extra, default 0; refresh and switch
	 * broadcasts act at once only when their own "index" equals this.
	 */
	private int mIndex;
	private AskReceiver askReceiver;
	/**
	 * Set by the receiver when a type switch arrives; onResume applies it, clears it and
	 * refreshes.
	 */
	private boolean isChanged;
	/**
	 * Only the receiver changes this: MAIN_LIST_TYPE 0 gives SAME_AGE and 1 gives ALL_QUESTION.
	 */
	private AskConstants.ListType type=AskConstants.ListType.SAME_AGE;
	private int defaultType;
	private HashMap<String, String> map;
	/**
	 * Filled only by the receiver when it switches to ALL_QUESTION; init reads it for that type.
	 */
	private QuestionArgsData data;
	private QuestionListByCatHandler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorretix_list);
		mIndex=getIntent().getIntExtra("index",0);
		
		map=new HashMap<String, String>();
		// Type still holds its initial SAME_AGE here, so this branch fills the map; the
		// ALL_QUESTION case adds nothing.
		switch(type){
		case SAME_AGE:
			map.put("age_id", null);
			map.put("age_scope", null);
			map.put("time", null);
			map.put("filter", "all");
			MobclickAgent.onEvent(getBaseContext(),"首页", "同龄");
			break;
		case ALL_QUESTION:
		}
		
		// The handler owns the loaded values, which the adapter, item clicks and every refresh go
		// through.
		handler=new QuestionListByCatHandler(type,this,map);
		PullToRefreshListView lv = (PullToRefreshListView)findViewById(R.id.list);
		// The adapter gets the list, the loading and reloading footer layouts and the handler, and
		// is also set as the scroll listener below.
		QuestionListAdapter adapter=new QuestionListAdapter(lv, this, R.layout.footer_loading, R.layout.footer_reloading, handler);
		lv.getRefreshableView().setAdapter(adapter);
		lv.getRefreshableView().setDivider(null);
		lv.getRefreshableView().setOnItemClickListener(this);
		lv.setOnRefreshListener(this);
		lv.getRefreshableView().setOnScrollListener(adapter);
		
		askReceiver = new AskReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("www.lorretix.intent.action_main_good_list1");
		// A broadcast with this action runs refreshTop only if it also carries a true
		// "update_time_refresh" extra; otherwise it falls through to the type-switch branch.
		filter.addAction("update_time_refresh");
		registerReceiver(askReceiver, filter);
	}
	
	/**
	 * Rebuilds the map from the current type. For ALL_QUESTION it reads data, so the receiver must
	 * have set data first.
	 */
	private void init() {
		map=new HashMap<String, String>();
		switch(type){
		case SAME_AGE:
			map.put("age_id", null);
			map.put("age_scope", null);
			map.put("time", null);
			map.put("filter", "all");
			MobclickAgent.onEvent(mContext,"首页", "同龄");
			break;
		case ALL_QUESTION:
			map.put("cat_id", data.getCatId());
			map.put("sub_cat_id",data.getSubCatId());
			map.put("index", data.getIndex()+"");
			map.put("filter", data.getFilter());
			MobclickAgent.onEvent(mContext,"首页", "所有");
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
		// The click position indexes the handler's values directly; a null entry opens nothing.
		ArrayList<Base> values = handler.getValues();
		QuestionInfo item = (QuestionInfo)values.get(position);
		if(item!=null)
			QuestionDetailActivity.launch(this, ""+item.id,""+item.answerCount, item.title,item.userInfo.user_id);
	}
	
	public class AskReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String catId=intent.getStringExtra("cat_id");
			String subCatId=intent.getStringExtra("subCat_id");
			int index=intent.getIntExtra("index", 0);
			// Values other than 0 and 1 leave type unchanged, yet still set isChanged.
			int pageType=intent.getIntExtra("MAIN_LIST_TYPE",0);
			boolean refresh = intent.getBooleanExtra("refresh", false);
			boolean updateTimeRefresh=intent.getBooleanExtra("update_time_refresh", false);
			
			// The checks run in order: refresh first, then update_time_refresh, then a type
			// switch. For example, refresh true with index 3 while mIndex is 0 does nothing.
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
					type = AskConstants.ListType.SAME_AGE;
				} else if (defaultType == 1) {
					type = AskConstants.ListType.ALL_QUESTION;
					data=new QuestionArgsData();
					data.setCatId(catId);
					data.setSubCatId(subCatId);
					data.setIndex(0);
					data.setStatus(null);
					data.setPos(null);
					data.setFilter("all");
				}
				// Applies the switch now and clears isChanged, so onResume does not refresh a
				// second time.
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
		// The pull gesture does the same top refresh as the update-time broadcast.
		handler.refreshTop();
	}
}
