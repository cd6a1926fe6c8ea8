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
			JSONArray musiList = jsonObject.getJSONArray(USER_LIST);
			for(int i=0;i<musiList.length();i++){
				UserInfo m = new UserInfo();
				JSONObject jMusi = musiList.getJSONObject(i);
				// The object returned by Members.parse is the one added to the list.
				m=Members.parse(jMusi,m);
				list.add(m);
			}
		}
		return list;
	}

	public static final String USER_LIST = "user_list";
}
