package com.lorretix.ask.service;

import android.app.Application;

import com.lorretix.ask.model.User;
import com.lorretix.ask.util.LorretixLog;
import com.lorretix.ask.util.SharedPreferencesUtil;

public class AskApplication extends Application {

	private User user;
	@Override
	public void onCreate() {
		LorretixLog.enableLog(false);
		// A non-empty saved login string marks a stored session. Without one, user stays null.
		String login_status = SharedPreferencesUtil.getStringValue(getApplicationContext(), "login_string");
		if (login_status != null && !"".equals(login_status)) {
			user = new User();
			user.email = SharedPreferencesUtil.getStringValue(getApplicationContext(), "email");
			user.login_string = SharedPreferencesUtil.getStringValue(getApplicationContext(), "login_string");
			user.nickname = SharedPreferencesUtil.getStringValue(getApplicationContext(), "nickname");
			// The preference keys differ from the JSON names: "user_encode_id" fills enc_user_id,
			// and "head" fills avatar_url.
			user.enc_user_id = SharedPreferencesUtil.getStringValue(getApplicationContext(), "user_encode_id");
			user.babyBirthday = SharedPreferencesUtil.getStringValue(getApplicationContext(), "babybirthday");
			user.avatar_url = SharedPreferencesUtil.getStringValue(getApplicationContext(), "head");
			user.location = SharedPreferencesUtil.getStringValue(getApplicationContext(), "location");
		}
	}

	/**
	 * Returns null when no session was restored and no user has been set.
	 */
	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	@Override
	public void onLowMemory() {
		System.gc();
	}

}
