/*
 * Registration screen that checks an email and a password typed twice, then registers the user off
 * the UI thread. onClick runs the local checks in a fixed order and calls register only when all
 * of them pass. register disables the button and opens the progress dialog through showDialog. It
 * then calls userCtr.simpleRegister on a new thread and passes the AskResult to a Handler that
 * runs on the UI thread. On status 0 the email and password go back to the launching activity with
 * RESULT_OK; every other status shows a toast and keeps the screen open. The back key, the back
 * button and the login button all simply finish.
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
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.model.User;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AskUtil;
import com.umeng.analytics.MobclickAgent;

public class RegistActivity extends Activity implements View.OnClickListener {
	private Button btnRegister;
	private Button btnBack;
	private Button loginButton;
	private EditText txtEmail;
	private EditText txtPassword;
	private EditText txtPasswordAgain;

	private ProgressDialog mDialog;
	/**
	 * Performs the blocking registration request; register only calls it from its worker thread.
	 */
	GetUserCtr userCtr = new GetUserCtr();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);

		btnRegister = (Button) findViewById(R.id.btn_regist);
		btnBack = (Button) findViewById(R.id.btn_back);
		txtEmail = (EditText) findViewById(R.id.txt_email);
		loginButton = (Button) findViewById(R.id.btn_login);

		txtPassword = (EditText) findViewById(R.id.txt_password);
		// Runs on focus gain and on focus loss and puts the cursor after the last character.
		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Editable etext = txtPassword.getText();
				Selection.setSelection(etext, etext.length());
			}
		});

		txtPasswordAgain = (EditText) findViewById(R.id.txt_password_again);
		txtPasswordAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Editable etext = txtPasswordAgain.getText();
				Selection.setSelection(etext, etext.length());
			}
		});

		btnRegister.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	// 隐藏键盘
	private void hideSoftKeyboard(View v) {
		// Uses the clicked view's window token, so the keyboard is closed for the window that
		// holds the button.
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void register(final String email, final String password) {

		// Created on the thread that calls register (the UI thread, from onClick), so
		// handleMessage can touch views and the dialog. msg.what carries the status: 0 success, -1
		// system error, -2 network error, and any other value is shown as a generic failure
		// followed by the server's message.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Reverses the setClickable(false) in register on every outcome, so the user can
				// retry after a failure.
				btnRegister.setClickable(true);
				mDialog.dismiss();
				AskResult askResult = (AskResult) msg.obj;
				switch (msg.what) {
				case 0:
					MobclickAgent.onEvent(RegistActivity.this.getBaseContext(),
							"注册页面", "登陆成功");
					Toast.makeText(RegistActivity.this,
							R.string.register_sucess, Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("email", email);
					intent.putExtra("password", password);
					// The caller receives the registered email and password as extras; back()
					// finishes without a result, so the caller gets the default RESULT_CANCELED.
					RegistActivity.this.setResult(Activity.RESULT_OK, intent);
					RegistActivity.this.finish();
					break;
				case -1:
					MobclickAgent.onEvent(RegistActivity.this.getBaseContext(),
							"注册页面", "登陆失败");
					Toast.makeText(RegistActivity.this, R.string.system_wrong,
							Toast.LENGTH_LONG).show();
					break;
				case -2:
					MobclickAgent.onEvent(RegistActivity.this.getBaseContext(),
							"注册页面", "登陆失败");
					Toast.makeText(RegistActivity.this, R.string.error_network,
							Toast.LENGTH_LONG).show();
					break;
				default:
					MobclickAgent.onEvent(RegistActivity.this.getBaseContext(),
							"注册页面", "登陆失败");
					Toast.makeText(RegistActivity.this, R.string.register_failed,
							Toast.LENGTH_LONG).show();
					Toast.makeText(RegistActivity.this, askResult.message,
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		// Blocks a second request while one is in flight; the handler turns it back on.
		btnRegister.setClickable(false);
		// Must run before the thread starts, because the handler dismisses whatever mDialog holds
		// when the result arrives.
		showDialog(null, "注册中！请稍后...", null, null, true, null, null);
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();

				User user = new User();
				user.email = email;
				user.password = password;

				// Runs on the worker thread; the result object travels in message.obj so the
				// default case can read its message.
				AskResult askResult = userCtr.simpleRegister(user);
				message.what = askResult.status;
				message.obj = askResult;
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {

		if (v == btnRegister) {
			MobclickAgent.onEvent(this.getBaseContext(), "注册页面");
			// All three values are trimmed, so " abc123 " is checked and sent as "abc123".
			String email = this.txtEmail.getText().toString().trim();
			String password = this.txtPassword.getText().toString().trim();
			String passwordAgain = this.txtPasswordAgain.getText().toString()
					.trim();

			// 消除焦点
			txtPassword.clearFocus();
			// Only the first failing check shows a toast, and the keyboard is hidden only when an
			// email was entered.
			if (email.equals("")) {
				Toast.makeText(RegistActivity.this,
						R.string.email_can_not_null, Toast.LENGTH_LONG).show();
			} else {

				hideSoftKeyboard(v);

				if (!AskUtil.checkEmail(email)) {
					Toast.makeText(RegistActivity.this,
							R.string.email_format_wrong, Toast.LENGTH_LONG)
							.show();
				} else if (password.equals("")) {
					Toast.makeText(RegistActivity.this,
							R.string.password_can_not_null, Toast.LENGTH_LONG)
							.show();
				} else if (password.length() < 6) {
					// Together with the next branch this accepts trimmed lengths from 6 to 12
					// inclusive: 5 characters fails here and 13 fails below.
					Toast.makeText(RegistActivity.this,
							R.string.password_too_short, Toast.LENGTH_LONG)
							.show();
				} else if (password.length() > 12) {
					Toast.makeText(RegistActivity.this,
							R.string.password_too_long, Toast.LENGTH_LONG)
							.show();
				} else if (!AskUtil.checkPassWord(password)) {
					Toast.makeText(RegistActivity.this,
							R.string.password_format_wrong, Toast.LENGTH_LONG)
							.show();
				} else if (!password.equals(passwordAgain)) {
					// Both sides are trimmed, so a trailing space in either field does not cause a
					// mismatch.
					Toast.makeText(RegistActivity.this,
							R.string.again_password_wrong, Toast.LENGTH_LONG)
							.show();
				} else {

					this.register(email, password);
				}
			}
		} else if (v == btnBack) {
			back();
		} else if (v == loginButton) {
			// The login button also only finishes, which returns to whatever screen launched
			// registration.
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Finishes without calling setResult, so the caller sees RESULT_CANCELED.
		finish();
	}

	/**
	 * show progress dialog
	 * 
	 * @param title
	 * @param content
	 * @param okText
	 * @param cancleText
	 * @param cancelable
	 * @param btnCancle
	 * @param btnOk
	 */
	public void showDialog(String title, String content, String okText,
			String cancleText, boolean cancelable,
			DialogInterface.OnCancelListener btnCancle, View.OnClickListener btnOk) {

		// Builds a new dialog on each call and overwrites mDialog. Only title, content and
		// cancelable reach the dialog.
		mDialog = new ProgressDialog(this);
		mDialog.setTitle(title);
		mDialog.setMessage(content);
		mDialog.setCancelable(cancelable);

		mDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics library can time each
		// visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
