/*
 * Fetches hot search keywords on a background thread and posts the result to handler on the main
 * thread with what = 1. On failure, handler shows the message and a reload panel. On success it
 * feeds the keywords into the KeywordsFlow view and shows them. Tapping a keyword opens
 * keyWordsSearchActivity with that keyword and isQuestion set to true.
 */
package com.lorretix.ask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.model.HotKeyWordsInfo;
import com.lorretix.ask.ui.widget.KeywordsFlow;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AskUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Vector;

public class HotSearchActivity  extends BaseActivity implements View.OnClickListener {

	private GetQuestionCtr controller;

	/**
	 * Rebuilt from scratch on each successful load.
	 */
	public  Vector<String> keywords;

	private KeywordsFlow keywordsFlow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_search_activity);

		controller = new GetQuestionCtr();

		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);
		keywordsFlow.setDuration(800);
		// Keyword clicks come back to onClick in this activity.
		keywordsFlow.setOnItemClickListener(this);

		loadData();
	}

	/**
	 * Feeds the keywords into the view in list order, one feedKeyword call each.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			Vector<String> arr) {
		for (int i = 0; i < arr.size(); i++) {
			String tmp = arr.elementAt(i);
			keywordsFlow.feedKeyword(tmp);
		}
	}

	// 数据回调
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				AskResult result = (AskResult) msg.obj;
				// A nonzero status swaps the loading panel for the reload panel. A reload tap
				// swaps them back and calls loadData again, and each failure sets a new listener
				// on the reload button.
				if (result.status != 0) {
					Toast.makeText(HotSearchActivity.this, result.message, Toast.LENGTH_SHORT).show();
					findViewById(R.id.layout_loading).setVisibility(View.GONE);
					final View reloadingView = findViewById(R.id.layout_reloading);
					reloadingView.setVisibility(View.VISIBLE);
					reloadingView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							reloadingView.setVisibility(View.GONE);
							findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
							loadData();
						}
					});
					return;
				}
				findViewById(R.id.layout_loading).setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<HotKeyWordsInfo> keywordList = (List<HotKeyWordsInfo>) result.data;
				// An empty list hides the loading panel and shows no keywords.
				if (keywordList.size() > 0) {
					keywords = new Vector<String>();
					for (int i = 0; i < keywordList.size(); i++) {
						HotKeyWordsInfo hotKey = keywordList.get(i);
						keywords.addElement(hotKey.keyword);
					}
					feedKeywordsFlow(keywordsFlow, keywords);
					keywordsFlow.go2Show(1);
				}

			}

		};
	};

	// 数据加载
	public void loadData() {

		new Thread() {
			public void run() {
				AskResult result = null;
				// Without a network no request is made. A status -1 result is built locally, so
				// handler takes its failure path.
				if (AskUtil.hasNetwork(HotSearchActivity.this)) {
					result = controller.getHotKeyWords();
				} else {
					result = new AskResult();
					result.status = -1;
					result.message = "无法连接网络";
				}
				Message message = new Message();
				message.what = 1;
				message.obj = result;
				handler.sendMessage(message);
			};
		}.start();
	}

	public void onClick(View v) {
		// Only TextView clicks are treated as keywords. Their text becomes the search term.
		if (v instanceof TextView) {
			MobclickAgent.onEvent(getBaseContext(), "搜索", "问题搜索");

			String keyword = ((TextView) v).getText().toString();
			Intent intent = new Intent();
			intent.setClass(this, keyWordsSearchActivity.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("isQuestion", true);
			startActivity(intent);
		}
	}
}
