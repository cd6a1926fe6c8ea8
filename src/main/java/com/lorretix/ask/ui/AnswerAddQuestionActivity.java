/*
 * Edits and submits one piece of text that, depending on boolean extras in the launching Intent,
 * is a follow-up question, an answer, a follow-up to an answer, a private message or an appended
 * question. commit rejects empty text and checks the network. upload then disables input, shows a
 * progress dialog and starts a background thread that calls the matching controller and posts the
 * AskResult to the main-thread Handler, keyed by its status. The unsent text is kept in shared
 * preferences under a fixed key, restored in onCreate and cleared after success. Status 301 goes
 * through LoginActivity with request code 9, and an OK result from it runs upload again.
 */
package com.lorretix.ask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.AnswerController;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.control.MessageController;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.SharedPreferencesUtil;

public class AnswerAddQuestionActivity extends BaseActivity {
	private Button backButton;
	private Button commitButton;
	private EditText editText;

	/**
	 * Mode flags read from the Intent; if more than one is true, upload calls each matching
	 * controller in turn and keeps only the last result.
	 */
	boolean isAddQuestion;
	boolean isAddAnswer;
	boolean isAnswerAddQuestion;
	boolean isSendMessage;
	boolean isBCquestion;
	
	private AskApplication askApplication;
	private ProgressDialog dialog;

