/*
 * Lists the questions related to one question and supports pull-to-refresh. onCreate reads the
 * question id and title from the launch intent, as written by launch, and passes them in a map to
 * RelateQuestionListHandler. That handler owns the loaded items; QuestionListAdapter receives it
 * and serves as the list's adapter and scroll listener. Pulling down calls handler.refreshTop.
 * Tapping a row reads the item at that position from handler.getValues() and opens its detail
 * screen.
 */
package com.lorretix.ask.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.QuestionListAdapter;
import com.lorretix.ask.handler.RelateQuestionListHandler;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class RelateQuestionListActivity extends BaseActivity implements
	AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    private HashMap<String, String> map;
    private RelateQuestionListHandler handler;
    private Button mainButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.relate_question_list_activity);
	
	
	mainButton = (Button) findViewById(R.id.btn_main);
	// The activity is the click listener; onClick passes each click to BaseActivity before its own
	// handling.
	mainButton.setOnClickListener(this);

	map = new HashMap<String, String>();

	String qId = this.getIntent().getStringExtra("question_id");
	String questionTitle = this.getIntent()
		.getStringExtra("question_title");

	// If the activity was started without these extras, the map holds null for the missing keys.
	map.put("qId", qId);
	map.put("questionTitle", questionTitle);

	handler = new RelateQuestionListHandler(RelateQuestionListActivity.this,
		map);

	PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);

	QuestionListAdapter adapter = new QuestionListAdapter(listView,
		RelateQuestionListActivity.this, R.layout.footer_loading,
		R.layout.footer_reloading, handler);

	// The adapter goes on the inner list view that getRefreshableView returns, not on the
	// pull-to-refresh wrapper.
	listView.getRefreshableView().setAdapter(adapter);
	listView.getRefreshableView().setOnScrollListener(adapter);
	listView.getRefreshableView().setDivider(null);
	listView.getRefreshableView().setOnItemClickListener(this);
	listView.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	MobclickAgent.onEvent(this.getBaseContext(), "问题详情");	
	ArrayList<Base> values = handler.getValues();
	// The click position is used directly as the index into the handler's list, and each entry is
	// cast to QuestionInfo. The answer count is passed as text, for example 3 becomes "3".
	QuestionInfo item = (QuestionInfo) values.get(position);
	QuestionDetailActivity.launch(this, item.id, item.answerCount + "",
		item.title, item.userInfo.user_id);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
	switch (v.getId()) {
	case R.id.btn_main:
		// Opens the welcome screen and then closes this list.
		WelcomeActivity.launch(mContext);
		finish();
		break;
	default:
		break;
	}
    }

    @Override
    public void onRefresh() {
	handler.refreshTop();
    }

    /**
     * Builds the intent with the "question_id" and "question_title" extras that onCreate reads
     * back.
     */
    public static void launch(Context context, String qId, String questionTitle) {
	Intent intent = new Intent();
	intent.setClass(context, RelateQuestionListActivity.class);
	intent.putExtra("question_id", qId);
	intent.putExtra("question_title", questionTitle);

	context.startActivity(intent);
    }
}
