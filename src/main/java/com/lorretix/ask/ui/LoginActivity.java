/*
 * Signs the user in with a form-checked email and password, or through one of three social
 * accounts authorised with UMSnsService. Each path calls GetUserCtr on a background thread and
 * posts the AskResult to handler; for social logins arg1 carries the source tag. On success,
 * loginSuccess copies user fields into SharedPreferences, maps babyStatus to choiceNumb, stores
 * the user on AskApplication, broadcasts a refresh to MineActivity and finishes with RESULT_OK.
 * The last email entered is cached in the private "userinfo" preferences and filled in on create.
 */
package com.lorretix.ask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.model.Source;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AskUtil;
import com.lorretix.ask.util.LorretixLog;
import com.lorretix.ask.util.ExceptionUtil;
import com.lorretix.ask.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText txtEmail;
	private EditText txtPassword;

	private Button sinaButton;
	private Button renrenButton;
	private Button tencentButton;

	private Button btnLogin;
	private Button btnForgetPwd;
	private Button btnRegister;
	private ProgressDialog mDialog;
	private SharedPreferences preferences;
	private String cacheEmail;

	/**
	 * Shared by every email login; the social bind paths create their own GetUserCtr each time.
	 */
	GetUserCtr userController = new GetUserCtr();
	/**
	 * Passed as the password argument to every userBindThirdAccount call, whichever social source
	 * is used.
	 */
	private static final String PWD = "THIRD_PARTY_PASSWORD_PLACEHOLDER"; // 密码
	private AskApplication askApplication;

	/**
	 * Put into Message.arg1 by the social login paths so judgeNickName knows which UMSnsService
	 * source to ask; email login leaves arg1 at 0, which matches none of them.
	 */
	private static final int TENC = 111, SINA = 222, RENREN = 333;

	/**
	 * Gets every login result from worker threads and callbacks; branches on AskResult.status, not
	 * on msg.what, since social logins always set what to 1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Closes the progress dialog opened by showDialog before any outcome is shown; social
			// logins that first go through OAuth never open one.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			AskResult ret = (AskResult) msg.obj;

			switch (ret.status) {
			case 0:// 登陆成功
				MobclickAgent.onEvent(mContext, "登陆页面", "登陆成功");
				Toast.makeText(LoginActivity.this, R.string.login_sucess, Toast.LENGTH_LONG).show();
				
				User user = (User) ret.data;
				// Replaces the password in the returned user with the current text of the password
				// field; for social logins this is whatever the field holds.
				user.password = txtPassword.getText().toString();// 用户输入的密码
				// Must run before loginSuccess, which saves user.nickname to preferences.
				judgeNickName(user, msg.arg1);
				loginSuccess(user);

				break;

			case -1:
				MobclickAgent.onEvent(getBaseContext(), "登陆页面", "登陆失败");
				Toast.makeText(LoginActivity.this, R.string.system_wrong, Toast.LENGTH_LONG).show();
				break;
			case -2:
				MobclickAgent.onEvent(getBaseContext(), "登陆页面", "登陆失败");
				Toast.makeText(LoginActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
				break;
			default:
				MobclickAgent.onEvent(getBaseContext(), "登陆页面", "登陆失败");
				Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
				// For unknown status codes the server message is shown after the generic failure
				// toast.
				Toast.makeText(LoginActivity.this, ret.message, Toast.LENGTH_LONG).show();
				break;
			}
		};
		
		// Replaces the nickname with the one UMSnsService holds for the tagged source; a
		// UMSNSException goes to ExceptionUtil and leaves the nickname as returned by the server.
		private void judgeNickName(User u, int i){
			try {
				switch (i) {
				case TENC:
					u.nickname = UMSnsService.getUserNickname(LoginActivity.this, UMSnsService.SHARE_TO.TENC);
					break;
				case SINA:
					u.nickname = UMSnsService.getUserNickname(LoginActivity.this, UMSnsService.SHARE_TO.SINA);
					break;
				case RENREN:
					u.nickname = UMSnsService.getUserNickname(LoginActivity.this, UMSnsService.SHARE_TO.RENR);
					break;

				default:
					break;
				}
				LorretixLog.i("judgeNickName", u.nickname);
			} catch (UMSNSException e) {
				ExceptionUtil.catchException(e.toString(), LoginActivity.this);
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		askApplication = (AskApplication) getApplication();
		btnLogin = (Button) this.findViewById(R.id.btn_login);
		btnRegister = (Button) this.findViewById(R.id.btn_register);
		btnForgetPwd = (Button) this.findViewById(R.id.btn_forget_password);

		sinaButton = (Button) this.findViewById(R.id.btn_third_left);
		renrenButton = (Button) this.findViewById(R.id.btn_third_center);
		tencentButton = (Button) this.findViewById(R.id.btn_third_right);

		sinaButton.setOnClickListener(this);
		renrenButton.setOnClickListener(this);
		tencentButton.setOnClickListener(this);

		btnLogin.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		txtEmail = (EditText) this.findViewById(R.id.txt_email);
		txtPassword = (EditText) this.findViewById(R.id.txt_password);
		
		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Puts the cursor at the end of the existing password text whenever focus changes.
				Editable etext = txtPassword.getText();   
				Selection.setSelection(etext, etext.length());  
			}
		});
		

		// Private "userinfo" store that keeps only the last email; an empty string is the default
		// when none was saved.
		this.preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		this.cacheEmail = preferences.getString("cacheEmail", "");
		this.txtEmail.setText(getCacheEmail()); // 默认填入上次登陆的email
	}

	private String getCacheEmail() {
		return this.cacheEmail;
	}

	/**
	 * commit writes to disk synchronously, so the email is saved before login starts its thread.
	 */
	public void setCacheEmail(String _cacheEmail) {
		this.cacheEmail = _cacheEmail;
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("cacheEmail", _cacheEmail);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == btnLogin) {
			MobclickAgent.onEvent(getBaseContext(), "登陆页面"); // 统计登陆
			// Both fields are trimmed, so surrounding spaces never count toward the password
			// length limits below.
			String email = txtEmail.getText().toString().trim();
			String password = txtPassword.getText().toString().trim();
			txtPassword.clearFocus();
			if (email.equals("")) {
				Toast.makeText(LoginActivity.this, R.string.email_can_not_null, Toast.LENGTH_LONG).show();
			} else {
				// Checks run in order and stop at the first failure: email format, empty password,
				// length under 6, length over 32, then password format; only a password of 6 to 32
				// characters that passes AskUtil.checkPassWord reaches login.
				hideSoftKeyboard(v);
				if (!AskUtil.checkEmail(email)) {
					Toast.makeText(LoginActivity.this, R.string.email_format_wrong, Toast.LENGTH_LONG).show();
				} else if (password.equals("")) {
					Toast.makeText(LoginActivity.this, R.string.password_can_not_null, Toast.LENGTH_LONG).show();
				} else if (password.length() < 6) {
					Toast.makeText(LoginActivity.this, R.string.password_too_short, Toast.LENGTH_LONG).show();
				} else if (password.length() > 32) {
					Toast.makeText(LoginActivity.this, R.string.password_too_long, Toast.LENGTH_LONG).show();
				} else if (!AskUtil.checkPassWord(password)) {
					Toast.makeText(LoginActivity.this, R.string.password_format_wrong, Toast.LENGTH_LONG).show();
				} else {
					login(email, password);
				}
			}

		} else if (v == btnRegister) {
			MobclickAgent.onEvent(getBaseContext(), "注册页面"); // 统计注册
			txtPassword.clearFocus();
			Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
			// Request code 10 is the one onActivityResult handles to log in with the new account.
			startActivityForResult(intent, 10);

		} else if (v == btnForgetPwd) {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://www.parenting.example/reg/forgotpwd.php");
			intent.setData(content_url);
			startActivity(intent);

		} else if (v == sinaButton) {
			MobclickAgent.onEvent(getBaseContext(), "授权", "新浪授权"); // 统计授权
			// If not yet authorised, the OAuth flow runs first and the bind call is made inside
			// its onComplete callback; otherwise the stored auth info is used at once on a new
			// thread.
			if(!UMSnsService.isAuthorized(this, UMSnsService.SHARE_TO.SINA)){
				UMSnsService.oauthSina(this, new UMSnsService.OauthCallbackListener() {
					
					@Override
					public void onError(UMSNSException e, UMSnsService.SHARE_TO platform) {
					}
					
					@Override
					public void onComplete(Bundle bundle, UMSnsService.SHARE_TO platform) {
						// The bind result is posted to handler, so the success or failure handling
						// is the same as for the authorised branch.
						String uid = bundle.getString("uid");
						String pwd = PWD;

						GetUserCtr userCtr = new GetUserCtr();
						AskResult result = userCtr.userBindThirdAccount(uid, Source.SINA, pwd, null);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						msg.arg1 = SINA; // 区分授权来源
						handler.sendMessage(msg);

					}
				});
			}else{
				
				showDialog(null, "登录中，请稍后...", null, null, true,  null, null);
				// The stored auth info is read on the UI thread and captured as a final value for
				// the worker thread.
				final String uid = UMSnsService.getUserAuthinfo(this, UMSnsService.SHARE_TO.SINA);
				final String pwd = PWD;

				new Thread() {
					public void run() {
						GetUserCtr userCtr = new GetUserCtr();
						AskResult result = userCtr.userBindThirdAccount(uid, Source.SINA, pwd, null);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						msg.arg1 = SINA; // 区分授权来源
						handler.sendMessage(msg);
					}
				}.start();
			}

		} else if (v == renrenButton) {
			MobclickAgent.onEvent(getBaseContext(), "授权", "人人授权"); // 统计授权
			// Same two-branch flow as the SINA button, with the RENR platform, Source.RENREN and
			// tag RENREN.
			if(!UMSnsService.isAuthorized(this, UMSnsService.SHARE_TO.RENR)){
				UMSnsService.oauthRenr(this, new UMSnsService.OauthCallbackListener() {
					
					@Override
					public void onError(UMSNSException e, UMSnsService.SHARE_TO platform) {
						
					}
					
					@Override
					public void onComplete(Bundle bundle, UMSnsService.SHARE_TO platform) {
						String uid = bundle.getString("uid");
						String pwd = PWD;

						GetUserCtr userCtr = new GetUserCtr();
						AskResult result = userCtr.userBindThirdAccount(uid, Source.RENREN, pwd, null);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						msg.arg1 = RENREN; // 区分授权来源
						handler.sendMessage(msg);

					}
				});
			}else{
				
				showDialog(null, "登录中，请稍后...", null, null, true,  null, null);
				final String uid = UMSnsService.getUserAuthinfo(this, UMSnsService.SHARE_TO.RENR);
				final String pwd = PWD;
				
				new Thread() {
					public void run() {
						GetUserCtr userCtr = new GetUserCtr();
						AskResult result = userCtr.userBindThirdAccount(uid, Source.RENREN, pwd, null);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						msg.arg1 = RENREN; // 区分授权来源
						handler.sendMessage(msg);	
					}
				}.start();
			}

		} else if (v == tencentButton) {
			MobclickAgent.onEvent(getBaseContext(), "授权", "腾讯授权"); // 统计授权
			// Same two-branch flow again, with the TENC platform, Source.TX and tag TENC.
			if(!UMSnsService.isAuthorized(this, UMSnsService.SHARE_TO.TENC)){
				
				UMSnsService.oauthTenc(this, new UMSnsService.OauthCallbackListener() {
					
					@Override
					public void onError(UMSNSException e, UMSnsService.SHARE_TO platform) {
						
					}
					
					@Override
					public void onComplete(Bundle bundle, UMSnsService.SHARE_TO platform) {
						String uid = bundle.getString("uid");
						String pwd = PWD;
						
						GetUserCtr userCtr = new GetUserCtr();
						AskResult result = userCtr.userBindThirdAccount(uid, Source.TX, pwd, null);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						msg.arg1 = TENC; // 区分授权来源
						handler.sendMessage(msg);
						
					}
				});
			}else{
				
				showDialog(null, "登录中，请稍后...", null, null, true,  null, null);
				
				final String uid = UMSnsService.getUserAuthinfo(this, UMSnsService.SHARE_TO.TENC);
				final String pwd = PWD;
				
				new Thread() {
					public void run() {
						GetUserCtr userCtr = new GetUserCtr();
						AskResult result = userCtr.userBindThirdAccount(uid, Source.TX, pwd, null);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						msg.arg1 = TENC; // 区分授权来源
						handler.sendMessage(msg);	
					}
				}.start();
			}

		}
	}

	/**
	 * 登陆成功后做以下处理
	 *
	 */
	private void loginSuccess(User user) {
		MobclickAgent.onEvent(getBaseContext(), "授权", "授权成功"); // 统计授权
		SharedPreferencesUtil.setValue(mContext, "login_string", user.login_string); // login_string
		SharedPreferencesUtil.setValue(mContext, "user_encode_id", user.enc_user_id); // enc_user_id
		SharedPreferencesUtil.setValue(mContext, "nickname", user.nickname); // 昵称
		SharedPreferencesUtil.setValue(mContext, "head", user.avatar_url); // 头像
		SharedPreferencesUtil.setValue(mContext, "babyBirthdayFormat", user.babyBirthday); // 宝宝出生日期
		
		/*设置登陆后所在地*/
		SharedPreferencesUtil.setValue(mContext, "location", user.location_name); //所在地
		
		// Maps babyStatus to the choiceNumb that LoadingActivity reads: "true" gives 1, "preg"
		// gives 0, "prepare" gives 2, anything else including "false" stays 3.
		int choice = 3; // babyStatus 对应: "true"->1, "preg"->0, "prepare"->2, 其他->3
		if (user.babyStatus.equals("true")) {
			choice = 1;
		} else if (user.babyStatus.equals("preg")) {
			choice = 0;
		} else if (user.babyStatus.equals("prepare")) {
			choice = 2;
		} else if (user.babyStatus.equals("false")) {
			choice = 3;
		}
		SharedPreferencesUtil.setValue(mContext, "choiceNumb", choice); //选择状态
		// An empty or null birthday leaves the numeric "babyBirthday" preference unchanged, while
		// the formatted string above is still written.
		if (user.babyBirthday != null && !(user.babyBirthday.equals(""))) { //不为空才转化
			SimpleDateFormat end = new SimpleDateFormat("yyyy-MM-dd");

			Date date;
			try {
				date = end.parse(user.babyBirthday);
				// Keeps the first 10 digits of the millisecond timestamp; for a 13-digit value
				// such as 1234567890123 this gives 1234567890, the whole seconds.
				long endDate = Long.parseLong(String.valueOf(date.getTime()).substring(0, 10));
				SharedPreferencesUtil.setValue(mContext, "babyBirthday", endDate); // 宝宝生日				
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		// Stored on the application object for other screens to read; this happens after all the
		// preference writes.
		askApplication.setUser(user);
		Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
		MineActivity.sendRefreshBroadCast(mContext, "www.lorretix.intent.action.refresh_mine");
		
		// Callers that started this with launchForResult get RESULT_OK; finish then closes the
		// login screen.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Caches the email before the request, so it is kept even if the login then fails.
	 */
	private void login(final String _email, final String _password) {

		this.setCacheEmail(_email);
		showDialog(null, "登录中，请稍后...", null, null, true,  null, null);

		new Thread() {
			public void run() {
				Message message = new Message();

				User u = new User();
				u.email = _email;
				u.password = _password;

				AskResult askResult = userController.login(u);

				// Status goes into message.what as well as obj, though handler reads only
				// ret.status; arg1 stays 0, so no social nickname lookup happens.
				message.what = askResult.status;
				message.obj = askResult;

				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Only the registration request (code 10) is handled; it logs in at once with the email
		// and password the registration screen returned.
		case (10):
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras();
				String email = b.getString("email");
				String password = b.getString("password");

				// login starts its thread before the fields are filled in.
				login(email, password); // 直接登陆

				txtEmail.setText(email); // 显示在输入框
				txtPassword.setText(password);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Moves the cursor to the field that most likely needs typing: the start of the password
		// if an email is filled in but no password, the end of the email if both are filled in,
		// otherwise the start of the email.
		if (txtEmail.getText().toString().length() > 0) {
			if (txtPassword.getText().toString().equals("")) {
				txtPassword.setSelection(0);
			} else {
				txtPassword.clearFocus();
				txtEmail.setSelection(txtEmail.getText().toString().length());
			}

		} else {
			txtEmail.setSelection(0);
		}
	}

	/**
	 * Only title, mess and cancle are applied; the button and listener arguments are accepted but
	 * not used. Each call replaces mDialog, which handler dismisses.
	 */
	public void showDialog(String title, String mess, String pBtn, String nBtn, boolean cancle,
			DialogInterface.OnCancelListener cancleListener, android.view.View.OnClickListener btnOkListener) {
		mDialog = new ProgressDialog(LoginActivity.this);
		mDialog.setTitle(title);
		mDialog.setMessage(mess);
		mDialog.setCancelable(cancle);
		mDialog.show();

	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The context must be an Activity, because the cast is needed to call startActivityForResult.
	 */
	public static void launchForResult(Context context,int requestCode) {
		Intent intent = new Intent(context, LoginActivity.class);
		((Activity) context).startActivityForResult(intent,requestCode);
	}
}
