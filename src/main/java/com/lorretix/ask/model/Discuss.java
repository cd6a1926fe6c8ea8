/*
 * Parses one comment entry. Missing id, create_ts or type stay 0, while missing text fields stay
 * empty strings.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Discuss {
	public int id;// 点评用户ID
	public String nick_name = "";// 点评用户昵称
	public String content = "";// 点评内容
	public long create_ts;// 点评时间戳
	public int type;// 点评类型,0表示答案资源的点评,这时nick_name,content,create_ts有效;1表示问题在请宝宝时候的点评,这时nick_name为空
	private static final String ID = "id";
	private static final String NICK_NAME = "nick_name";
	private static final String CONTENT = "content";
	private static final String CREATE_TS = "create_ts";
	private static final String TYPE = "type";

	/**
	 * The id key is read with getInt, so a non-numeric id string throws JSONException.
	 */
	public static Discuss parse(JSONObject jsonObject) throws JSONException {
		Discuss bean = new Discuss();
		if (jsonObject.has(ID)) {
			bean.id = jsonObject.getInt(ID);
		}

		if (jsonObject.has(NICK_NAME)) {
			bean.nick_name = jsonObject.getString(NICK_NAME);
		}

		if (jsonObject.has(CONTENT)) {
			bean.content = jsonObject.getString(CONTENT);
		}

		if (jsonObject.has(CREATE_TS)) {
			bean.create_ts = jsonObject.getLong(CREATE_TS);
		}
		if (jsonObject.has(TYPE)) {
			bean.type = jsonObject.getInt(TYPE);
		}
		return bean;
	}
}
