package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList extends Base{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns an empty list, not null, when "user_list" is absent. Each entry gets a fresh
	 * UserInfo.
	 */
	public static List<UserInfo> parseUserList(JSONObject jsonObject) throws JSONException{
		List<UserInfo> list = new ArrayList<UserInfo>();
		if(jsonObject.has(USER_LIST)){
			JSONArray userArray = jsonObject.getJSONArray(USER_LIST);
			for(int i=0;i<userArray.length();i++){
				UserInfo m = new UserInfo();
				JSONObject userObject = userArray.getJSONObject(i);
				// The object returned by Members.parse is the one added to the list.
				m=Members.parse(userObject,m);
				list.add(m);
			}
		}
		return list;
	}

	public static final String USER_LIST = "user_list";
}
