/*
 * Parses one answer with its vote count, its discuss entries and its answering user's info. A
 * missing key keeps the default: id and voteNum stay null, content stays empty.
 */
package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerInfo extends Base{

	public String id;// 答案ID
	public String content = ""; // 答案内容
	// 回答用户信息
	public UserInfo userInfo = new UserInfo();
	public List<Discuss> discussList = new ArrayList<Discuss>();// 评论列表
	public String voteNum;// 点赞数
	private static final String ID = "id";
	private static final String CONTENT = "content";
	private static final String USER_INFO = "user_info";
	private static final String DISCUSS = "discuss";
	private static final String VOTE_NUM = "vote_num";

	public static AnswerInfo parse(JSONObject jsonObject) throws JSONException {
		AnswerInfo bean = new AnswerInfo();
		if (jsonObject.has(ID)) {
			bean.id = jsonObject.getString(ID);
		}

		if (jsonObject.has(CONTENT)) {
			bean.content = jsonObject.getString(CONTENT);
		}

		if (jsonObject.has(VOTE_NUM)) {
			bean.voteNum = jsonObject.getString(VOTE_NUM);
		}

		// Elements are cast to JSONObject, so a non-object element throws ClassCastException
		// rather than JSONException.
		if (jsonObject.has(DISCUSS)) {
			JSONArray array = jsonObject.getJSONArray(DISCUSS);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.get(i);
				Discuss d = Discuss.parse(item);
				bean.discussList.add(d);
			}
		}
		// The default userInfo is replaced by whatever UserInfo.parse returns for a fresh
		// instance.
		if (jsonObject.has(USER_INFO)) {
			JSONObject userObj = jsonObject.getJSONObject(USER_INFO);
			UserInfo u = new UserInfo();
			bean.userInfo = UserInfo.parse(userObj,u);
		}
		return bean;
	}
}
