/*
 * Lets the user pick one of four statuses by tapping an image. The current pick lives in
 * choiceNumb, and the tapped image is the one drawn with its pressed drawable. The pick is saved
 * to shared preferences under "choiceNumb" only when enter or back is tapped. When fromMine is
 * false the enter button saves the pick and opens the welcome screen. When fromMine is true the
 * back button saves it and, for a logged-in user, sends it to the server on a background thread;
 * the reply comes back through handler, which closes the screen on status 0.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 功能描述：第一个引导页
 * 
 */
public class FirstPageEnterActivity extends BaseActivity {

	private AskApplication mApplication;

	/**
	 * Four option images. Their codes in choiceNumb are: having 0, haved 1, doing 2, other 3.
	 */
	private ImageView doingImage;
	private ImageView havingImage;
	private ImageView havedImage;
	private ImageView otherImage;
	private Button enterButton;
	private Button backButton;

	/**
	 * Current selection code (0 to 3), read back from preferences in onCreate and changed by each
	 * image tap.
	 */
	private int choiceNumb;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_first_enter);
		mApplication = (AskApplication) getApplication();
		
		boolean fromMine = getIntent().getBooleanExtra("fromMine", false);

		doingImage = (ImageView) findViewById(R.id.img_first_enter_doing);
		havingImage = (ImageView) findViewById(R.id.img_first_enter_having);
		havedImage = (ImageView) findViewById(R.id.img_first_enter_haved);

		otherImage = (ImageView) findViewById(R.id.img_first_enter_other);
		enterButton = (Button) findViewById(R.id.btn_first_page_enter);
		
		backButton = (Button) findViewById(R.id.btn_back);

		doingImage.setOnClickListener(this);
		havingImage.setOnClickListener(this);
		havedImage.setOnClickListener(this);
		otherImage.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// The other option is highlighted by default. Only the fromMine branch below redraws the
		// images from the stored choice, so on the first-run path the other image stays
		// highlighted whatever was saved.
		otherImage.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_other_pressed));
		// A stored value of -1 falls back to 3, the other option.
		choiceNumb = SharedPreferencesUtil.getIntValue(mContext, "choiceNumb");
		if (choiceNumb == -1) {
			choiceNumb = 3;
		}
		
		if (fromMine) {
			backButton.setVisibility(View.VISIBLE);
			enterButton.setVisibility(View.GONE);

			// Highlights the image matching the stored code and resets the other three. For
			// example, 1 presses havedImage. A value outside 0 to 3 keeps the default drawn above.
			switch (choiceNumb) {
			case 0:
				doingImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_prebaby_normal));
				havingImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_having_baby_pressed));
				havedImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_haved_baby_normal));
				otherImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_other_normal));
				break;
			case 1:
				doingImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_prebaby_normal));
				havingImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_having_baby_normal));
				havedImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_haved_baby_pressed));
				otherImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_other_normal));
				break;
			case 2:
				doingImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_prebaby_pressed));
				havingImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_having_baby_normal));
				havedImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_haved_baby_normal));
				otherImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_other_normal));
				break;
			case 3:
				doingImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_prebaby_normal));
				havingImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_having_baby_normal));
				havedImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_haved_baby_normal));
				otherImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_other_pressed));
				break;
			default:
				break;
			}
		} else {
			backButton.setVisibility(View.GONE);
			enterButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each image tap records its code and redraws all four images, so exactly one looks pressed.
	 * The having and haved taps also open a follow-up screen on top of this one, which stays in
	 * the back stack.
	 */
	public void onClick(View v) {
		if (v == doingImage) {
			MobclickAgent.onEvent(getBaseContext(), "用户类型", "准备怀孕");
			choiceNumb = 2;
			doingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_prebaby_pressed));
			havingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_having_baby_normal));
			havedImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_haved_baby_normal));
			otherImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_other_normal));
			// The doing and other taps reset both birthday keys. startApp later reads
			// babyBirthdayFormat back when it sends the choice.
			SharedPreferencesUtil.setValue(mContext, "babyBirthday", 0L);
			SharedPreferencesUtil.setValue(mContext, "babyBirthdayFormat", null);
		} else if (v == havingImage) {
			MobclickAgent.onEvent(getBaseContext(), "用户类型", "正在怀孕");
			choiceNumb = 0;
			doingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_prebaby_normal));
			havingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_having_baby_pressed));
			havedImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_haved_baby_normal));
			otherImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_other_normal));

			Intent intent = new Intent();
			intent.setClass(mContext, MainHavingBabyActivity.class);
			startActivity(intent);
		} else if (v == havedImage) {
			MobclickAgent.onEvent(getBaseContext(), "用户类型", "已有宝宝");
			choiceNumb = 1;
			doingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_prebaby_normal));
			havingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_having_baby_normal));
			havedImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_haved_baby_pressed));
			otherImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_other_normal));

			Intent intent = new Intent();
			intent.setClass(mContext, MainHavedBabyActivity.class);
			startActivity(intent);
		} else if (v == otherImage) {
			MobclickAgent.onEvent(getBaseContext(), "用户类型", "其他");
			choiceNumb = 3;
			doingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_prebaby_normal));
			havingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_having_baby_normal));
			havedImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_haved_baby_normal));
			otherImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_other_pressed));
			SharedPreferencesUtil.setValue(mContext, "babyBirthday", 0L);
			SharedPreferencesUtil.setValue(mContext, "babyBirthdayFormat", null);
		} else if (v == enterButton) {
			// First-run path: the pick is persisted before the welcome screen starts and this
			// screen closes.
			SharedPreferencesUtil.setValue(mContext, "choiceNumb", choiceNumb);
			WelcomeActivity.launch(mContext);
			finish();
		} else if (v == backButton) {
			// The pick is saved locally before any server call, so preferences hold it even if the
			// update fails. Without a current user the screen closes at once. The refresh
			// broadcast goes out in both cases without waiting for the server reply.
			SharedPreferencesUtil.setValue(mContext, "choiceNumb", choiceNumb);
			if (mApplication.getCurrentUser() != null) {
				startApp();
			} else {
				finish();
			}
			Intent intent = new Intent();
			intent.setAction("update_time_refresh");
			intent.putExtra("update_time_refresh", true);
			sendBroadcast(intent);
		}
	}

	/**
	 * Shows a progress dialog unless one is already up, so repeated back taps do not stack
	 * dialogs. The server update then runs off the main thread.
	 */
	private void startApp() {
		if (!dialogIsShowing()) {
			showDialog(null, "请稍等！", null, null, false, null, null);
		}

		new Thread() {

			public void run() {
				String choiceString = null;
				// Maps the code to the value sent to the server. For example, choiceNumb 2 sends
				// "prepare". Any code outside 0 to 3 leaves it null.
				if (choiceNumb == 0) {
					choiceString = "preg";
				} else if (choiceNumb == 1) {
					choiceString = "true";
				} else if (choiceNumb == 2) {
					choiceString = "prepare";
				} else if (choiceNumb == 3) {
					choiceString = "false";
				}
				String babyBirthdayFormat = SharedPreferencesUtil
						.getStringValue(mContext, "babyBirthdayFormat");
				GetUserCtr ctr = new GetUserCtr();
				AskResult ret = ctr.updateBabyBirthday(mApplication.getCurrentUser().login_string, choiceString,babyBirthdayFormat);
				Message message = new Message();
				// Only status is used by handler. The data is attached but never read there.
				message.what = ret.status;
				message.obj = ret.data;
				handler.sendMessage(message);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Every status hides the dialog. Status 0 finishes with RESULT_OK; any other status
			// says so and leaves the activity open, so back can send again.
			if (dialogIsShowing()) {
				hideDialog();
			}
			if (msg.what == 0) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(FirstPageEnterActivity.this, R.string.enshrine_failed, Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * 
	 * 功能描述：显示自定义加载对话框
	 */
	protected void showDialog(String title, String content, String okText,
			String cancleText, boolean cancelable,
			DialogInterface.OnCancelListener btnCancle, View.OnClickListener btnOk) {
		// One ProgressDialog is created lazily and reused on every later call. Only title, content
		// and cancelable are applied to it.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * Assumes the dialog exists. The caller checks dialogIsShowing first.
	 */
	protected void hideDialog() {
		dialog.dismiss();
	}

	protected boolean dialogIsShowing() {
		// A dialog never created counts as not showing.
		return dialog == null ? false : dialog.isShowing();
	}

	/**
	 * With forResult true, context must be an Activity for the cast to work. requestCode matters
	 * only on that path.
	 */
	public static void launch(Context context, boolean fromMine, boolean forResult, int requestCode) {
		Intent intent = new Intent(context, FirstPageEnterActivity.class);
		intent.putExtra("fromMine", fromMine);
		
		if (forResult) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
            context.startActivity(intent);
		}
			
	}
	
}
