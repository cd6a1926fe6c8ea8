/*
 * Shows a pull-to-refresh list of questions for one category tab and opens the detail screen of a
 * tapped question. onCreate copies the category extra and the QuestionArgsData parcelable from the
 * launching Intent into a string map, and QuestionListOpenHandler is built with that map. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, either reloads the
 * list or rewrites the cat_id and sub_cat_id entries in that same map. When the broadcast names
 * another tab's index, the reload is deferred through isChoiceChange until onResume.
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
import com.lorretix.ask.handler.QuestionListOpenHandler;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class AllQuestionListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

	private QuestionListOpenHandler handler;

	/**
	 * Query parameters shared by the handler, the receiver and onResume; the receiver changes it
	 * in place and passes it back to handler.refresh.
	 */
	private HashMap<String, String> map;
	/**
	 * Set by the receiver when a category change targets a different tab index, and cleared once
	 * onResume has reloaded with the updated map.
	 */
	private boolean isChoiceChange;
	private AskReceiver askReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorretix_list);
		map = new HashMap<String, String>();
		String category = getIntent().getStringExtra("category");
		// The launching Intent must carry extras holding a questionArgs parcelable, because the
		// result is dereferenced on the next line.
		QuestionArgsData questionArgs = getIntent().getExtras().getParcelable(
				"questionArgs");
		map.put("cat_id", questionArgs.getCatId());
		map.put("sub_cat_id", questionArgs.getSubCatId());
		// Stored as a string so the receiver can compare it with the broadcast's int index through
		// String.valueOf.
		map.put("index", String.valueOf(questionArgs.getIndex()));
		map.put("category", category);
		map.put("status", questionArgs.getStatus());
		map.put("filter", questionArgs.getFilter());

		handler = new QuestionListOpenHandler(this, map);

		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		QuestionListAdapter adapter = new QuestionListAdapter(listView, this,
				R.layout.footer_loading, R.layout.footer_reloading, handler);
		
		listView.getRefreshableView().setAdapter(adapter);
		// The adapter serves as the scroll listener as well as the data source.
		listView.getRefreshableView().setOnScrollListener(adapter);
		listView.getRefreshableView().setDivider(null);

		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		
		askReceiver = new AskReceiver();
		IntentFilter filter = new IntentFilter();  
		filter.addAction("www.lorretix.intent.action_reply"); 
		// Kept registered for the Activity's whole lifetime; onDestroy unregisters this same
		// instance.
		registerReceiver(askReceiver, filter);
	}
	

	@Override
	protected void onResume() {
		super.onResume();

		if (isChoiceChange) {
			handler.refresh(map);
			isChoiceChange = false;
		}
	}

	@Override
	public void onRefresh() {
		// The pull gesture only calls the handler's top refresh and does not re-read the map.
		handler.refreshTop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		MobclickAgent.onEvent(this.getBaseContext(), "问题详情");
		// The position is used directly as an index into the handler's values, and the item there
		// is cast to QuestionInfo.
		ArrayList<Base> vList = handler.getValues();
		QuestionInfo info = (QuestionInfo) vList.get(position);

		if (info != null) {
			// The id and the answer count become strings by concatenation with an empty string;
			// info.userInfo must be non-null.
			QuestionDetailActivity.launch(this, "" + info.id, ""
					+ info.answerCount, info.title, info.userInfo.user_id);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(askReceiver);

	}
	
	public class AskReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A true refresh extra means reload the current query on the matching tab; false,
			// which is also the default when the extra is absent, means a category change that
			// carries new ids.
			boolean isSuccess = intent.getBooleanExtra("refresh", false);
			int index = intent.getIntExtra("index", 0);
			if(isSuccess){
				// For example, a broadcast index of 2 matches the stored value "2", so only that
				// tab reloads.
				if(map.get("index").equals(String.valueOf(index))){
					handler.refresh();
				}
			}else{
				String catId = intent.getStringExtra("cat_id");
				String subCatId = intent.getStringExtra("subCat_id");
				// remove followed by put has the same effect as put alone, and a missing extra
				// stores null under the key.
				map.remove("cat_id");
				map.put("cat_id", catId);
				map.remove("sub_cat_id");
				map.put("sub_cat_id", subCatId);
				// Refresh now if this tab is the target, otherwise defer to onResume
				if(map.get("index").equals(String.valueOf(index))){
					handler.refresh(map);
				}else{
					isChoiceChange = true;
				}
			}
			
		}
		
	}
}
