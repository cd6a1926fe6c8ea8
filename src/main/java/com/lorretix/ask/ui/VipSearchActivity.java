/*
 * Lists users matched to the question text passed in the "keyword" extra, and opens a profile when
 * a row is tapped. SearchListHandler loads the results and feeds UserListAdapter, which is also
 * the scroll listener. Pull-to-refresh and item clicks use the same handler, so the looked-up rows
 * come from the same values the adapter shows.
 */
package com.lorretix.ask.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.UserListAdapter;
import com.lorretix.ask.handler.SearchListHandler;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 根据问题搜索大V
 */
public class VipSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	private SearchListHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_list_activity);
		String question = getIntent().getStringExtra("keyword");
		// The keyword may be null if the extra is absent; it is handed to the handler unchanged.
		handler = new SearchListHandler(VipSearchActivity.this, question, false);
		PullToRefreshListView mListView = (PullToRefreshListView) findViewById(R.id.list);
		UserListAdapter adapter = new UserListAdapter(mListView,this, R.layout.footer_loading, R.layout.footer_reloading,handler);
		mListView.getRefreshableView().setAdapter(adapter);
		mListView.getRefreshableView().setOnScrollListener(adapter);
		mListView.getRefreshableView().setDivider(null);// 去除分隔
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<Base> data = handler.getValues();
		// The row position indexes the handler's values directly, and each entry is read as a
		// UserInfo.
		UserInfo info = (UserInfo)data.get(position);
		UserDetailActivity.launch(mContext, info.user_id, info.nick_name);
	}

	@Override
	public void onRefresh() {
		handler.refreshTop();
	}
}
