/*
 * Parses one answer from JSON, including its user fields, timestamp, content and nested follow
 * entries. A key that is missing keeps the field's default, while a value of the wrong type throws
 * JSONException.
 */
package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Answer  extends Base{
	
	private static final long serialVersionUID = -3448363372824897493L;
	public String content = "";// 答案具体内容
	public String userEncId = "";// 用户ID
	public String userName = "";// 用户昵称
	public String avatar = "";// 用户头像
	public long updateTs = 0;// 答案更新时间
	/**
	 * Empty by default; parse replaces it only when follow_list is present.
	 */
	public List<Follow>  list  =  new ArrayList<Follow>();
	public static final String ID = "id";
	public static final String USER_ENC_ID = "user_enc_id";
	public static final String USER_NAME = "user_name";
	public static final String AVATAR = "avatar";
	public static final String UPDATE_TS = "update_ts";
	public static final String  CONTENT = "content";
	public static final String  FOLLOW_LIST = "follow_list";
	public static Answer parseAnswer(JSONObject jsonObject) throws JSONException{
		Answer answer = new Answer();
		List<Follow> follows = new ArrayList<Follow>();
		// The answer id is stored in the inherited _id field.
		if (jsonObject.has(ID)) {
			answer._id = jsonObject.getInt(ID);
		}
		if (jsonObject.has(USER_ENC_ID)) {
			answer.userEncId = jsonObject.getString(USER_ENC_ID);
		}
		if(jsonObject.has(USER_NAME)){
			answer.userName = jsonObject.getString(USER_NAME);
		}
		if(jsonObject.has(AVATAR)){
			answer.avatar = jsonObject.getString(AVATAR);
		}
		if(jsonObject.has(UPDATE_TS)){
			answer.updateTs = jsonObject.getLong(UPDATE_TS);
		}
		if(jsonObject.has(CONTENT)){
			answer.content = jsonObject.getString(CONTENT);
		}
		if(jsonObject.has(FOLLOW_LIST)){
			JSONArray list = jsonObject.getJSONArray(FOLLOW_LIST);
			// Each element must be a JSON object; each is converted by Follow.parseFollow and
			// appended in array order.
			for(int i=0;i<list.length();i++){
				JSONObject object = list.getJSONObject(i);
				Follow bean = Follow.parseFollow(object);
				follows.add(bean);
			}
			answer.list = follows;
		}
		return answer;
	}
	
}
