/*
 * Turns a member search response into a list of UserInfo objects, one per element of its members
 * array, each filled through UserInfo.parse on a new instance.
 */
package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMember extends Base{
    public static final String MEMBERS = "members";
    public static final String TOTAL_COUNT = "total_count";
    
	public int totolCount = 0;
	
	static public List<UserInfo> parseMembers(JSONObject obj) throws JSONException {
		List<UserInfo> list = new ArrayList<UserInfo>();
		// Without a members key the result is an empty list, never null.
		if(obj.has(MEMBERS)) {
			JSONArray jArray = obj.getJSONArray(MEMBERS);
			for(int i=0; i<jArray.length(); i++) {
				UserInfo m = new UserInfo();
				JSONObject jObj = jArray.getJSONObject(i);
				m = UserInfo.parse(jObj, m);
				list.add(m);
			}
		}
		return list;
	}
	
}
