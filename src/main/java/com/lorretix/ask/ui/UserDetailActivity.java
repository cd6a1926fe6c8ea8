/*
 * Shows another user's profile, with a follow toggle and a private-message entry. onCreate reads
 * the user id and name from the launching intent, init wires the buttons and count rows, and load
 * fetches the profile on a worker thread. Each worker thread posts its result to the one handler:
 * what 1 carries profile data, which fills the text views, follow button and avatar, and what 2
 * carries a follow or unfollow result, which closes the progress dialog and updates the button.
 * The handler sets isFollowed from server data, and addFriendAction reads it to decide between
 * follow and unfollow.
 */
package com.lorretix.ask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.model.SetFollowUser;
import com.lorretix.ask.model.User;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AsyncImageLoader;

import java.util.List;

public class UserDetailActivity extends BaseActivity{

	private Button backButton;
	private Button myMessageButton;
	private Button addFriendButton;
	private TextView myAttentionText;
	private TextView myQuestionText;
	private TextView myAnswerText;
	private TextView myHistoryText;
	private LinearLayout myAttention;
	private LinearLayout myQuestion;
	private LinearLayout myAnswer;
	private AskApplication askApplication;
	private GetUserCtr userController;
	private String userId;
	private String userName;
	private TextView title;
	private ProgressDialog dialog;
	/**
	 * Mirrors the follow button label: true after "已关注" is shown, false after "关注". The profile
	 * load and each follow result set it.
	 */
	private boolean isFollowed = false;
	
