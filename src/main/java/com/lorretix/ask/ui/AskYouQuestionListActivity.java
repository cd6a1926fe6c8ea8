/*
 * The handler holds the loaded values and receives the request parameter map; the adapter pulls
 * pages from it and is bound to the inner ListView as both data source and scroll listener. A
 * pull-to-refresh calls handler.refreshTop. A matching broadcast re-reads the token into the
 * shared map and calls handler.refresh. Item clicks index into the handler's values, not the
 * adapter's list. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the activity.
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
import com.lorretix.ask.adapter.AskYouQuestionListAdapter;
import com.lorretix.ask.handler.AskYouQuestionListHandler;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问你：回答页的第二个标签(index 1)，列出向当前登录用户提的问题.
 * The "token" param is the login_string of the logged-in user, or null without one (the server
 * then refuses and the list shows the reload view).
 */
public class AskYouQuestionListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

	/** ReplyActivity sends this index for the ask-you tab. */
	private static final int TAB_INDEX = 1;

	private AskYouQuestionListHandler handler;

	/**
	 * The same instance is given to the handler and is updated in place by the receiver before
	 * each refresh.
	 */
	private HashMap<String, String> map;
	private AskReceiver askReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorretix_list);
		map = new HashMap<String, String>();
		map.put("token", getToken());

		handler = new AskYouQuestionListHandler(this, map);

		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		AskYouQuestionListAdapter adapter = new AskYouQuestionListAdapter(listView, this,
				R.layout.footer_loading, R.layout.footer_reloading, handler);

		listView.getRefreshableView().setAdapter(adapter);
		// As scroll listener, the adapter requests the next page when the end of the list comes
		// into view.
		listView.getRefreshableView().setOnScrollListener(adapter);
		listView.getRefreshableView().setDivider(null);

		listView.getRefreshableView().setOnItemClickListener(this);
		// The refresh listener goes on the PullToRefreshListView wrapper, which owns the pull
		// gesture, not on the inner list.
		listView.setOnRefreshListener(this);

		askReceiver = new AskReceiver();
		IntentFilter filter = new IntentFilter();
		// Broadcasts with any other action never reach AskReceiver.
		filter.addAction("www.lorretix.intent.action_reply");
		registerReceiver(askReceiver, filter);
	}

	/**
	 * 当前登录用户的login_string，未登录时为null
	 */
	private String getToken() {
		User user = ((AskApplication) getApplication()).getCurrentUser();
		return user == null ? null : user.login_string;
	}

	@Override
	public void onRefresh() {
		handler.refreshTop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		MobclickAgent.onEvent(this.getBaseContext(), "问题详情");
		// The position indexes the handler's values directly, which holds while the ListView has
		// no header views; footers come after the items.
		ArrayList<Base> vList = handler.getValues();
		QuestionInfo info = (QuestionInfo) vList.get(position);

		// get throws for an index out of range, so this check only covers a null element.
		if (info != null) {
			// Numbers are passed as strings through concatenation (id 42 becomes "42"), and
			// info.userInfo must not be null.
			QuestionDetailActivity.launch(this, "" + info.id, ""
					+ info.answerCount, info.title, info.userInfo.user_id);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(askReceiver);
	}

	/**
	 * Reacts only to the refresh button's broadcast for this tab (refresh=true, index=1); the
	 * category broadcasts (refresh absent) do not apply to this list.
	 */
	public class AskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isRefresh = intent.getBooleanExtra("refresh", false);
			int index = intent.getIntExtra("index", 0);
			if (isRefresh && index == TAB_INDEX) {
				// The token is read again so that a login or logout since onCreate takes effect in
				// the request.
				map.put("token", getToken());
				handler.refresh(map);
			}
		}
	}
}
