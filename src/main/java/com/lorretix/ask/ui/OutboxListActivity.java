/*
 * Shows the current user's outbox messages in a pull-to-refresh list and lets the user delete one.
 * OutboxListHandler loads data for OutboxListAdapter, which also acts as the list's scroll
 * listener. Pulling down calls refreshTop, and an outbox broadcast calls refresh. A long press
 * opens a confirmation dialog; on confirm, a worker thread asks MessageController to delete the
 * message and sends the AskResult status to a handler, which updates the list and shows a toast.
 * The receiver is registered in onCreate and unregistered in onDestroy, so the two calls must stay
 * paired.
 */
package com.lorretix.ask.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.OutboxListAdapter;
import com.lorretix.ask.control.MessageController;
import com.lorretix.ask.handler.OutboxListHandler;
import com.lorretix.ask.model.Message;
import com.lorretix.ask.model.MessageType;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskResult;

public class OutboxListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener {
	private OutboxListAdapter adapter;
	private AskApplication application;
	private User user;
	private OutboxListHandler outboxListHandler;
	private AskReceiver askReceiver;
	/**
	 * Set by delete to the message the user long-pressed.
	 */
	Message item = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorretix_list);
		application = (AskApplication) getApplication();
		user = application.getCurrentUser();
		askReceiver = new AskReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts carrying exactly this action string reach onReceive, and only they cause
		// a refresh.
		intentFilter.addAction("www.lorretix.intent.action.outbox");
		registerReceiver(askReceiver, intentFilter);
		// One handler instance is shared by the adapter, the pull-to-refresh callback and the
		// broadcast receiver, so every reload goes through the same loader.
		outboxListHandler = new OutboxListHandler(OutboxListActivity.this, user);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		// The two footer layouts give the adapter its views for the loading and reload states at
		// the end of the list.
		adapter = new OutboxListAdapter(listView, OutboxListActivity.this,
				R.layout.footer_loading, R.layout.footer_reloading,
				outboxListHandler);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.sepreate_line));
		listView.getRefreshableView().setOnScrollListener(adapter);
      
       /*长按删除*/
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so onItemClick does not also toggle the
				// row on release.
				Message item = (Message) adapter.getList().get(position);
				delete(item);
				return true;
			}
        });
        
        /* 点击后展开或收起文本内容 */
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView)view.findViewById(R.id.tv_content);
    			// A row showing more than one line is collapsed to a single ellipsized line; any
    			// other row is expanded, so a short text that already fits on one line shows no
    			// visible change.
    			if(tv.getLineCount() > 1){
    				tv.setSingleLine(true);
    				tv.setEllipsize(TextUtils.TruncateAt.END);
    			}
    			else{
    				tv.setSingleLine(false);
    				tv.setEllipsize(null);
    			}				
			}

        });
        
		listView.setOnRefreshListener(OutboxListActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(askReceiver);
	}

	//长按删除站内信
	private void delete(final Message selectedItem) {
		this.item = selectedItem;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.favorite_dialog_title)
				.setMessage(R.string.message_dialog_content)
				.setNegativeButton(R.string.dialog_cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final Handler handler = new BaseHandler() {
									@Override
									public void handleMessage(android.os.Message msg) {
										// Status codes: 0 means deleted, -1 a failed delete, -2 a
										// network error; any other value is also reported as a
										// failure.
										switch (msg.what) {
										case 0:
											Toast.makeText(
													OutboxListActivity.this
															.getApplicationContext(),
													R.string.delete_message_sucess,
													Toast.LENGTH_LONG).show();
											// Removes the captured message object rather than a
											// position, so rows shifting between the press and the
											// reply do not remove the wrong entry.
											adapter.getList().remove(selectedItem); // 删除消息
											adapter.notifyDataSetChanged(); // 更新消息
											// Once the last message is gone, the empty-state
											// layout is shown in place of the list.
											if (adapter.getList().size() == 0) {
												OutboxListActivity.this.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
											}
											break;
										case -1:
											Toast.makeText(
													OutboxListActivity.this.getApplicationContext(),
													R.string.delete_message_fail,
													Toast.LENGTH_LONG).show();
											break;
										case -2:
											Toast.makeText(OutboxListActivity.this.getApplicationContext(),
													R.string.error_network,
													Toast.LENGTH_LONG).show();
											break;
										default:
											Toast.makeText(
													OutboxListActivity.this.getApplicationContext(),
													R.string.delete_message_fail,
													Toast.LENGTH_LONG).show();
										}
									}
								};
								// The delete request runs off the UI thread; its result comes back
								// only through the handler above.
								new Thread(){
									@Override
									public void run() {
										android.os.Message message = new android.os.Message();
										MessageController controller = new MessageController();
										AskResult askResult = controller
												.deleteMessage(user, MessageType.USER_OUTBOX, selectedItem._id);
										message.what = askResult.status;
										message.obj = askResult;
										handler.sendMessage(message);
									}
								}.start();
								// The dialog closes right away instead of waiting, and the outcome
								// is reported later by a toast.
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onRefresh() {
		outboxListHandler.refreshTop();
	}

	public class AskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The null check covers a broadcast that arrives before onCreate has built the
			// handler.
			if (action.equals("www.lorretix.intent.action.outbox")
					&& outboxListHandler != null) {
				outboxListHandler.refresh();

			}
		}
	}
}
