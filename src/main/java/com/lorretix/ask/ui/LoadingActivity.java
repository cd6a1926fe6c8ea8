/*
 * Shows a splash layout while two tasks run side by side: a location request whose results go to
 * AskUtil.updateWithNewLocation, and a worker thread that waits three seconds, reads the saved
 * choiceNumb preference and posts to a handler. That handler opens the first-entry screen or the
 * welcome screen, then finishes this activity.
 */
package com.lorretix.ask.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorretix.ask.R;
import com.lorretix.ask.location.LocationHelper;
import com.lorretix.ask.util.AskUtil;
import com.lorretix.ask.util.LorretixLog;
import com.lorretix.ask.util.SharedPreferencesUtil;

public class LoadingActivity extends BaseActivity {
	
	private static final String TAG = LoadingActivity.class.getSimpleName();
	/**
	 * Stays -1 unless the saved "choiceNumb" preference holds another value; -1 is the default
	 * passed to the preference read, so it means no status was ever saved.
	 */
	private int choiceNumb = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loading_activity);
		
		// gpsHandler is a field initialised when the activity is constructed, so it is already set
		// when passed in here.
		getLocation();
		
		welcome();
	}
	
	private void welcome(){
		Handler mHandler = new BaseHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Example: with no saved preference the value stays -1 and FirstPageEnterActivity
				// opens; any saved value, such as 0 from loginSuccess, opens WelcomeActivity.
				switch (choiceNumb) {
				case -1: // 首次打开,或者没选过状态
					FirstPageEnterActivity.launch(mContext,false, false, 0);
					break;
				default:
					WelcomeActivity.launch(mContext);
					break;
				}
				
				// 关闭
				LoadingActivity.this.finish();
			}
		};
		
		new Thread() {
			public void run() {
				try {
					// Keeps the splash visible for at least three seconds; an interrupt is only
					// logged, and the code still goes on to read and post.
					Thread.sleep(3000);
				} catch (Exception e) {
					LorretixLog.e(TAG, "welcome run e[" + e + "]");
				}
				
				// Written from the worker thread and then read in handleMessage; the send that
				// follows is what hands the value over.
				choiceNumb = SharedPreferencesUtil.getIntValue(mContext, "choiceNumb", choiceNumb);
				
				// Navigation happens in mHandler's handleMessage, not on this worker thread; the
				// message content is unused.
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	
	/**
     * 获取位置
     */
    private void getLocation() {
        
        LocationHelper location = new LocationHelper(LoadingActivity.this, gpsHandler);
        location.startLocation();
    }
    
    /**
     * 接收定位结果
     */
    private Handler gpsHandler = new BaseHandler() {
        // Only the three connect codes carry a position; any other code is ignored.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
            case LocationHelper.WIFI_CONNECT:
            case LocationHelper.APN_CONNECT:
            case LocationHelper.GPS_CONNECT:
                // 位置更新
                if (bundle != null) {
                    // Bundle.getDouble returns 0.0 for a missing key, so an incomplete bundle
                    // still produces a 0.0 coordinate.
                    double lat = bundle.getDouble("LATITUDE");
                    double lon = bundle.getDouble("LONGITUDE");
                    AskUtil.updateWithNewLocation(LoadingActivity.this, lat, lon, null);
                }
                break;
            
            default:
                break;
            }
        }
    };
}