	/**
	 * Created on the main thread, so handleMessage runs there; it removes the dialog and
	 * re-enables input before looking at the status.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialogIsShowing()) {
				hideDialog();
			}
			commitButton.setClickable(true);
			editText.setEnabled(true);
			// upload puts the AskResult in msg.obj and its status in msg.what.
			AskResult ret = (AskResult) msg.obj;
			switch (msg.what) {
			
			// Statuses -2 and -1 show fixed string resources instead of ret.message.
			case -2:
				Toast.makeText(AnswerAddQuestionActivity.this, R.string.error_network,
						Toast.LENGTH_LONG).show();
				break;
			case -1:
				Toast.makeText(AnswerAddQuestionActivity.this, R.string.ask_failed,
						Toast.LENGTH_LONG).show();
				break;
			case 301:
				// Login expired: clear the user and log in again, then retry the upload
				Toast.makeText(AnswerAddQuestionActivity.this, ret.message,
						Toast.LENGTH_LONG).show();
				// The current user is cleared before the login screen opens; the login result
				// comes back under request code 9 in onActivityResult.
				askApplication.setUser(null);
				Intent intent = new Intent(AnswerAddQuestionActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 9);
				break;

			case 0:
				Toast.makeText(AnswerAddQuestionActivity.this, R.string.ask_sucess,
						Toast.LENGTH_LONG).show();
				editText.setText("");
				// Storing null under the draft key undoes the draft save made at the start of
				// upload's thread.
				SharedPreferencesUtil.setValue(AnswerAddQuestionActivity.this, "post_falied_add_question_content", null);
				
				// Both question modes announce success through the question_detail broadcast,
				// while the answer, follow-up-to-answer and message modes return RESULT_OK to a
				// caller that started this screen for a result.
				if (isAddQuestion || isBCquestion) {
					Intent infoChangeIntent = new Intent();
					infoChangeIntent
							.setAction("www.lorretix.intent.action.question_detail");
					infoChangeIntent.putExtra("isAddSuccess", true);
					sendBroadcast(infoChangeIntent);
				}
				
				if (isAddAnswer || isAnswerAddQuestion ||isSendMessage) {
					setResult(RESULT_OK);
				}
				
				finish();
				break;

			// Any other status shows the message carried in the result.
			default:
				Toast.makeText(AnswerAddQuestionActivity.this, ret.message,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		askApplication = (AskApplication) getApplication();

		setContentView(R.layout.answer_add_question_activity);
		backButton = (Button) findViewById(R.id.answer_add_question_btn_left);
		commitButton = (Button) findViewById(R.id.answer_add_question_btn_right);
		editText = (EditText) findViewById(R.id.answer_add_question_edt);

		isAddQuestion = getIntent().getBooleanExtra("add_question", false);
		isAddAnswer = getIntent().getBooleanExtra("add_answer", false);
		isAnswerAddQuestion = getIntent().getBooleanExtra("answer_add_question", false);
		isSendMessage = getIntent().getBooleanExtra("send_msg", false);
		isBCquestion = getIntent().getBooleanExtra("question_add_question", false);
		
		// If isAddAnswer is also set, the answer hint below wins because it is applied last.
		if(isAddQuestion || isAnswerAddQuestion || isBCquestion || isSendMessage){
			editText.setHint(R.string.ask_edit_hint);
		}
		if(isAddAnswer){
			editText.setHint(R.string.anwser_edit_hint);
		}

		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		// Restores an unsent draft, and the empty default leaves the field blank.
		editText.setText(SharedPreferencesUtil.getStringValue(AnswerAddQuestionActivity.this, "post_falied_add_question_content", ""));
	}

	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
		if (v == commitButton) {
			commit();

			// The keyboard is hidden after commit whether or not commit started an upload.
			hideSoftKeyboard(v);
		}
	}

	private void commit() {
		String content = editText.getText().toString();
		String askTip = getResources().getString(R.string.question_can_not_null);
		
		// Whitespace-only text counts as empty; for example, three spaces trim to "", so only the
		// toast appears.
		if (content.trim().equals("")) {
			Toast.makeText(AnswerAddQuestionActivity.this, askTip,
					Toast.LENGTH_LONG).show();
			return;
		}
		// With no network the text is saved as a draft and nothing is sent.
		if (!hasNetwork()) {
			SharedPreferencesUtil.setValue(AnswerAddQuestionActivity.this, "post_falied_add_question_content", editText.getText().toString());
			return;
		}else{
			SharedPreferencesUtil.setValue(AnswerAddQuestionActivity.this, "post_falied_add_question_content", null);
			upload();
		}

	}

	public void upload() {
		// Input stays disabled until handleMessage re-enables it, which blocks repeated submits
		// while the request runs.
		commitButton.setClickable(false);
		editText.setEnabled(false);
		String dialogTip = "处理中...";
		
		if (!dialogIsShowing()) {
			showDialog(null, dialogTip, null, null, true, null, null);
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				AnswerController answerController = new AnswerController();
				// The text is saved again before the request, so a send that fails leaves it to be
				// restored on the next open; the field is read from this background thread.
				SharedPreferencesUtil.setValue(AnswerAddQuestionActivity.this, "post_falied_add_question_content", editText.getText().toString());
				// If no mode flag is set, this default AskResult is posted unchanged.
				AskResult ret = new AskResult();
				if (isAddQuestion) {
					String answerId = getIntent().getStringExtra("answer_id");
					ret = answerController.pressAsk(askApplication.getCurrentUser(), answerId,
							editText.getText().toString());
				}
				if(isAddAnswer){
					String questionId = getIntent().getStringExtra("question_id");
					ret = answerController.answer(askApplication.getCurrentUser(), questionId,
							editText.getText().toString());
				}
				if(isAnswerAddQuestion){
					String zwId = getIntent().getStringExtra("zw_id");
					ret = answerController.answerPressAsk(askApplication.getCurrentUser(), zwId, 
							editText.getText().toString());
				}
				if(isSendMessage){
					String uId = getIntent().getStringExtra("uid");
					MessageController msgController = new MessageController();
					ret = msgController.addMessage(askApplication.getCurrentUser(), editText.getText().toString(), uId);
				}
				if(isBCquestion){
					GetQuestionCtr controller = new GetQuestionCtr();
					String questionId = getIntent().getStringExtra("question_id");
					ret = controller.postQuestionAppend(askApplication.getCurrentUser(),
							questionId,editText.getText().toString());
				}

				// The status becomes msg.what and selects the case in handleMessage.
				msg.what = ret.status;
				msg.obj = ret;
				handler.sendMessage(msg);
			}
		}.start();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case 9:
			// Only a successful login retries; a cancelled login leaves the input enabled with the
			// text still in place.
			if (resultCode == RESULT_OK) {
				upload();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 进度对话框
	 * 
	 * @param title
	 *            对话框标题
	 * @param content
	 *            对话框内容
	 * @param okText
	 *            未使用
	 * @param cancleText
	 *            未使用
	 * @param cancelable
	 *            是否可由物理按钮取消
	 * @param btnCancle
	 *            未使用
	 * @param btnOk
	 *            未使用
	 */
	protected void showDialog(String title, String content, String okText,
			String cancleText, boolean cancelable,
			final DialogInterface.OnCancelListener btnCancle,
			final View.OnClickListener btnOk) {

		// A single ProgressDialog is created on first use and reused by later calls.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}

		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * dialog is null until showDialog runs, so callers check dialogIsShowing first.
	 */
	protected void hideDialog() {
		dialog.dismiss();
	}

	protected boolean dialogIsShowing() {
		return dialog == null ? false : dialog.isShowing();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the Activity is torn down.
		if (dialogIsShowing()) {
			hideDialog();
		}
		super.onDestroy();
	}

	/**
	 * Puts one String extra and one boolean extra under keys the caller chooses; for the screen to
	 * do anything, the boolean key should be one of the mode flags read in onCreate, such as
	 * "add_answer" with true.
	 */
	public static void launch(Context activity, String actionType1,
			String value1, String actionType2, boolean value2) {
		Intent intent = new Intent(activity, AnswerAddQuestionActivity.class);
		intent.putExtra(actionType1, value1);
		intent.putExtra(actionType2, value2);
		activity.startActivity(intent);
		return;
	}
	
	public static void launchForResult(Context activity, String actionType1,
			String value1, String actionType2, boolean value2,int flag) {
		Intent intent = new Intent(activity, AnswerAddQuestionActivity.class);
		intent.putExtra(actionType1, value1);
		intent.putExtra(actionType2, value2);
		((Activity) activity).startActivityForResult(intent,flag);
		return;
	}

}