	/**
	 * Used only for the avatar, which can come from the return value or later from the callback.
	 */
	private AsyncImageLoader asyncImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_activity);
		askApplication = (AskApplication) getApplication();
		userId = getIntent().getStringExtra("uid");
		userName = getIntent().getStringExtra("user_name");
		title = (TextView)findViewById(R.id.user_detail_title);
		title.setText(userName);
		this.userController = new GetUserCtr();
		
		asyncImageLoader = new AsyncImageLoader();
		
		// init sets the four count texts to 0 placeholders before load starts the request that
		// replaces them.
		init();
		load();
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	// super.onActivityResult is reached only for RESULT_OK, so a cancelled login simply leaves
    	// the follow undone.
    	if(resultCode == RESULT_OK){
    		switch(requestCode){
    		// 19 is the request code onClick passes to LoginActivity for the follow button, so a
    		// successful login resumes the follow the user tapped.
    		case 19://加关注
    			addFriendAction();
    			break;
    		}
    		super.onActivityResult(requestCode, resultCode, data);
    	}
	}
    
	public void load(){
		new Thread(){
			public void run(){
				// Stays null for anonymous viewers, so the profile request is still sent without a
				// login string.
				String loginString = null;
				User user = askApplication.getCurrentUser();
				if(user != null){
					loginString = user.login_string;
				}
				AskResult ret = userController.getUserDetailInfo(userId, loginString);
				Message message = new Message();
    			message.what = 1;
    			message.obj = ret;
    			// The UI is not touched here; handleMessage does it after receiving what 1.
    			handler.sendMessage(message);
			}
		}.start();
	}
	
	
	@SuppressWarnings("unchecked")
	private Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				AskResult  ret = (AskResult) msg.obj;
				// Only status 0 fills the page; any other status from this request is dropped,
				// leaving the 0 placeholders from init.
				if(ret.status == 0){
					List<UserInfo> userList = (List<UserInfo>) ret.data;
					// Only the first entry is shown; an empty list leaves the page unchanged.
					if(userList.size() > 0){
						UserInfo layoutData = userList.get(0);
						TextView userName = (TextView)findViewById(R.id.tv_user_name);
						TextView hasBaby = (TextView)findViewById(R.id.tv_user_info);
						TextView location = (TextView)findViewById(R.id.tv_location_info);
						TextView money = (TextView)findViewById(R.id.tv_money_info);
						TextView babyName = (TextView)findViewById(R.id.tv_mine_baby_name);
						TextView babySex = (TextView)findViewById(R.id.tv_mine_baby_sex);
						TextView babyAge = (TextView)findViewById(R.id.tv_mine_baby_age);
						final ImageView userPic = (ImageView)findViewById(R.id.icon_pic);
						
						userName.setText(layoutData.nick_name);
						// tv_user_info is given the baby's age, the same value as tv_mine_baby_age
						// below.
						hasBaby.setText(layoutData.baby.age);
						location.setText(layoutData.location);
						babyName.setText(layoutData.baby.name);
						babySex.setText(layoutData.baby.gender);
						// Overrides the raw value set just above: "boy" becomes 男, "girl" becomes
						// 女, and any other value stays as sent.
						if("boy".equals(layoutData.baby.gender)){
							babySex.setText("男");
						}else if("girl".equals(layoutData.baby.gender)){
							babySex.setText("女");
						}
						babyAge.setText(layoutData.baby.age);
						money.setText(layoutData.medal_count);
						// Compared as text: only "true" marks the user as followed; any other
						// string shows the plain follow label.
						if(layoutData.is_followed.equals("true")){
							addFriendButton.setText("已关注");
							isFollowed = true;
						}else{
							addFriendButton.setText("关注");
							isFollowed = false;
						}
						// Same format strings init filled with 0, now given the server counts;
						// favorite_count is the value shown in the history row.
						myAttentionText.setText(String.format(getResources().getString(R.string.mine_attention), layoutData.other.follow_count));
						myQuestionText.setText(String.format(getResources().getString(R.string.mine_question), layoutData.other.question_count));
						myAnswerText.setText(String.format(getResources().getString(R.string.mine_answer), layoutData.other.answer_count));
						myHistoryText.setText(String.format(getResources().getString(R.string.mine_history), layoutData.other.favorite_count));
						
						//头像
						Drawable cacheDrawable =asyncImageLoader.loadDrawable(layoutData.profile_img, UserDetailActivity.this, true, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (imageDrawable != null) {
									userPic.setImageDrawable(imageDrawable);
								}
							}
						});
						// A non-null return is shown immediately; the callback above also sets the
						// avatar whenever it receives a non-null image.
						if(cacheDrawable != null){
							userPic.setImageDrawable(cacheDrawable);
						}
					}
				}
			}else if(msg.what == 2){
				AskResult ret = (AskResult) msg.obj;
				// Closed before the switch so every outcome, errors included, clears the progress
				// dialog.
				hideDialog();
				switch (ret.status) {
				case -2:// 网络故障
					Toast.makeText(UserDetailActivity.this, R.string.error_network,Toast.LENGTH_LONG).show();
					break;
				case -1:// 服务器故障
					Toast.makeText(UserDetailActivity.this, R.string.ask_failed,Toast.LENGTH_LONG).show();
					break;
				case 0:// 成功
					SetFollowUser user = (SetFollowUser) ret.data;
					// Only a delete that changed exactly one row switches to unfollowed. For
					// example, action "delete" with affect_row "0" falls to the else branch and
					// shows followed.
					if(user.affect_row.equals("1") && user.action.equals("delete")){
						addFriendButton.setText("关注");
						isFollowed = false;
					}else{
						addFriendButton.setText("已关注");
						isFollowed = true;
					}
					break;
				// The stored user is cleared and login opens with request code 9, which
				// onActivityResult does not handle, so the follow is not retried afterwards.
				case 301:// 需要重新登录
					Toast.makeText(UserDetailActivity.this,ret.message, Toast.LENGTH_LONG).show();
					askApplication.setUser(null);
					Intent intent= new Intent(UserDetailActivity.this, LoginActivity.class);
	                startActivityForResult(intent, 9);
					break;
				default:
					Toast.makeText(UserDetailActivity.this, ret.message,Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	};

	public void init() {
		myMessageButton = (Button)findViewById(R.id.btn_send_message);
		addFriendButton = (Button)findViewById(R.id.btn_add_friend);
		
		myAttention = (LinearLayout)findViewById(R.id.layout_attention);
		myQuestion = (LinearLayout)findViewById(R.id.layout_question);
		myAnswer = (LinearLayout)findViewById(R.id.layout_answer);
		
		myAttentionText = (TextView)findViewById(R.id.txt_attention);
		myQuestionText = (TextView)findViewById(R.id.txt_question);
		myAnswerText = (TextView)findViewById(R.id.txt_answer);
		myHistoryText = (TextView)findViewById(R.id.txt_history);

		myAttentionText.setText(String.format(getResources().getString(R.string.mine_attention), 0));
		myQuestionText.setText(String.format(getResources().getString(R.string.mine_question), 0));
		myAnswerText.setText(String.format(getResources().getString(R.string.mine_answer), 0));
		myHistoryText.setText(String.format(getResources().getString(R.string.mine_history), 0));

		backButton = (Button)findViewById(R.id.btn_back);
		
		myMessageButton.setOnClickListener(this);
		myAttention.setOnClickListener(this);
		myQuestion.setOnClickListener(this);
		myAnswer.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addFriendButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == myMessageButton){//私信
			if(askApplication.getCurrentUser() == null){
				// Request code 21 is not handled in onActivityResult; after logging in the user
				// must tap the message button again.
				LoginActivity.launchForResult(mContext, 21);
		    }else{
		    	AnswerAddQuestionActivity.launch(mContext, "uid", userId, "send_msg", true);
		    }
		}else if(v == addFriendButton){//关注
			if(askApplication.getCurrentUser() == null){
				// Request code 19 is matched in onActivityResult, which calls addFriendAction
				// after a successful login.
				LoginActivity.launchForResult(mContext, 19);
		    }else{
		    	addFriendAction();
		    }
		}else if(v == myAttention){//关注了
			MyAttentionActivity.launch(mContext, userId, userName, false);
		}else if(v == myQuestion){//提出问题
			MyAskAndAnswerAndHistoryActivity.launch(mContext,"question",userId,userName);
		}else if(v == myAnswer){//回答问题
			MyAskAndAnswerAndHistoryActivity.launch(mContext, "answer",userId,userName);
		}
	}
	
	/**
	 * Callers reach this only after a login check or a successful login result, because the thread
	 * reads getCurrentUser().login_string. isFollowed is read when the thread runs and picks follow or
	 * unfollow. An already showing dialog is reused rather than shown again.
	 */
	private void addFriendAction(){//加关注
		if (!dialogIsShowing()) {
			String title = null;
			// The dialog text follows the action about to run: unfollowing when already followed,
			// following otherwise.
			if(isFollowed){
				title = "取消关注中...";
			}else{
				title = "关注中...";
			}
			showDialog(null, title, null, null, true,null, null);
		}
		// The result goes back as what 2, where the handler hides the dialog and updates
		// isFollowed from the server reply.
		new Thread() {
			public void run() {
				AskResult ret = userController.setFollowUser(userId,askApplication.getCurrentUser().login_string, isFollowed);

				Message message = new Message();
				message.what = 2;
				message.obj = ret;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	
	/**
	 * Creates one ProgressDialog lazily and reuses it for later calls, resetting title, message
	 * and cancelable each time before showing.
	 */
	protected void showDialog(String title, String content, String okText,String cancleText, boolean cancelable,DialogInterface.OnCancelListener btnCancle, View.OnClickListener btnOk) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setCancelable(cancelable);
		dialog.show();
	}
	
	/**
	 * Precondition: showDialog must have run first, because dialog stays null until then.
	 */
	protected void hideDialog() {
		dialog.dismiss();
	}

	protected boolean dialogIsShowing() {
		// A dialog never created counts as not showing.
		return (dialog == null ? false : dialog.isShowing());
	}

	/**
	 * The extra keys must match the ones onCreate reads: "uid" and "user_name".
	 */
	public static void launch(Context context,String userId,String userName){
		Intent intent = new Intent(context,UserDetailActivity.class);
		intent.putExtra("uid", userId);
		intent.putExtra("user_name", userName);
		context.startActivity(intent);
	}
	
}
