/*
 * Hosts three tabs of AskAboutUserListActivity, one per user category, for picking users, and
 * returns the ids that were picked. Each tab receives its own selection list through
 * AskAboutUserListActivity.getIntent. The radio buttons switch tabs and record the index, so
 * onResume can check the matching button again. On OK the ids from all three lists are joined with
 * commas and returned together with their count; on cancel the Activity finishes without setting a
 * result.
 */
package com.lorretix.ask.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.lorretix.ask.R;
import com.lorretix.ask.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AskAtActivity extends TabActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	Button cancelButton;
	private Button sureButton;
	private RadioButton leftButton, middleButton, rightButton;
	
	/**
	 * Owned here and passed to the tab activities through getIntent; the OK handler reads whatever
	 * these lists hold at that moment.
	 */
	private ArrayList<UserInfo> noticeList,recentList,recommendList;
	
	/**
	 * These indices follow the order in which initTabHost adds the tabs.
	 */
	public static final int TAB_1 = 0;
	public static final int TAB_2 = 1;
	public static final int TAB_3 = 2;
	
	private TabHost mTabHost;

	private int mIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_at_activity);

		mTabHost = getTabHost();
		sureButton = (Button) findViewById(R.id.atOkButton);
		cancelButton = (Button) findViewById(R.id.atCancelButton);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		initRadios();
		initTabHost();
		// Starts on the first tab, so onResume checks the left button.
		mIndex = 0;
	}
	
	private void initRadios() {
		leftButton = (RadioButton) findViewById(R.id.main_list_left_button);
		leftButton.setOnCheckedChangeListener(this);
		middleButton = (RadioButton) findViewById(R.id.main_list_middle_button);
		middleButton.setOnCheckedChangeListener(this);
		rightButton = (RadioButton) findViewById(R.id.main_list_right_button);
		rightButton.setOnCheckedChangeListener(this);
		
		// The left tab's title is a format string filled with a fixed argument.
		leftButton.setText(String.format(getResources().getString(R.string.mine_attention_title), "我"));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also triggers this listener, so only the button that became checked switches
		// tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_list_left_button:
				mTabHost.setCurrentTab(TAB_1);
				setCurrentIndex(TAB_1);
				break;
			case R.id.main_list_middle_button:
				mTabHost.setCurrentTab(TAB_2);
				setCurrentIndex(TAB_2);
				break;
			case R.id.main_list_right_button:
				mTabHost.setCurrentTab(TAB_3);
				setCurrentIndex(TAB_3);
				break;

			default:
				break;
			}
		}
	}
	public void initTabHost() {
		// The lists must exist before getIntent is called, because getIntent stores the list
		// objects themselves.
		if (noticeList == null) {
			noticeList = new ArrayList<UserInfo>();
		}
		if (recentList == null) {
			recentList = new ArrayList<UserInfo>();
		}
		
		if (recommendList == null) {
			recommendList = new ArrayList<UserInfo>();
		}

		mTabHost.addTab(mTabHost
				.newTabSpec(getResources().getString(R.string.tab_unsolved))	
				.setIndicator(getResources().getString(R.string.tab_unsolved))
				.setContent(
						AskAboutUserListActivity.getIntent(this, "我的关注", noticeList)));
		mTabHost.addTab(mTabHost
				.newTabSpec(getResources().getString(R.string.tab_ask_you))				
				.setIndicator(getResources().getString(R.string.tab_ask_you))
				.setContent(
						AskAboutUserListActivity.getIntent(this, "最近@过", recentList)));
		
		mTabHost.addTab(mTabHost
				.newTabSpec(getResources().getString(R.string.tab_main_3))				
				.setIndicator(getResources().getString(R.string.tab_main_3))
				.setContent(
						AskAboutUserListActivity.getIntent(this, "推荐会员", recommendList)));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.atOkButton) {
            String selectIdStr = "";
            String separator = ",";
            int selectIdCount = 0;
            
            if (noticeList !=null) {
            	// The count is the sum of the list sizes, so a user picked in two tabs is listed
            	// and counted twice.
            	selectIdCount += noticeList.size();
            	for (int i = 0; i < noticeList.size(); i++) {
            		selectIdStr += noticeList.get(i).user_id + separator;
                }
			}
            
            if (recentList !=null) {
            	selectIdCount += recentList.size();
            	for (int i = 0; i < recentList.size(); i++) {
            		selectIdStr += recentList.get(i).user_id + separator;
                }
			}
            
            if (recommendList !=null) {
            	selectIdCount += recommendList.size();
                for (int i = 0; i < recommendList.size(); i++) {
                	selectIdStr += recommendList.get(i).user_id + separator;
                }
			}
            
            Intent i = new Intent();
            // Drop the trailing separator
            if (selectIdStr.length() > 0
                    && selectIdStr
                            .substring(selectIdStr.length() - 1)
                            .equals(separator)) {
                // For example, ids 7 and 9 build "7,9," which becomes "7,9"; an empty selection
                // stays "" with a count of 0.
                selectIdStr = selectIdStr.substring(0, selectIdStr
                        .length() - 1);
            }

            i.putExtra("SELECT_USER_ID", selectIdStr);
            i.putExtra("SELECT_USER_ID_COUNT", selectIdCount);
            // The caller receives RESULT_OK along with the joined ids and the count.
            setResult(RESULT_OK, i);
            finish();
		} else if (v.getId() == R.id.atCancelButton) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key events are not passed to the superclass; returning false reports every key as
		// unhandled here.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking the stored button fires onCheckedChanged, which selects the same tab again.
		switch (getCurrentIndex()) {
		case TAB_1: {
			RadioButton st1 = (RadioButton) findViewById(R.id.main_list_left_button);
			st1.setChecked(true);
			break;
		}
		case TAB_2: {
			RadioButton st2 = (RadioButton) findViewById(R.id.main_list_middle_button);
			st2.setChecked(true);
			break;
		}
		case TAB_3: {
			RadioButton st3 = (RadioButton) findViewById(R.id.main_list_right_button);
			st3.setChecked(true);
			break;
		}

		default:
			break;
		}
		// The analytics session calls are paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setCurrentIndex(int index) {
		mIndex = index;
	}

	private int getCurrentIndex() {
		return mIndex;
	}
}
