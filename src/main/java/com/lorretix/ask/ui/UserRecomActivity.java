/*
 * Shows a pull-to-refresh list of users whose rows open a profile. A SearchHandler built with
 * empty arguments feeds UserListAdapter, which also serves as the list's scroll listener. The same
 * handler is used for pull-to-refresh, which calls refreshTop, and for taps, which look up the
 * UserInfo by row position and open UserDetailActivity.
 */
package com.lorretix.ask.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.UserListAdapter;
import com.lorretix.ask.handler.SearchHandler;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 显示多条搜索结果
 */
public class UserRecomActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	private PullToRefreshListView mListView;
	private SearchHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorretix_list);
		mListView = (PullToRefreshListView) findViewById(R.id.list);
		// This instance is shared by the adapter, refresh and item clicks, so all three work on
		// the same loaded values.
		handler = new SearchHandler(this, "", "", "", null);
		// The adapter receives the two footer layouts for its loading and reloading states.
		UserListAdapter adapter = new UserListAdapter(mListView, this, R.layout.footer_loading, R.layout.footer_reloading,handler);
		mListView.getRefreshableView().setAdapter(adapter);
		mListView.getRefreshableView().setOnScrollListener(adapter);
		mListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.sepreate_line));

		mListView.setOnRefreshListener(this);
		mListView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The analytics event is sent before the row lookup and navigation.
		MobclickAgent.onEvent(getBaseContext(), "搜索", "用户搜索");
		ArrayList<Base> data = handler.getValues();
		// The row position indexes the handler's values directly, and each entry is cast to
		// UserInfo.
		UserInfo info = (UserInfo)data.get(position);
		UserDetailActivity.launch(mContext, info.user_id, info.nick_name);//跳转到用户主页
	}

	@Override
	public void onRefresh() {
		handler.refreshTop();
	}

}
