/*
 * Search screen with two tabs, hot searches and recommended users, chosen by radio buttons, above
 * a keyword box. A single click listener handles four views: the left button, which opens a popup,
 * the popup's two options, which set the box's hint, and the right button, which starts the
 * search. The search mode lives only in the EditText hint. When it equals search_hint_one the
 * search is a user search, and otherwise it is a question search. onResume empties the box each
 * time the screen comes back.
 */
package com.lorretix.ask.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.ui.widget.searchPopupWindow;
import com.umeng.analytics.MobclickAgent;

public class SearchActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * The values match the order in which initTabHost adds the two tabs.
	 */
	private final int Tab1 = 0;
	private final int Tab2 = 1;

	private TabHost mHost;
	private TextView nameText;
	private TextView questionText;
	private View.OnClickListener listener;
	private searchPopupWindow mPopupWindow;

	private Button leftButton;
	private Button rightButton;
	private EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_activity);

		edit = (EditText) this.findViewById(R.id.txt_keyword);

		initRadios();
		initTabHost();

		leftButton = (Button) this.findViewById(R.id.btn_search_left);
		rightButton = (Button) this.findViewById(R.id.btn_search_right);

		// Shared by both buttons and by the popup's option views, which showPopupWindow attaches
		// after the popup opens.
		listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_search_left:
					showPopupWindow(SearchActivity.this, v);
					break;
				case R.id.search_one_text:
					edit.setHint(getResources().getString(
							R.string.search_hint_one));
					// mPopupWindow is set here, because the option views receive this listener
					// only inside showPopupWindow.
					mPopupWindow.dismiss();
					break;
				case R.id.search_two_text:
					edit.setHint(getResources().getString(
							R.string.search_hint_two));
					mPopupWindow.dismiss();
					break;
				case R.id.btn_search_right:
					String keyword = edit.getText().toString().trim();

					// The keyword is trimmed, so input of only spaces gets the empty-keyword
					// toast.
					if ("".equals(keyword)) {
						Toast.makeText(SearchActivity.this,
								R.string.question_can_not_null,
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(SearchActivity.this,
								keyWordsSearchActivity.class);

						// For example, after "search_hint_one" is picked, isQuestion is false;
						// every other hint, including the starting one, sends true.
						if (edit.getHint()
								.toString()
								.equals(getResources().getString(
										R.string.search_hint_one))) {

							MobclickAgent.onEvent(getBaseContext(), "搜索", "用户搜索");
							intent.putExtra("isQuestion", false);
						} else {
							MobclickAgent.onEvent(getBaseContext(), "搜索", "问题搜索");
							intent.putExtra("isQuestion", true);
						}

						intent.putExtra("keyword", keyword);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}

		};

		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After returning from results the box is empty, while the chosen hint stays.
		edit.setText("");
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_searchLeft))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_searchRight))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_searchLeft:
				mHost.setCurrentTab(Tab1);
				break;
			case R.id.radio_searchRight:
				mHost.setCurrentTab(Tab2);
				break;
			default:
				break;
			}
		}
	}

	public void initTabHost() {
		Intent hotIntent = new Intent(this, HotSearchActivity.class);
		Intent recomIntent = new Intent(this, UserRecomActivity.class);
		mHost = getTabHost();

		// The tabs use intents as content, and the local activity manager runs those child
		// activities inside this screen.
		mHost.setup(getLocalActivityManager());

		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.tab_hot_search))
				.setIndicator(
						getResources().getString(R.string.tab_hot_search))
				.setContent(hotIntent));

		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.tab_vip_search))
				.setIndicator(
						getResources().getString(R.string.tab_vip_search))
				.setContent(recomIntent));
	}

	private void showPopupWindow(Context context, View view) {
		// A new popup is built on every click and shown 80 px to the left of and 10 px above the
		// button's lower-left corner. Its option views then get the shared listener.
		mPopupWindow = new searchPopupWindow(context);
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(view, -80, -10);
			nameText = (TextView) mPopupWindow.getOption(R.id.search_one_text);
			questionText = (TextView) mPopupWindow
					.getOption(R.id.search_two_text);
			nameText.setOnClickListener(listener);
			questionText.setOnClickListener(listener);
		}
	}
}
