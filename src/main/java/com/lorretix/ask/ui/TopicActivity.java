/*
 * Shows a single forum topic in a WebView. The "discuz_id" extra is parsed to an int, and
 * createUrl builds page 1 of the topic from it. The loading layout stays visible until the first
 * page finishes, and then the web view is shown.
 */
package com.lorretix.ask.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lorretix.ask.R;

public class TopicActivity extends BaseActivity {
    private static final String BASE_URL = "http://www.parenting-forum.example/community/topic_mobile.php?id=";
    private int discuzId;
    private WebView mWebView;
    private LinearLayout layoutLoad;
    private boolean poster = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.topic_activity);
	mWebView = (WebView) findViewById(R.id.web_topic);
	findViewById(R.id.btn_back).setOnClickListener(this);
	layoutLoad = (LinearLayout) findViewById(R.id.layout_loading);
	// Without the extra, discuzId stays 0; an extra that is not a number makes parseInt throw
	// NumberFormatException.
	if (this.getIntent().getStringExtra("discuz_id") != null) {
	    discuzId = Integer.parseInt(this.getIntent().getStringExtra(
		    "discuz_id"));
	}
	WebSettings webSettings = mWebView.getSettings();
	// Along with the timestamp that createUrl appends, this makes each load fetch the page again.
	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	webSettings.setSavePassword(false);
	webSettings.setSaveFormData(false);
	webSettings.setJavaScriptEnabled(true);
	webSettings.setSupportZoom(false);
	webSettings.setDefaultTextEncodingName("utf-8");
	mWebView.setWebViewClient(new WebViewClient() {

	    @Override
	    public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		layoutLoad.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	    }
	});
	// poster is false, so the first load leaves out the "&b=1" parameter.
	mWebView.loadUrl(createUrl(discuzId, 1, poster));
    }

    private String createUrl(int id, int page, boolean flag) {
	String url;
	// For id 42, page 1 and flag true, the result is BASE_URL + "42&pg=1&b=1&" followed by the
	// current time in milliseconds.
	url = BASE_URL + String.valueOf(id) + "&pg=" + String.valueOf(page);
	if (flag) {
	    url = url + "&b=1";
	}
	// 附加时间戳，使每次请求的地址不同
	url = url + "&" + System.currentTimeMillis();
	return url;
    }
}
