/*
 * Parses a list of users from the ask_you_user_list array, passing each element through
 * Members.parse with a fresh UserInfo. parse is an instance method, but it ignores this object's
 * fields and returns a new bean.
 */
package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskYouUserList extends Base {
	private static final String ASK_YOU_USER_LIST = "ask_you_user_list";
	public List<UserInfo> list = new ArrayList<UserInfo>();
	public String total_count = "";

	private static final String USER_ID = "user_id";
	private static final String NICK_NAME = "nick_name";
	private static final String PROFILE_IMG = "profile_img";
	private static final String TOTAL_COUNT = "total_count";
	private static final String LOCATION = "location";

	private static final String AGE = "age";
	private static final String HASBABY = "hasbaby";
	private static final String BIRTHDAY = "birthday";
	private static final String MEDAL_COUNT = "medal_count";

	public AskYouUserList parse(JSONObject jsonObject) throws JSONException {
		AskYouUserList bean = new AskYouUserList();
		List<UserInfo> list1 = new ArrayList<UserInfo>();
		if (jsonObject.has(ASK_YOU_USER_LIST)) {
			JSONArray array = jsonObject.getJSONArray(ASK_YOU_USER_LIST);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				UserInfo u = new UserInfo();
				u = Members.parse(object,u);
				list1.add(u);
			}
			bean.list = list1;
			// Nested inside the list check, so total_count is read only when ask_you_user_list is
			// present.
			if (jsonObject.has(TOTAL_COUNT)) {
				bean.total_count = jsonObject.getString(TOTAL_COUNT);
			}
		}
		return bean;
	}
}
