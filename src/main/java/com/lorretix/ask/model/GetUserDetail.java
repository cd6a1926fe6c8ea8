/*
 * Builds one UserInfo from the base_info, baby_info and other_info sections. It passes the same
 * instance to Members.parse in that order and always returns a list with exactly one element, even
 * when no section is present.
 */
package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetail extends Base {

	public static final String BASE_INFO = "base_info";
	public static final String BABY_INFO = "baby_info";
	public static final String OTHER_INFO = "other_info";
	public static  List<UserInfo> parseUserDetails(JSONObject jsonObject) throws JSONException{
		List<UserInfo> list = new  ArrayList<UserInfo>();
		UserInfo m = new UserInfo();
		if(jsonObject.has(BASE_INFO)){
			JSONObject obj = jsonObject.getJSONObject(BASE_INFO);
			m = Members.parse(obj, m);
		}
		if(jsonObject.has(BABY_INFO)){
			JSONObject obj = jsonObject.getJSONObject(BABY_INFO);
			m = Members.parse(obj, m);
		}
		if(jsonObject.has(OTHER_INFO)){
			JSONObject obj = jsonObject.getJSONObject(OTHER_INFO);
			m = Members.parse(obj, m);
		}
		list.add(m);
		return list;
	}
}
