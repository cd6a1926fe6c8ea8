/*
 * Shows one question with its answers in a pull-to-refresh list and offers actions on it: going
 * home, sharing, adding to favorites, answering or following up on one's own answer, and opening
 * related questions. Launch extras supply the question id, title, answer count and asker id, and
 * QuestionDetailsListHandler loads the list into QuestionDetailsListAdapter. The favorite and
 * anonymous-reply calls run on worker threads and pass AskResult.status to handlers that show
 * toasts or reload the list. Actions that need a login open LoginActivity with request code 11 or
 * 14 and resume in onActivityResult; the answer screen uses request code 18, which triggers a
 * reload.
 */
package com.lorretix.ask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.QuestionDetailsListAdapter;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.handler.QuestionDetailsListHandler;
import com.lorretix.ask.model.AnswerInfo;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.Discuss;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AskUtil;
import com.lorretix.ask.util.LorretixLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 问题详情
 * 用于显示一条问题及其对应的回答
 */

public class QuestionDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener {

    private final static String TAG = QuestionDetailActivity.class.getSimpleName();

	private QuestionDetailsListHandler handler;
	private String qId;
	/**
	 * 回答数目
	 */
	private String answerCount = "0";
	private Button mainButton;
	private String questionTitle;
	private Button shareApp;
	private Button answerQuestionButton;
	private Button historyButton;
	private Button relateQuestionButton;
	private User user;
	private AskApplication mApplication;
	/**
	 * Id of the second discussion entry under the current user's own answer; it stays null when no
	 * such entry exists, which selects the plain add-answer path.
	 */
	private String hfAnswerId;
	private String userId;

	private ProgressDialog dialog;

	private TextView title; // 问题条目

