/*
 * Static helpers: a relative-time label for a server timestamp in seconds, the package's version
 * code and name, regex checks for email, password and nickname, a connectivity check, and share
 * and store-rating intents. updateWithNewLocation reverse-geocodes a coordinate on a new thread,
 * stores a short place name under the "location" preference, and then signals the caller's Handler
 * with REFRESH_LOCATION.
 */
package com.lorretix.ask.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.lorretix.ask.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 工具类.
 */
public class AskUtil {
	
	/**
	 * Millisecond thresholds that timestampToString tests in ascending order, so each branch only
	 * sees ages below its own bound.
	 */
	private static final long MINUTE_AGO = 60 * 1000;	// 分钟
	
	private static final long HOUR_AGO = 60 * 60 * 1000;// 小时 {60 * 60 * 1000}
	
	private static final long DAY_AGO = 24 * 60 * 60 * 1000;	// 天 {24 * 60 * 60 * 1000}
	
	private static final long FIVE_DAY_AGO = 5* 24 * 60 * 60 * 1000;// 天 {5 * 24 * 60 * 60 * 1000}
	
	/**
	 * Used only by timestampToString, for times five or more days back; formats in the device
	 * default locale and time zone.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	
	/**
	 * @param timestamp 传递过来的服务器时间戳(秒)
	 * @Title: timestampToString
	 * @Description:服务器时间与当前时间差相差显示.
	 */
	public static String timestampToString(long timestamp) {
		
		// 毫秒时间
		long cTime = System.currentTimeMillis();
		// The server sends seconds, so they are scaled to milliseconds before comparing with
		// currentTimeMillis.
		long sTime = timestamp * 1000;	// 服务器时间
		long diffTime = cTime - sTime;	// 时间差
		
		String showTime = "";
		
		// A future timestamp gives a negative difference and lands here. For example, -5000 ms
		// gives -5 seconds, which is not positive, so it shows as one second ago.
		if (diffTime < MINUTE_AGO) {// 在1分钟内
			long second = diffTime % MINUTE_AGO / 1000;	// 秒
			showTime = second > 0 ? second + "秒前" : "1秒前";
		} else if (diffTime < HOUR_AGO) {	// 在60分钟前
			// Example: a difference of 90,000 ms gives 90,000 / 60,000 = 1 minute. The modulo
			// changes nothing here, because the difference is already under an hour.
			long minute = diffTime % HOUR_AGO / MINUTE_AGO;// 分钟
			showTime = minute > 0 ? minute + "分钟前" : "1分钟前";
		} else if (diffTime < DAY_AGO) {	// 在24小时前
			long hour = diffTime % DAY_AGO / HOUR_AGO;	// 小时
			showTime = hour > 0 ? hour + "小时前" : "1小时前";
		} else if (diffTime < FIVE_DAY_AGO) {	// 在5天以内
			// Whole days, truncated: 3.5 days (302,400,000 ms) shows as 3 days.
			long day = diffTime / DAY_AGO;	// 天
			showTime = day > 0 ? day + "天前" : "1天前";
		} else {	// 若是5天之前服务器时间
			showTime = FORMAT.format(new Date(sTime));
		}
		
		return showTime;
	}
	
	/**
	 * 获得版本Code
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		// 0 is returned when the package lookup throws, the same value as a real code of 0.
		int versionCode = 0;
		try {
			//获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			//getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 获得版本name
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String version = "";
		try {
			//获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			//getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			version = packInfo.versionName;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 检查邮箱合法性
	 * @param email
	 * @return
	 */
	public static boolean checkEmail(String email) {
		Pattern pattern = Pattern.compile("^([-!#$%&'*+./0-9=?A-Z^_`a-z{|}])+@([-!#$%&'*+/0-9=?A-Z^_`a-z{|}]+\\.)+[a-zA-Z]{2,6}$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches(); 
	}
	
	/**
	 * 检查密码合法性
	 * @param pw
	 * @return
	 */
	public static boolean checkPassWord(String pw) {
		// Only letters, digits and the two listed symbols pass, and at least one character is
		// needed, so an empty string fails. No length limit is applied.
		Pattern pattern = Pattern.compile("^[0-9a-zA-Z-_]+$");
		Matcher matcher = pattern.matcher(pw);
		return matcher.matches(); 
	}
	
	/**
	 * 检查用户名合法性
	 * @param nickname
	 * @return
	 */
	public static boolean checkNickname(String nickname) {
		// matches() requires the whole nickname to fit the class, so no anchors are needed. The
		// first range covers the common CJK ideographs.
		Pattern pattern = Pattern.compile("[\u4E00-\u9FA50-9a-zA-Z-_]+");
		Matcher matcher = pattern.matcher(nickname);
		return matcher.matches();
	}
	
	/**
	 * 检测网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean hasNetwork(Context context) {
		// A missing service and the lack of an active network both give false.
		ConnectivityManager conMan = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo networkinfo = conMan.getActiveNetworkInfo();
			return networkinfo != null && networkinfo.isAvailable();
		}
		return false;
	}
	
	/**
	 * 分享应用
	 * @param c
	 */
	public static void shareAppInfo(Context c) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		String share_from = c.getResources().getText(R.string.share_app).toString();
		it.putExtra(Intent.EXTRA_TEXT, share_from);
		c.startActivity(Intent.createChooser(it, c.getResources().getString(R.string.share).toString()));
	}
	
