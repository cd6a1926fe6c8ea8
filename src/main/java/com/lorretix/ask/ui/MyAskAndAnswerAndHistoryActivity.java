/*
 * Lists a user's questions, answers or favorite history, chosen by the action extra, in a
 * pull-to-refresh list. AskAndAnswerAndHistoryHandler supplies the data and paging, and
 * QuestionListAdapter shows it. A click opens the question detail; in history mode a long press
 * asks to remove the favorite. The removal runs on a worker thread and posts the AskResult to
 * mHandler. A progress dialog shows while it waits, and on success the row with the matching
 * question id is dropped from the handler's values. launch builds the intent with the three extras
 * that onCreate reads.
 */
package com.lorretix.ask.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.QuestionListAdapter;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.handler.AskAndAnswerAndHistoryHandler;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskResult;

import java.util.ArrayList;

public class  MyAskAndAnswerAndHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener,AdapterView.OnItemLongClickListener{

	/**
	 * Owns the list data and the loading; the adapter and the click callbacks both index into its
	 * getValues list.
	 */
	private AskAndAnswerAndHistoryHandler handler ;

	private AskApplication mApplication;
	/**
	 * One of question, answer or history; it picks the title, is passed to the list handler and
	 * gates long press.
	 */
	private String myAction ="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ask_answer_history_activity);
		mApplication = (AskApplication)getApplication();
		String uid = getIntent().getStringExtra("uid");
		String user_name =  getIntent().getStringExtra("user_name");
		title = (TextView)findViewById(R.id.title);
		myAction = getIntent().getStringExtra("action");
		if(myAction.equals("question")){
			// The question and answer titles format the user name into a string resource; history
			// uses a fixed title.
			title.setText(String.format(getResources().getString(R.string.mine_question_title), user_name));
		}else if(myAction.equals("answer")){
			title.setText(String.format(getResources().getString(R.string.mine_answer_title), user_name));
		}else if(myAction.equals("history")){
			title.setText(getResources().getString(R.string.mine_history_title));
		}
		
		// Given the action and uid, the same handler type serves all three lists.
		handler= new  AskAndAnswerAndHistoryHandler(myAction,this, uid);
		PullToRefreshListView list =(PullToRefreshListView) findViewById(R.id.list);
		
		QuestionListAdapter adapter = new QuestionListAdapter(list, this,R.layout.footer_loading,R.layout.footer_reloading,handler);
		list.getRefreshableView().setAdapter(adapter);
		// The adapter doubles as the scroll listener, and it was handed the two footer layouts
		// along with the handler.
		list.getRefreshableView().setOnScrollListener(adapter);
		list.getRefreshableView().setDivider(null);
		list.getRefreshableView().setOnItemClickListener(this);
		list.getRefreshableView().setOnItemLongClickListener(this);
		list.setOnRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<Base> values = handler.getValues();
		QuestionInfo item = (QuestionInfo)values.get(position);
		// answerCount is passed on as a string; the asker's user_id comes from the item's
		// userInfo.
		QuestionDetailActivity.launch(this,item.id,""+item.answerCount,item.title,item.userInfo.user_id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only history rows react to a long press; returning false elsewhere leaves the event
		// unconsumed.
		if(myAction.equals("history")){
			ArrayList<Base> values = handler.getValues();
			QuestionInfo item = (QuestionInfo)values.get(position);
			dialog(item,position);
			return  true;
		}
		
		return  false;
	}
	/**
	 * Shows the progress dialog unless it is already up, then calls deleteFavoriteQuestion on a
	 * worker thread.
	 */
	private void delHistoryQuestion(final String qid,final int position){
		if(!dialogIsShowing()){
			showDialog(null, "取消收藏中...", null, null, true, null, null);
		}
		new Thread(){
    		public void run() {
    			GetQuestionCtr ctr = new GetQuestionCtr();
    			
    			
    			// The removal uses the current user's login_string. The question id travels in the
    			// data so the success branch removes that question's row wherever it is by then.
    			AskResult ret = ctr.deleteFavoriteQuestion(mApplication.getCurrentUser().login_string, qid);
    			Message message = new Message();
    			message.what =1;
    			// arg1 carries the tapped position, but mHandler matches the row by qid instead.
    			message.arg1 =position;
    			message.getData().putString("qid", qid);
    			message.obj =ret;
    			mHandler.sendMessage(message);
    		}
    	}.start();
	}
	/**
	 * Runs on the UI thread and hides the progress dialog for every result; status 0 removes the
	 * row, while -1, -2 and any other status show a toast, the last with the server's message.
	 */
	private Handler mHandler = new BaseHandler() {
		public void handleMessage(Message msg) {
			if(msg.what ==1){
				AskResult ret = (AskResult)msg.obj;//返回值   -2无网络  -1失败  0成功
				hideDialog();
				switch (ret.status) {
				case 0://成功
					dialog.dismiss();
					// Drops the row of the removed question; a position may be stale by now.
					for (int i = 0; i < handler.getValues().size(); i++) {
						if (((QuestionInfo) handler.getValues().get(i)).id.equals(msg.getData().getString("qid"))) {
							// The loop stops at the first row whose id matches, so only one row is
							// removed even if the same id appears twice.
							handler.remove(i);
							break;
						}
					}
					break;
				case -1://失败
					Toast.makeText(MyAskAndAnswerAndHistoryActivity.this, R.string.ask_failed, Toast.LENGTH_LONG).show();
					break;
				case -2://无网络
					Toast.makeText(MyAskAndAnswerAndHistoryActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(MyAskAndAnswerAndHistoryActivity.this, ret.message, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
		};
	};

	/**
	 * Confirms removal of one favorite; only the positive button starts delHistoryQuestion with
	 * the question id and position.
	 */
	private void dialog(final QuestionInfo info,final int position){
		AlertDialog.Builder systemDialog = new AlertDialog.Builder(this);
		systemDialog.setTitle("确认取消收藏?");
		systemDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delHistoryQuestion(info.id, position);
			}
		});
		systemDialog.setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		systemDialog.create().show();
	}
	@Override
	public void onRefresh() {
		handler.refreshTop();
		
	}

	/**
	 * Created on the first showDialog call and reused afterwards; hideDialog calls dismiss on it,
	 * so showDialog must run before hideDialog.
	 */
	private ProgressDialog dialog;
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
		// Returns false while no dialog has been created yet.
		return dialog == null ? false : dialog.isShowing();
	}
	
	/**
	 * action should be question, answer or history to match one of the branches in onCreate.
	 */
	public static void launch(Context context,String action,String uid,String userName){
		Intent intent = new Intent(context, MyAskAndAnswerAndHistoryActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("uid", uid);
		intent.putExtra("user_name", userName);
		context.startActivity(intent);
	}
	
}
