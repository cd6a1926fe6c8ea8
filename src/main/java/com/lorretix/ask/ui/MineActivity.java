/*
 * Shows the signed-in user's profile page. It binds the views once, then fetches the user's detail
 * record on a worker thread and hands the result to a main-thread Handler, which fills in names,
 * counts, unread badges and the avatar. A load runs at creation and again whenever the refresh
 * broadcast arrives, so other screens can ask this page to reload. A click on a protected entry
 * opens sign-in with request code 17 when no current user is set, and otherwise opens the matching
 * detail screen. The sign-out branch clears the stored login keys and reuses the same Handler path
 * to redraw the page.
 */
package com.lorretix.ask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AskUtil;
import com.lorretix.ask.util.AsyncImageLoader;
import com.lorretix.ask.util.LorretixLog;
import com.lorretix.ask.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseActivity {
    /**
     * The what value of the only message type the Handler acts on; messages with any other what
     * are ignored.
     */
    private static final int LOAD_COMPLETE   = 0x01;
    /**
     * One loader instance serves the activity's whole life, so avatar fetches from repeated
     * reloads all go through it.
     */
    private AsyncImageLoader asyncImageLoader;
    private GetUserCtr       userController;
    private AskApplication   application;
    private Button           myMessageButton;
    private Button           updateTimeButton;
    private Button           loginButton;
    private Button           smsButton;
    private Button           pfButton;
    private TextView         myQuestionText;
    private TextView         myAnswerText;
    private TextView         myHistoryText;
    private TextView         myAttentionText;
    private Button           moreButton;
    private LinearLayout     myQuestion;
    private LinearLayout     myAnswer;
    private LinearLayout     myHistory;
    private LinearLayout     myAttention;


    /**
     * Any broadcast with the refresh action reloads the profile. It is registered in onCreate and
     * unregistered in onDestroy, so it fires only while the activity exists.
     */
    private BroadcastReceiver refreshBr      = new BroadcastReceiver(){

                                                 @Override
                                                 public void onReceive(Context context, Intent intent) {
                                                     LorretixLog.i("onReceive");
                                                     load();
                                                 }
                                             };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity);
        asyncImageLoader = new AsyncImageLoader();
        application = (AskApplication) getApplication();
        userController = new GetUserCtr();
        // init binds the count labels and the login button that the Handler later writes to, so it
        // runs before the first load posts a result.
        init();
        load();
        // This action must match the one callers pass to sendRefreshBroadCast; a broadcast with
        // any other action does not reach this receiver.
        IntentFilter intentFilter = new IntentFilter("www.lorretix.intent.action.refresh_mine");
        registerReceiver(refreshBr, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the receiver stays registered after
        // the activity is gone.
        unregisterReceiver(refreshBr);
    }

    /**
     * Sends a broadcast with the given action. Only the refresh action registered in onCreate
     * makes a live MineActivity reload.
     */
    public static void sendRefreshBroadCast(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * Fetches the profile off the main thread, then posts one LOAD_COMPLETE message whether the
     * fetch ran or was skipped. The Handler therefore hides the loading view in both cases.
     */
    public void load() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                AskResult ret = null;
                // The network call is skipped when there is no connection or no current user; both
                // cases leave ret null.
                if (AskUtil.hasNetwork(MineActivity.this) && application.getCurrentUser() != null) {
                    ret = userController.getUserDetailInfo(application.getCurrentUser().enc_user_id, application.getCurrentUser().login_string);
                }
                // A null result, from a skipped call or a null return from the controller, becomes
                // status -1. The Handler then does nothing beyond hiding the loading view. The
                // message text set here is not forwarded.
                if (ret == null) {
                    ret = new AskResult();
                    ret.status = -1;
                    ret.message = "无法连接网络";
                }
                Message msg = new Message();
                msg.what = LOAD_COMPLETE;
                // Only the status and the data travel in the message. arg1 holds the status, which
                // the Handler treats as success only when it is 0. obj holds the data, which the
                // Handler casts to a List of UserInfo.
                msg.arg1 = ret.status;
                msg.obj = ret.data;
                handler.sendMessage(msg);
            }
        };
        thread.start();

    }

    /**
     * The field initializer creates this Handler while the activity is constructed on the main
     * thread, so it is bound to the main Looper and handleMessage may touch views. load() and the
     * sign-out branch of onClick both post to it.
     */
    private Handler handler = new Handler() {

                                @SuppressWarnings("unchecked")
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == LOAD_COMPLETE) {
                                        // The loading overlay is hidden for every LOAD_COMPLETE,
                                        // failures included. A status of -1 therefore leaves the
                                        // zero counts that init set on screen.
                                        findViewById(R.id.layout_loading).setVisibility(View.GONE);
                                        if (msg.arg1 == 0) {

                                            // The label follows getCurrentUser() when the message is
                                            // handled, not when it was sent.
                                            if (application.getCurrentUser() != null) {
                                                loginButton.setText("登出");
                                            } else {
                                                loginButton.setText("登录");
                                            }
                                            // Unchecked cast: both senders put a List of UserInfo
                                            // in obj, and only its first element is used.
                                            List<UserInfo> list = (List<UserInfo>) msg.obj;
                                            if (list.size() > 0) {
                                                UserInfo info = list.get(0);
                                                TextView tvName = (TextView) findViewById(R.id.tv_user_name);
                                                TextView tvInfo = (TextView) findViewById(R.id.tv_user_info);
                                                TextView tvLocation = (TextView) findViewById(R.id.tv_location_info);

                                                TextView tvCount = (TextView) findViewById(R.id.tv_count_info);
                                                TextView tvMoney = (TextView) findViewById(R.id.tv_money_info);

                                                TextView tvBabyName = (TextView) findViewById(R.id.tv_mine_baby_name);
                                                TextView tvBabyGender = (TextView) findViewById(R.id.tv_mine_baby_sex);
                                                TextView tvBabyAge = (TextView) findViewById(R.id.tv_mine_baby_age);

                                                TextView tvTxtCount = (TextView) findViewById(R.id.txt_count);

                                                TextView txt_question_unread_count = (TextView) findViewById(R.id.txt_question_unread_count);
                                                TextView txt_answer_unread_count = (TextView) findViewById(R.id.txt_answer_unread_count);

                                                final ImageView userPic = (ImageView) findViewById(R.id.icon_pic);
                                                tvName.setText(info.nick_name);

                                                // The age line is shown only for a non-null,
                                                // non-empty age; otherwise GONE removes it from the
                                                // layout.
                                                if (info.baby.age != null && !info.baby.age.equals("")) {
                                                    tvInfo.setVisibility(View.VISIBLE);
                                                    tvInfo.setText(info.baby.age);
                                                } else {
                                                    tvInfo.setVisibility(View.GONE);
                                                }
                                                tvLocation.setText(info.location);
                                                // The location is saved to preferences only when
                                                // none is stored yet, so the first value fetched
                                                // stays until the key is cleared. Later loads still
                                                // update the text on screen.
                                                String location = SharedPreferencesUtil.getStringValue(mContext, "location");
                                                if(TextUtils.isEmpty(location)){
                                                	SharedPreferencesUtil.setValue(mContext, "location", info.location);
                                                }
                                                tvCount.setText(info.medal_count);
                                                tvMoney.setText(info.gold_count);
                                                tvBabyName.setText(info.baby.name);
                                                // The raw gender is written first and then replaced
                                                // for the two known values, so any other value,
                                                // including null, is shown as received.
                                                tvBabyGender.setText(info.baby.gender);

                                                if ("boy".equals(info.baby.gender)) {
                                                    tvBabyGender.setText("男");
                                                } else if ("girl".equals(info.baby.gender)) {
                                                    tvBabyGender.setText("女");
                                                }
                                                tvBabyAge.setText(info.baby.age);

                                                // Each missing count falls back to "0", so all four
                                                // labels get a value to format. For example, a null
                                                // answer_count makes the answer label show 0.
                                                String followCount;
                                                if (info.other.follow_count != null) {
                                                    followCount = info.other.follow_count;
                                                } else {
                                                    followCount = "0";
                                                }

                                                String questionCount;
                                                if (info.other.question_count != null) {
                                                    questionCount = info.other.question_count;
                                                } else {
                                                    questionCount = "0";
                                                }

                                                String answerCount;
                                                if (info.other.answer_count != null) {
                                                    answerCount = info.other.answer_count;
                                                } else {
                                                    answerCount = "0";
                                                }

                                                String favoriteCount;
                                                if (info.other.favorite_count != null) {
                                                    favoriteCount = info.other.favorite_count;
                                                } else {
                                                    favoriteCount = "0";
                                                }

                                                // These replace the zero placeholders set in init
                                                // with the fetched counts, using the same four
                                                // format resources.
                                                myAttentionText.setText(String.format(getResources().getString(R.string.mine_attention), followCount));
                                                myQuestionText.setText(String.format(getResources().getString(R.string.mine_question), questionCount));
                                                myAnswerText.setText(String.format(getResources().getString(R.string.mine_answer), answerCount));
                                                myHistoryText.setText(String.format(getResources().getString(R.string.mine_history), favoriteCount));

                                                if (info.profile_img != null && !info.profile_img.equals("")) {
                                                    // loadDrawable can hand back a drawable at once,
                                                    // which is set just below. The callback sets the
                                                    // image when it arrives later and skips a null
                                                    // result, so a failed fetch leaves the image that
                                                    // was already shown.
                                                    Drawable cacheDrawable = asyncImageLoader.loadDrawable(info.profile_img, MineActivity.this, true, new AsyncImageLoader.ImageCallback() {

                                                        @Override
                                                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                                            if (imageDrawable != null) {
                                                                userPic.setImageDrawable(imageDrawable);
                                                            }
                                                        }
                                                    });
                                                    if (cacheDrawable != null) {
                                                        userPic.setImageDrawable(cacheDrawable);
                                                    }
                                                } else {
                                                    // With no image URL the default user icon replaces
                                                    // any earlier avatar, which is what clears the
                                                    // picture when the page is redrawn after sign-out.
                                                    userPic.setImageDrawable(getResources().getDrawable(R.drawable.user_icon));
                                                }                                               

                                                // Each badge is shown only when its count is
                                                // non-null and parses to an integer above zero. For
                                                // example, "3" shows the message badge, while "0" or
                                                // null hides it.
                                                if (info.other.site_msg_unread_count != null && Integer.parseInt(info.other.site_msg_unread_count) > 0) {
                                                	findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
                                                } else {
                                                    findViewById(R.id.layout_msg).setVisibility(View.GONE);
                                                }

                                                // The question and answer badges also display the
                                                // count text itself; the message badge only toggles
                                                // its visibility.
                                                if (info.other.question_unread_count != null && Integer.parseInt(info.other.question_unread_count) > 0) {
                                                    findViewById(R.id.layout_question_unread).setVisibility(View.VISIBLE);
                                                    txt_question_unread_count.setText(info.other.question_unread_count);
                                                } else {
                                                    findViewById(R.id.layout_question_unread).setVisibility(View.GONE);
                                                }

                                                if (info.other.ask_again_unread_count != null && Integer.parseInt(info.other.ask_again_unread_count) > 0) {
                                                    findViewById(R.id.layout_answer_unread).setVisibility(View.VISIBLE);
                                                    txt_answer_unread_count.setText(info.other.ask_again_unread_count);
                                                } else {
                                                    findViewById(R.id.layout_answer_unread).setVisibility(View.GONE);
                                                }
                                            } else {
                                                // Reached when the fetch returned status 0 but an
                                                // empty list.
                                                Toast.makeText(mContext, "加载个人信息失败，请重新登录！", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            };

    /**
     * Binds the clickable views and count labels, and fills each label with its format resource
     * applied to 0. Every bound view then routes its clicks to onClick on this activity.
     */
    public void init() {
        myMessageButton = (Button) findViewById(R.id.btn_message);
        updateTimeButton = (Button) findViewById(R.id.btn_update_time);
        loginButton = (Button) findViewById(R.id.btn_login);
        smsButton = (Button) findViewById(R.id.btn_share_ask);
        pfButton = (Button) findViewById(R.id.btn_mark);
        myAttention = (LinearLayout) findViewById(R.id.layout_attention);
        myQuestion = (LinearLayout) findViewById(R.id.layout_question);
        myAnswer = (LinearLayout) findViewById(R.id.layout_answer);
        myHistory = (LinearLayout) findViewById(R.id.layout_history);
        myAttentionText = (TextView) findViewById(R.id.txt_attention);
        myQuestionText = (TextView) findViewById(R.id.txt_question);
        myAnswerText = (TextView) findViewById(R.id.txt_answer);
        myHistoryText = (TextView) findViewById(R.id.txt_history);
        myAttentionText.setText(String.format(getResources().getString(R.string.mine_attention), 0));
        myQuestionText.setText(String.format(getResources().getString(R.string.mine_question), 0));
        myAnswerText.setText(String.format(getResources().getString(R.string.mine_answer), 0));
        myHistoryText.setText(String.format(getResources().getString(R.string.mine_history), 0));
        moreButton = (Button) findViewById(R.id.btn_more);

        myMessageButton.setOnClickListener(this);
        updateTimeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        pfButton.setOnClickListener(this);
        myAttention.setOnClickListener(this);
        myQuestion.setOnClickListener(this);
        myAnswer.setOnClickListener(this);
        myHistory.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * BaseActivity's handler runs first for every view. The clicked view is then matched by
     * identity against the fields bound in init.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == myMessageButton) {
            MobclickAgent.onEvent(getBaseContext(), "我的页面", "我的消息");
            if (application.getCurrentUser() == null) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivityForResult(intent, 17);
            } else {
                // The badge is hidden locally before the screen opens; it reappears only if a
                // later load reports unread items.
                findViewById(R.id.layout_msg).setVisibility(View.GONE);
                MyInfomationActivity.launch(mContext);
            }
        } else if (v == loginButton) {
            MobclickAgent.onEvent(mContext, "我的页面", "登陆");
            // With a user signed in this branch signs out; with none it opens the sign-in screen
            // without a request code.
            if (application.getCurrentUser() != null) {
                // Clears the in-memory user and the stored login, identity, nickname, avatar and
                // birthday keys, then sets choiceNumb to 3 and babyBirthday to 0.
                application.setUser(null);
                SharedPreferencesUtil.setValue(mContext, "login_string", null);
                SharedPreferencesUtil.setValue(mContext, "user_encode_id", null);
                SharedPreferencesUtil.setValue(mContext, "nickname", null);
                SharedPreferencesUtil.setValue(mContext, "head", null);
                SharedPreferencesUtil.setValue(mContext, "babyBirthdayFormat", null);
                SharedPreferencesUtil.setValue(mContext, "choiceNumb", 3);
                SharedPreferencesUtil.setValue(mContext, "babyBirthday", 0L);
                // Posts a synthetic success carrying one blank UserInfo instead of calling load().
                // Since getCurrentUser() is now null, the Handler switches the button label and
                // redraws the profile from the blank record.
                Message msg = new Message();
                msg.what = LOAD_COMPLETE;
                List<UserInfo> list = new ArrayList<UserInfo>();
                list.add(new UserInfo());
                msg.obj = list;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            } else {
                LoginActivity.launch(mContext);
            }
        } else if (v == smsButton) {
            MobclickAgent.onEvent(mContext, "分享");
            AskUtil.shareAppInfo(mContext);

        } else if (v == myAttention) {
            MobclickAgent.onEvent(mContext, "我的页面", "关注");
            if (application.getCurrentUser() == null) {
            	// This entry and the history entry use LoginActivity.launchForResult with code 17.
            	// The message, question and answer entries build the intent here instead; both
            	// paths ask for sign-in with the same code.
            	LoginActivity.launchForResult(mContext, 17);
            } else {
            	MyAttentionActivity.launch(mContext, application.getCurrentUser().enc_user_id, "我",true);
            }
        } else if (v == myQuestion) {
            MobclickAgent.onEvent(mContext, "我的页面", "我的问题");
            if (application.getCurrentUser() == null) {
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                startActivityForResult(intent, 17);
            } else {
            	findViewById(R.id.layout_question_unread).setVisibility(View.GONE);
            	// The question and answer entries open the same activity; only the "question" or
            	// "answer" mode string differs, and "history" is used below.
            	MyAskAndAnswerAndHistoryActivity.launch(mContext, "question", application.getCurrentUser().enc_user_id, "我");
            }
        } else if (v == myAnswer) {
            MobclickAgent.onEvent(getBaseContext(), "我的页面", "我的回答");
            if (application.getCurrentUser() == null) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivityForResult(intent, 17);
            } else {
            	findViewById(R.id.layout_answer_unread).setVisibility(View.GONE);
            	MyAskAndAnswerAndHistoryActivity.launch(mContext, "answer", application.getCurrentUser().enc_user_id, "我");
            }
        } else if (v == myHistory) {
            MobclickAgent.onEvent(mContext, "我的页面", "我的收藏");
            if (application.getCurrentUser() == null) {
                LoginActivity.launchForResult(mContext, 17);
            } else {
            	MyAskAndAnswerAndHistoryActivity.launch(mContext, "history", application.getCurrentUser().enc_user_id, "我");
            }
        } else if (v == moreButton) {
            Intent intent = new Intent();
            intent.setClass(this, MoreActivity.class);
            startActivity(intent);
        } else if (v == pfButton) {
            Intent intent = new Intent();
            intent.setClass(this, MoreAppActivity.class);
            startActivity(intent);
        } else if (v == updateTimeButton) {
        	MobclickAgent.onEvent(mContext, "我的页面","更改时期");
        	// Opens FirstPageEnterActivity with request code 17 whether or not a user is signed
        	// in.
        	FirstPageEnterActivity.launch(mContext, true,true, 17);
        }
    }
}
