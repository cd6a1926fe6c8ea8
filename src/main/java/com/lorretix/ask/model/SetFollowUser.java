/*
 * Parses a follow-user result in which affect_row and action sit inside a nested follow_user
 * object while total_count sits at the top level, all kept as strings.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFollowUser extends Base{
    
    public static final String FOLLOW_USER = "follow_user";
    public static final String AFFECT_ROW = "affect_row";
    public static final String TOTAL_COUNT = "total_count";
    public static final String ACTION = "action";
    
	public String affect_row;
	public String total_count;
	public String action;

	public static SetFollowUser parse(JSONObject obj) throws JSONException {
		SetFollowUser m = new SetFollowUser();
		// Example: {"follow_user":{"action":"add"},"total_count":"5"} gives action add,
		// total_count 5 and affect_row null.
		if(obj.has(FOLLOW_USER)) {
			JSONObject jobj = obj.getJSONObject(FOLLOW_USER);
			if(jobj.has(AFFECT_ROW)) {
				m.affect_row = jobj.getString(AFFECT_ROW);
			}
			if(jobj.has(ACTION)) {
				m.action = jobj.getString(ACTION);
			}
		}
		if(obj.has(TOTAL_COUNT)) {
			m.total_count = obj.getString(TOTAL_COUNT);
		}
		return m;
	}

}
