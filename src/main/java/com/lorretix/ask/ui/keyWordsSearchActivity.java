/*
 * Runs a keyword search for either questions or users, both given by the launching Intent, and
 * lists the results in a pull-to-refresh list. A SearchListHandler holds the keyword and the
 * loaded items, and a pageable adapter built around it serves as the list's adapter and scroll
 * listener. Pressing search replaces both handler and adapter with ones for the typed keyword,
 * while the popup from the left button only switches the mode used by the next search. Tapping a
 * row opens the matching question or user detail screen.
 */
package com.lorretix.ask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.SearchQuestionListAdapter;
import com.lorretix.ask.adapter.UserListAdapter;
import com.lorretix.ask.handler.SearchListHandler;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.ui.page.AbstractPageableAdapter;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.ui.widget.searchPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class keyWordsSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	private Button leftButton, rightButton;
	private PullToRefreshListView listView;
	private SearchListHandler handler;
	private MyReceiver receiver;
	/**
	 * True searches questions and false searches users; it is read from the Intent, defaults to
	 * true, and is flipped by the popup options.
	 */
	private Boolean isQuestion;
	private EditText edit;
	private searchPopupWindow mPopupWindow;
	/**
	 * Null until the first adapter is built, then replaced on every new search.
	 */
	private AbstractPageableAdapter<Base> mAdapter = null;
	private TextView nameText, questionText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_question_list_activity);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// Keeps the keyboard closed on entry even though the field is prefilled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		String keyword = getIntent().getStringExtra("keyword");
		isQuestion = getIntent().getBooleanExtra("isQuestion", true);
		init(keyword);
		// isQuestion is set before init because init picks the hint from it, and the handler is
		// built before the adapter because the adapter takes it.
		handler = new SearchListHandler(this,keyword, isQuestion);
		if (isQuestion) {
			initQuestionAdapter(listView);
		} else {
			initUserAdapter(listView);
		}
	}

	private void init(String keyWord) {
		edit = (EditText) findViewById(R.id.txt_keyword);
		edit.setText(keyWord);
		if(isQuestion){
			edit.setHint(getString(R.string.search_hint_two));
		}
		else{
			edit.setHint(getString(R.string.search_hint_one));
		}
		leftButton = (Button) findViewById(R.id.btn_search_left);
		rightButton = (Button) findViewById(R.id.btn_search_right);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	
	/**
	 * Turns off the loading and reloading footers of the adapter about to be replaced; does
	 * nothing on the first build, when mAdapter is null.
	 */
	private void clearLoadingView() {
		if(mAdapter != null) {
			mAdapter.showLoading(false);
			mAdapter.showReloading(false);
		}
	}

	private void initQuestionAdapter(PullToRefreshListView listView) {
		clearLoadingView();
		mAdapter = new SearchQuestionListAdapter(listView,
				this, R.layout.footer_loading,
				R.layout.footer_reloading, handler);
		// The adapter is also the scroll listener, and the activity takes both row taps and
		// pull-down refreshes.
		listView.getRefreshableView().setAdapter(mAdapter);
		listView.getRefreshableView().setOnScrollListener(mAdapter);
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.sepreate_line)); 
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
	}

	private void initUserAdapter(PullToRefreshListView listView) {
		clearLoadingView();
		mAdapter = new UserListAdapter(listView,
				this, R.layout.footer_loading,
				R.layout.footer_reloading, handler);
		listView.getRefreshableView().setAdapter(mAdapter);
		listView.getRefreshableView().setOnScrollListener(mAdapter);
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.sepreate_line));  
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null)
			this.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Closes the activity when a broadcast carries a true "over" extra; an intent without extras
	 * is ignored.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				boolean over = bundle.getBoolean("over");
				if (over)
					// 关闭本activity
					finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes the handler's values directly, so rows must appear in the same
		// order as those values.
		ArrayList<Base> values = handler.getValues();
		Base obj = values.get(position);
		// Question rows open the question detail with the id and answer count turned into strings;
		// any other item is treated as a user.
		if (obj instanceof QuestionInfo) {
			MobclickAgent.onEvent(getBaseContext(), "搜索", "问题搜索");
			QuestionInfo info = (QuestionInfo) obj;
			if (info != null) {
				// 转至问题详情
				QuestionDetailActivity.launch(this, "" + info.id,
						"" + info.answerCount, info.title, info.userInfo.user_id);
			}
		} else {
			MobclickAgent.onEvent(getBaseContext(), "搜索", "用户搜索");
			UserInfo item = (UserInfo) obj;
			UserDetailActivity.launch(this,item.user_id, item.nick_name);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_search_left:
			showPopupWindow(this, v);
			break;
		case R.id.btn_search_right:
			// Trimming makes a whitespace-only entry count as empty, which shows a toast and keeps
			// the current results.
			String keyword = edit.getText().toString().trim();
			if("".equals(keyword)){
				Toast.makeText(this, R.string.question_can_not_null, Toast.LENGTH_SHORT).show();
				return;
			}
			handler.setQuestion(isQuestion);
			// A fresh handler is built for each search so it carries the new keyword. The adapter
			// is rebuilt afterwards because it holds the handler, and it starts the first load.
			handler = new SearchListHandler(this,keyword, isQuestion);
			if (isQuestion) {
				initQuestionAdapter(listView);
			} else {
				initUserAdapter(listView);
			}
			break;
		// The two popup options only change the hint and the mode; nothing reloads until the
		// search button is pressed again.
		case R.id.search_one_text:
			edit.setHint(getResources().getString(R.string.search_hint_one));
			mPopupWindow.dismiss();
			isQuestion = false;
			break;
		case R.id.search_two_text:
			edit.setHint(getResources().getString(R.string.search_hint_two));
			mPopupWindow.dismiss();
			isQuestion = true;
			break;
		}
	}

	/**
	 * Builds a fresh popup on each call, drops it 80 pixels left and 10 up from the anchor, and
	 * routes both options back to onClick.
	 */
	private void showPopupWindow(Context context, View parent) {
		mPopupWindow = new searchPopupWindow(context);
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(parent, -80, -10);
			
			nameText = (TextView)mPopupWindow.getOption(R.id.search_one_text);
			questionText = (TextView)mPopupWindow.getOption(R.id.search_two_text);
			nameText.setOnClickListener(this);
			questionText.setOnClickListener(this);
		}
	}

	@Override
	public void onRefresh() {
		handler.refreshTop();
		
	}
}