	/**
	 * 对当前应用程序进行点评
	 * @param c
	 */
    public static void rankApp(Context c) {
    	Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity start this intent.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse("market://details?id=" + c.getPackageName()));
		c.startActivity(i);
	}
    
    /** 刷新地理位置 */
	public static final int REFRESH_LOCATION = 82129;
	
	/**
	 * Returns at once; the work runs on a new thread. The handler, if not null, gets
	 * REFRESH_LOCATION whether or not a place was stored, so the receiver should re-read the
	 * preference.
	 */
	public static void updateWithNewLocation(final Context c, final double latitude, final double longitude, final Handler handler) {
		
		new Thread() { // 该功能需要进行网络请求，在主线程中进行网络请求，会导致网络异常！
			@Override
			public void run() {

				// 自己根据经纬度请求网络查询地理位置
				String url = "", addressStr = "";
				
				try {
					url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_MAP_AK&location=" + latitude + "," + longitude +"&output=json";
					LorretixLog.i(TAG, "updateWithNewLocation location[" + latitude + "," + longitude + "]");
					
					HttpGet httpget = new HttpGet(url);
					
					DefaultHttpClient httpclient = new DefaultHttpClient();
					// Connecting gives up after 3 s and reading after 5 s. A timeout lands in the
					// catch below.
					httpclient.getParams().setParameter("http.connection.timeout", 3000);
					httpclient.getParams().setParameter("http.socket.timeout", 5000);
					HttpResponse response = httpclient.execute(httpget);
					
					int sCode = response.getStatusLine().getStatusCode();
					LorretixLog.i(TAG, "updateWithNewLocation sCode[" + sCode + "]");
					
					JSONObject jsonObject = null;
					
					if (sCode == HttpStatus.SC_OK) {
						
						jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));
						String status = null;
						
						if (jsonObject.has("status")) {
							status = jsonObject.getString("status");
							
							// Only status "0" counts as success. Any other status, or a reply
							// other than 200, leaves the saved location unchanged.
							if ("0".equals(status)) {
								jsonObject = jsonObject.getJSONObject("result").getJSONObject("addressComponent");
								String province = jsonObject.getString("province");
								String city = jsonObject.getString("city");
								String district = jsonObject.getString("district");
								// When province and city share a name, the district adds detail;
								// otherwise the label is province then city.
								if (province.equals(city)) {
									addressStr = city + " " + district;
								} else {
									addressStr = province + " " + city;
								}
								// 替换
								addressStr = addressStr.replace("省", "");
								// Both characters are removed wherever they occur in the label,
								// not only at its end.
								addressStr = addressStr.replace("市", "");
								LorretixLog.i(TAG, "updateWithNewLocation addressStr[" + addressStr + "]");
								
								if (!TextUtils.isEmpty(addressStr.trim())) {
									SharedPreferencesUtil.setValue(c, "location", addressStr);
								}
							}
						}
					}
					httpclient.getConnectionManager().shutdown();
					
				} catch (Throwable e) {
					LorretixLog.e(TAG, "updateWithNewLocation e[" + e + "]");
				}
				
				// Reached after both success and failure, because the catch does not return.
				if (null != handler) {
					handler.sendEmptyMessage(REFRESH_LOCATION);
				}
			}
		}.start();
	}
	
	/**
	 * Declared last, but as a static field it is set when the class is initialised, before the
	 * thread can use it.
	 */
	private static final String TAG = AskUtil.class.getSimpleName();
}
