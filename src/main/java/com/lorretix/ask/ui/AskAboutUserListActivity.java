/*
 * Lists users for one of three categories, chosen by the userCategory extra, in a pull-to-refresh
 * list with a multi-select adapter that is handed a selection list from the caller. Callers build
 * the Intent with getIntent, which also stores that list in a static map under the category.
 * onCreate picks the handler mode and query map from the category, then fetches the list back from
 * the map with the same key.
 */
package com.lorretix.ask.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.UserListAdapter;
import com.lorretix.ask.adapter.UserListMutilselectAdapter;
import com.lorretix.ask.handler.AskAboutUserListHandler;
import com.lorretix.ask.model.User;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AskAboutUserListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener {

	private AskAboutUserListHandler handler;
	private AskApplication mApplication;
	private UserListAdapter adapter;

	/**
	 * The selection lists are passed through this static field rather than the Intent, so the
	 * adapter works on the caller's own list object. Each getIntent call keeps its list under its
	 * category, so onCreate sees the list passed with its own category.
	 */
	private static HashMap<String, ArrayList<UserInfo>> selectInfoList = new HashMap<String, ArrayList<UserInfo>>();

	/**
	 * A null category is not put into the Intent but still becomes a map key; onCreate needs a
	 * non-null category, because it calls equals on it.
	 */
	public static Intent getIntent(Context activity, String userCategory,
			ArrayList<UserInfo> userInfoList) {
		Intent intent = new Intent(activity, AskAboutUserListActivity.class);
		if (null != userCategory) {
			intent.putExtra("userCategory", userCategory);
		}

		// A later call with the same category replaces the list stored earlier.
		selectInfoList.put(userCategory, userInfoList);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorretix_list);
		mApplication = (AskApplication) getApplication();
		// The first two categories read login_string and enc_user_id from this user, so they need
		// a logged-in user.
		User user = mApplication.getCurrentUser();
		HashMap<String, String> map = new HashMap<String, String>();
		String category = getIntent().getStringExtra("userCategory");
		// Handler modes 1, 2 and 3 go with the three category strings in order; any other category
		// leaves handler null.
		if (category.equals("我的关注")) {
			map.put("token", user.login_string);
			map.put("uid", user.enc_user_id);
			handler = new AskAboutUserListHandler(this, 1, map);
		} else if (category.equals("最近@过")) {
			map.put("token", user.login_string);
			handler = new AskAboutUserListHandler(this, 2, map);
		} else if (category.equals("推荐会员")) {
			// The third category is queried with empty pos, medal and age_id values.
			map.put("pos", "");
			map.put("medal", "");
			map.put("age_id", "");
			handler = new AskAboutUserListHandler(this, 3, map);
		}

		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);

		// The adapter receives the list object stored under this category by getIntent.
		adapter = new UserListMutilselectAdapter(listView, this,
				R.layout.footer_loading, R.layout.footer_reloading, handler,selectInfoList.get(category));

		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnScrollListener(adapter);
		listView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.sepreate_line));
		listView.setOnRefreshListener(this);

	}

	@Override
	public void onRefresh() {
		// The pull gesture is passed straight to the handler's top refresh.
		handler.refreshTop();
	}
}
