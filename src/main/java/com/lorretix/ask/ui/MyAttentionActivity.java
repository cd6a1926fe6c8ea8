/*
 * Shows the users that someone follows in a pull-to-refresh list backed by AttentionListHandler
 * and UserListAdapter, and opens a user's detail page on a tap. onCreate gives the handler the uid
 * from the intent, plus the stored login_string only when from_me is true (null otherwise).
 * Pull-to-refresh calls refreshTop on the handler. launch puts in the uid, user name and from_me
 * flag that onCreate reads.
 */
package com.lorretix.ask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.UserListAdapter;
import com.lorretix.ask.handler.AttentionListHandler;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class  MyAttentionActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener {

	private AttentionListHandler handler ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention_activity);
		String login_string =SharedPreferencesUtil.getStringValue(mContext,"login_string");
		String uid = getIntent().getStringExtra("uid");
		String user_name =  getIntent().getStringExtra("user_name");
		boolean from_me = getIntent().getBooleanExtra("from_me", false);
		// from_me defaults to false when the extra is absent, so only launches with isme true pass
		// the saved login string.
		handler= new AttentionListHandler(this, from_me?login_string:null, uid);
		title = (TextView)findViewById(R.id.attention_title);
		title.setText(String.format(getString(R.string.mine_attention_title), user_name));
		PullToRefreshListView list =(PullToRefreshListView) findViewById(R.id.list);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		UserListAdapter adapter = new UserListAdapter(list, this,R.layout.footer_loading,R.layout.footer_reloading,handler);
		list.getRefreshableView().setAdapter(adapter);
		list.getRefreshableView().setOnScrollListener(adapter);
		// Unlike a divider-less list, rows here are split by the separator drawable.
		list.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.sepreate_line));
		list.getRefreshableView().setOnItemClickListener(this);
		list.setOnRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<Base> values = handler.getValues();
		// The item at the tapped position is cast to UserInfo, and its id and nick name open the
		// user detail.
		UserInfo item = (UserInfo)values.get(position);
		UserDetailActivity.launch(this, item.user_id, item.nick_name);
		
	}

	@Override
	public void onRefresh() {
		handler.refreshTop();
		
	}

	/**
	 * Created on the first showDialog call and reused; hideDialog dismisses it, so showDialog must
	 * run first, and dialogIsShowing reports false while it is null.
	 */
	ProgressDialog dialog;
	private TextView title;
	protected void showDialog(final String title, String content, final String okText, final String cancleText, boolean cancelable, DialogInterface.OnCancelListener btnCancle, final View.OnClickListener btnOk) {
		if(dialog == null){
			dialog = new ProgressDialog(this);
			
		}
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	protected void hideDialog() {
		dialog.dismiss();
	}

	protected boolean dialogIsShowing() {
		return dialog == null ? false : dialog.isShowing();
	}
	
	public static void launch(Context context,String uid,String userName,boolean isme){
		Intent intent = new Intent(context, MyAttentionActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("user_name", userName);
		intent.putExtra("from_me", isme);
		context.startActivity(intent);
	}
	
}