	/*
	 * 接受自己回答问题时候发送的广播，用于刷新问题回答
	 * */
	private BroadcastReceiver askReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The two extras are handled independently: answer_id starts the anonymous-reply
			// confirmation behind a progress dialog, and isAddSuccess reloads the list, so one
			// broadcast can trigger both.
			boolean isAddSuccess = intent.getBooleanExtra("isAddSuccess", false);
    		String answerId = intent.getStringExtra("answer_id");
			if(answerId != null){
				// Skipping the call while the dialog is already up keeps a second broadcast from
				// re-showing it.
				if(!dialogIsShowing()){
					showDialog(null,"处理中...", null, null, true, null, null);	
				}
				cnSuccess(answerId);
			}
			if (isAddSuccess){
				handler.refresh();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail_activity);
		mApplication = (AskApplication) getApplication();
		user = mApplication.getCurrentUser();
		qId = getIntent().getStringExtra("question_id");
		questionTitle = getIntent().getStringExtra("question_title");
		answerCount = getIntent().getStringExtra("answer_count");
		userId = getIntent()
				.getStringExtra("uid");
		// The handler is keyed by the question id, so a missing question_id extra leaves it with
		// null.
		handler = new QuestionDetailsListHandler(this, qId);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.question_detail_title);
		// 设置回答数量
		title.setText(String.format(
				getString(R.string.question_detail_title), answerCount));
		title.setVisibility(View.VISIBLE);
		mainButton = (Button) findViewById(R.id.btn_main);
		shareApp = (Button) findViewById(R.id.btn_share);
		historyButton = (Button) findViewById(R.id.btn_history);
		relateQuestionButton = (Button) findViewById(R.id.question_detail_relate_question);
		answerQuestionButton = (Button) findViewById(R.id.btn_my_answer);
		answerQuestionButton.setOnClickListener(this);
		mainButton.setOnClickListener(this);
		shareApp.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		relateQuestionButton.setOnClickListener(this);

		// Stays false for a logged-out user; otherwise it is true only when the asker id from the
		// intent equals the current user's enc_user_id.
		boolean myQuestion = false;
		if (user != null) {
			myQuestion = userId.equals(user.enc_user_id);
			LorretixLog.i(TAG, "onCreate myQuestion[" + myQuestion + "] userId[" + userId + "] enc_user_id[" + user.enc_user_id +"]");
		}
		QuestionDetailsListAdapter adapter;
		adapter = new QuestionDetailsListAdapter(listView, this, user,
				R.layout.footer_loading, R.layout.footer_reloading, handler, myQuestion);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnScrollListener(adapter);
		// A null divider removes the separators between answers in this list.
		listView.getRefreshableView().setDivider(null);
        listView.setOnRefreshListener(this);
        /*注册问题详情广播*/
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("www.lorretix.intent.action.question_detail");
		// Only senders holding the app's signature permission reach it, so other apps can't.
		registerReceiver(askReceiver, intentFilter, "com.lorretix.ask.permission.QUESTION_DETAIL", null);

	}

	

	/*
	 * 释放广播接受者
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(askReceiver);
	}



	@Override
	public void onClick(View v) {
		// BaseActivity's click handling runs first, then the buttons specific to this screen.
		super.onClick(v);
		if (v.getId() == R.id.btn_main) {
			WelcomeActivity.launch(mContext);
			// Finishing keeps this screen from staying on the back stack behind the welcome
			// screen.
			this.finish();
		} else if (v.getId() == R.id.btn_share) {
			MobclickAgent.onEvent(this.getBaseContext(),"问题分享");
			AskUtil.shareAppInfo(mContext);

		} else if (v.getId() == R.id.btn_history) {
			if (user != null) {
				addHistoryAction();
			} else {
				// Request code 14 makes onActivityResult retry the favorite after a successful
				// login.
				LoginActivity.launchForResult(mContext, 14);
			}
		} else if (v.getId() == R.id.btn_my_answer) {
			if (user != null) {
				successInto();
			} else {
				// Request code 11 makes onActivityResult retry answering after a successful login.
				LoginActivity.launchForResult(mContext, 11);
			}
		} else if (v.getId() == R.id.question_detail_relate_question) {
			MobclickAgent.onEvent(this.getBaseContext(),"问题详情","相关问题");
			RelateQuestionListActivity.launch(mContext, qId,
					questionTitle);
		}
	}

	/**
	 * 回答问题
	 * */
	private void successInto() {
		MobclickAgent.onEvent(this.getBaseContext(),"问题分享","回答问题");
		// Entries from index 1 on are treated as answers. For example, if the answer at index 2 is
		// the user's and has discussions [a, b, c], then hfAnswerId becomes b's id and the
		// follow-up screen opens. An empty list opens nothing.
		if (handler.getValues().size() > 0) {
           List<Base> list = handler.getValues();
           hfAnswerId = null;
           for (int i = 1; i < list.size(); i++) {
               AnswerInfo answerInfoBean = (AnswerInfo) list.get(i);
               if (answerInfoBean.userInfo.user_id.equals(user.enc_user_id)) {
                   List<Discuss> discussList = answerInfoBean.discussList;
                   if (discussList != null) {
                       if (discussList.size() >= 2) {
                           hfAnswerId = String.valueOf(discussList.get(1).id);
                           // The follow-up screen opens only when the my_question extra is absent
                           // or false.
                           if (!getIntent().getBooleanExtra(
                                   "my_question", false)) {
                                AnswerAddQuestionActivity.launchForResult(mContext, "zw_id", hfAnswerId,
                                            "answer_add_question", true, 18);
                           }
                       }
					}
				}
			}
			// When a follow-up target was found but my_question is true, neither screen opens.
			if (hfAnswerId == null) {
				AnswerAddQuestionActivity.launchForResult(this, "question_id",
						qId, "add_answer", true, 18);
			}
		}
	}

	private void addHistoryAction() {

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				GetQuestionCtr controller = new GetQuestionCtr();
				AskResult askResult = controller.setFavoriteQuestion(
						user.login_string, qId);
				msg.what = askResult.status;
				msg.obj = askResult.data;
				addHistoryHandler.sendMessage(msg);
			}
		}.start();

	}

	private Handler addHistoryHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MobclickAgent.onEvent(mContext,"添加收藏","收藏成功");
				// After a successful favorite the button shows its pressed state and stops taking
				// clicks, which prevents adding the same question twice.
				historyButton.setBackgroundResource(R.drawable.btn_history_pressed);
				historyButton.setClickable(false);
				Toast.makeText(mContext, R.string.enshrine_sucess,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				MobclickAgent.onEvent(mContext,"添加收藏","收藏失败");
				Toast.makeText(mContext, R.string.system_wrong,
						Toast.LENGTH_LONG).show();
				break;
			case -2:
				MobclickAgent.onEvent(mContext,"添加收藏","收藏失败");
				Toast.makeText(mContext, R.string.error_network,
						Toast.LENGTH_LONG).show();
				break;
			default:
				MobclickAgent.onEvent(mContext,"添加收藏","收藏失败");
				Toast.makeText(mContext, R.string.enshrine_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onRefresh() {

		handler.refreshTop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so a dismissed login screen simply leaves the
		// screen as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 11:
				// Login changed the application's current user, so the cached field has to be read
				// again before retrying.
				user = mApplication.getCurrentUser();
				successInto();
				break;
			case 14:
				user = mApplication.getCurrentUser();
				addHistoryAction();
				break;
			case 18:
				// Request code 18 comes from AnswerAddQuestionActivity; the list is reloaded to
				// show the new answer or follow-up.
				handler.refresh();
				break;
			default:
					break;
			}
		}
	}
	
	
	/*
	 * 用户选择了匿名回复进行的操作
	 * */
	public void cnSuccess(final String answerId){
		new Thread(){
			public void run() {
				Message msg = new Message();
				GetQuestionCtr getQuestionCtr = new GetQuestionCtr();
				AskResult askResult = getQuestionCtr.pressOk(user, answerId);
				// Only the status travels back; the handler needs nothing else to choose between
				// reloading and a toast.
				msg.what = askResult.status;
				pressOkHandler.sendMessage(msg);
			}
		}.start();
	}
	
	final Handler pressOkHandler = new BaseHandler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first closes the progress dialog from the receiver whatever the outcome.
			hideDialog();
			switch (msg.what){
			case 0:
				handler.refresh();
				break;
			case -1:
				Toast.makeText(mContext, R.string.system_wrong, Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(mContext, R.string.enshrine_failed, Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	protected void showDialog(String title, String message, String positiveButton, String negativeButton, boolean iscancle, DialogInterface.OnCancelListener cancelListener, View.OnClickListener onClickListener) {
		// A single ProgressDialog is created lazily and reused, so later calls only replace its
		// title, message and cancelability.
		if (dialog == null){
			dialog = new ProgressDialog(this);
		}
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(iscancle);
		dialog.show();
	}

	protected void hideDialog() {
		dialog.dismiss();
	}

	protected boolean dialogIsShowing() {
		// Returns false before the first showDialog call, when no dialog exists yet.
		return dialog == null?false:dialog.isShowing();
	}
	
	public static void launch(Activity context, String qid, String answerCount,
			String questionTitle, String userId) {
		// The extra keys here must match the ones onCreate reads: question_id, answer_count,
		// question_title and uid.
		Intent intent = new Intent(context, QuestionDetailActivity.class);
		intent.putExtra("question_id", qid);
		intent.putExtra("answer_count", answerCount);
		intent.putExtra("question_title", questionTitle);
		intent.putExtra("uid", userId);
		context.startActivity(intent);
	}
}
