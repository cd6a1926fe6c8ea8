package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信. One element of "message_list" in the get_user_message_list reply:
 * id (int, the message id, sent back as message_id), uid (the other party's encoded user id:
 * the sender in the inbox, the receiver in the outbox), nick_name (that party's nickname),
 * content, create_time (unix seconds; AskUtil.timestampToString formats it).
 */
public class Message extends Base {

	private static final long serialVersionUID = 2563093146516431573L;

	public static final String ID = "id";
	public static final String UID = "uid";
	public static final String NICK_NAME = "nick_name";
	public static final String CONTENT = "content";
	public static final String CREATE_TIME = "create_time";

	public String uid = "";// 对方用户ID(加密)
	public String nickName = "";// 对方昵称
	public String content = "";// 私信内容
	public long createTime = 0;// 发送时间戳(秒)

	/**
	 * The JSON "id" goes into the inherited _id. Absent keys keep the field defaults.
	 */
	public static Message parseMessage(JSONObject jsonObject) throws JSONException {
		Message bean = new Message();
		if (jsonObject.has(ID)) {
			bean._id = jsonObject.getInt(ID);
		}
		if (jsonObject.has(UID)) {
			bean.uid = jsonObject.getString(UID);
		}
		if (jsonObject.has(NICK_NAME)) {
			bean.nickName = jsonObject.getString(NICK_NAME);
		}
		if (jsonObject.has(CONTENT)) {
			bean.content = jsonObject.getString(CONTENT);
		}
		if (jsonObject.has(CREATE_TIME)) {
			bean.createTime = jsonObject.getLong(CREATE_TIME);
		}
		return bean;
	}
}
