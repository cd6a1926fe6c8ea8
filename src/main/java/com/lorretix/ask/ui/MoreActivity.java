/*
 * Runs the settings page, which has feedback, about, email and SMS contact entries plus three
 * social-account rows. onCreate sets each account row's status text from whether that account is
 * authorized. Clicking an authorized row asks, through a confirm dialog, whether to unbind it.
 * Clicking an unauthorized row starts the library's OAuth flow, and the label changes only when
 * that flow succeeds. The email and SMS entries build system intents and show a toast if starting
 * them throws.
 */
package com.lorretix.ask.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.OauthCallbackListener;
import com.umeng.api.sns.UMSnsService.SHARE_TO;
import com.umeng.fb.UMFeedbackService;

public class MoreActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout feedBack;
    private RelativeLayout aboutUs;
    private RelativeLayout contactUs;
    private RelativeLayout smsAsk;
    /**
     * Status labels for the three account rows. onCreate, the OAuth callbacks and dialog() keep
     * them in step with each account's authorization state.
     */
    private TextView sinaTxt;
    private TextView renrenTxt;
    private TextView tencentTxt;

    private RelativeLayout sinaLayout;
    private RelativeLayout renrenLayout;
    private RelativeLayout tencentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_more_activity);
        // Each row is bound and given this activity as its click listener; onClick matches clicks
        // against these fields, so they must be set here.
        smsAsk = (RelativeLayout) findViewById(R.id.ui_more_sms_ask_lv);
        smsAsk.setOnClickListener(this);
        feedBack = (RelativeLayout) findViewById(R.id.ui_more_proposal_lv);
        feedBack.setOnClickListener(this);
        contactUs = (RelativeLayout) findViewById(R.id.ui_more_callme_lv);
        contactUs.setOnClickListener(this);
        aboutUs = (RelativeLayout) findViewById(R.id.ui_more_aboutbabytreen_lv);
        aboutUs.setOnClickListener(this);

        sinaLayout = (RelativeLayout) findViewById(R.id.ui_more_sina_lv);
        sinaLayout.setOnClickListener(this);
        renrenLayout = (RelativeLayout) findViewById(R.id.ui_more_renren_lv);
        renrenLayout.setOnClickListener(this);
        tencentLayout = (RelativeLayout) findViewById(R.id.ui_more_ten_lv);
        tencentLayout.setOnClickListener(this);

        sinaTxt = (TextView) findViewById(R.id.sina_status_text);
        renrenTxt = (TextView) findViewById(R.id.renren_status_text);
        tencentTxt = (TextView) findViewById(R.id.tencent_status_text);
        // All three rows use the same pair of bound and unbound strings; only the SHARE_TO target
        // being checked differs.
        if (UMSnsService.isAuthorized(this, SHARE_TO.SINA)) {
            sinaTxt.setText(getResources().getString(R.string.ic_sinaweibo_banded_str));
        } else {
            sinaTxt.setText(getResources().getString(R.string.ic_sinaweibo_nobanded_str));
        }

        if (UMSnsService.isAuthorized(this, SHARE_TO.RENR)) {
            renrenTxt.setText(getResources().getString(R.string.ic_sinaweibo_banded_str));
        } else {
            renrenTxt.setText(getResources().getString(R.string.ic_sinaweibo_nobanded_str));
        }

        if (UMSnsService.isAuthorized(this, SHARE_TO.TENC)) {
            tencentTxt.setText(getResources().getString(R.string.ic_sinaweibo_banded_str));
        } else {
            tencentTxt.setText(getResources().getString(R.string.ic_sinaweibo_nobanded_str));
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view. The clicked view is then matched by identity
        // against the fields bound in onCreate.
        super.onClick(v);
        if (v == feedBack) {
            MobclickAgent.onEvent(getBaseContext(), "更多页面反馈", "设置建议反馈");
            UMFeedbackService.openUmengFeedbackSDK(this);
        } else if (v == aboutUs) {
            MobclickAgent.onEvent(getBaseContext(), "关于");
            AboutActivity.launch(mContext);
        } else if (v == smsAsk) {
            smsAsk();
        } else if (v == contactUs) {
            sendEmailContactUs();
        } else if (v == sinaLayout) {
            // An authorized account goes to the unbind dialog. Otherwise OAuth starts, and only
            // its onComplete callback changes the label.
            if (UMSnsService.isAuthorized(this, SHARE_TO.SINA)) {
                dialog("sina");
            } else {
                UMSnsService.oauthSina(this, new OauthCallbackListener() {

                    @Override
                    public void onError(UMSNSException exception, SHARE_TO share_to) {

                    }

                    @Override
                    public void onComplete(Bundle bundle, SHARE_TO share_to) {
                        sinaTxt.setText(getResources().getString(R.string.ic_sinaweibo_banded_str));
                    }
                });
            }

        } else if (v == renrenLayout) {
            if (UMSnsService.isAuthorized(this, SHARE_TO.RENR)) {
                dialog("renren");
            } else {
                UMSnsService.oauthRenr(this, new OauthCallbackListener() {

                    @Override
                    public void onError(UMSNSException exception, SHARE_TO share_to) {

                    }

                    @Override
                    public void onComplete(Bundle bundle, SHARE_TO share_to) {
                        renrenTxt.setText(getResources().getString(R.string.ic_sinaweibo_banded_str));
                    }
                });
            }

        } else if (v == tencentLayout) {
            if (UMSnsService.isAuthorized(this, SHARE_TO.TENC)) {
                dialog("tencent");
            } else {
                UMSnsService.oauthTenc(this, new OauthCallbackListener() {

                    @Override
                    public void onError(UMSNSException exception, SHARE_TO share_to) {

                    }

                    @Override
                    public void onComplete(Bundle bundle, SHARE_TO share_to) {
                        tencentTxt.setText(getResources().getString(R.string.ic_sinaweibo_banded_str));
                    }
                });
            }

        }

    }

    /**
     * Shows a confirm dialog for unbinding one account. kind must be "sina", "renren" or "tencent"
     * to select a SHARE_TO target; with any other value the positive button only dismisses the
     * dialog.
     */
    private void dialog(final String kind) {
        AlertDialog.Builder exitSystemDialog = new AlertDialog.Builder(this);
        exitSystemDialog.setTitle(R.string.dialog_title);
        exitSystemDialog.setMessage(R.string.dialog_cancel_author);
        exitSystemDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if (kind.equals("sina")) {
                    // Removes the stored authorization and resets the label, so the next click on
                    // this row starts OAuth again.
                    UMSnsService.writeOffAccount(MoreActivity.this, SHARE_TO.SINA);
                    sinaTxt.setText(getResources().getString(R.string.ic_sinaweibo_nobanded_str));
                } else if (kind.equals("renren")) {
                    UMSnsService.writeOffAccount(MoreActivity.this, SHARE_TO.RENR);
                    renrenTxt.setText(getResources().getString(R.string.ic_sinaweibo_nobanded_str));
                } else if (kind.equals("tencent")) {
                    UMSnsService.writeOffAccount(MoreActivity.this, SHARE_TO.TENC);
                    tencentTxt.setText(getResources().getString(R.string.ic_sinaweibo_nobanded_str));
                }
            }
        });
        exitSystemDialog.setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Cancel only closes the dialog; the account stays authorized and its label is
                // unchanged.
                dialog.dismiss();
            }
        });
        exitSystemDialog.create().show();
    }

    /**
     * Opens a chooser for a send intent addressed to the email taken from resources, with empty
     * subject and body. Any exception while starting it is printed and reported with a toast.
     */
    private void sendEmailContactUs() {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            String[] emailReceiver = new String[] { getResources().getString(R.string.lorretix_email) };
            String emailSubject = "";
            String emailBody = "";
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
            startActivity(Intent.createChooser(emailIntent, "发送"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.get_email_failed, Toast.LENGTH_SHORT).show();
        }

    }

    private void smsAsk() {
        try {
            // The URI, MIME type, extra key and address all come from string resources, so the SMS
            // target is changed there rather than in code.
            Uri smsToUri = Uri.parse(getResources().getString(R.string.smsto));
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
            sendIntent.setType(getResources().getString(R.string.sms_dir));
            sendIntent.putExtra(getResources().getString(R.string.address), getResources().getString(R.string.sms_address));
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.get_sms_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
