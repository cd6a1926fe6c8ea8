/*
 * Maps one follow-up reply JSON object onto a Follow bean. parseFollow checks each key with has
 * before reading it, so keys the server omits leave the defaults in place. The keys are public
 * constants so other code can refer to the same names. Ints, the long timestamp and strings are
 * read with the matching getter for each field.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every key string must match the server exactly, including form_user_nickname.
 */
public class Follow  extends Base{

	private static final long serialVersionUID = -4337025487361928113L;
	public int questionId = 0;// 问题ID
	public int answerId = 0;// 答案ID
	public String fromUserEncId = "";// 跟问回复的发送者用户ID
	public String formUserNickname = "";// 跟问回复的发送者昵称
	public String toUserEncId = "";// 跟问回复的接收者用户ID
	public String toUserNickname = "";// 跟问回复的接收者昵称
	public int parentId = 0;// 跟问回复对应的答案ID或此跟问回复的parent跟问回复ID
	public int type = 0;// 此跟问回复类型(0:答案的一级跟问回复,1:用户互相之间的回复,2:问题的一级回复,3:用户求跟问,4:答案找碴)
	public String content = "";// 回复内容
	public long createTs = 0;// 添加时间戳
	public String status = "";// Open表示提问者没有采纳此问题答案,Adopted表示提问者采纳了此问题的答案
	public int unreadFollowAskCount = 0;// 用户还没读的跟问的个数
	/**
	 * "id" is read into the inherited _id, not into a field declared here.
	 */
	public static final String ID = "id";
	public static final String QUESTION = "question_id";
	public static final String  ANSWER_ID = "answer_id";
	public static final String  FROM_USER_ENC_ID = "from_user_enc_id";
	public static final String FORM_USER_NICKNAME = "form_user_nickname";
	public static final String TO_USER_ENC_ID = "to_user_enc_id";
	public static final String TO_USER_NICKNAME = "to_user_nickname";
	public static final String PARENT_ID = "parent_id";
	public static final String TYPE = "type";
	public static final String CONTENT = "content";
	public static final String CREATE_TS = "create_ts";
	public static final String STATUS = "status";
	public static final String UNREAD_FOLLOW_ASK_COUNT = "unread_follow_ask_count";
	
   /**
    * The JSON "id" goes into the inherited _id, and every absent key keeps the field default: 0,
    * or "". A present id or count that is not numeric makes getInt throw JSONException. The
    * meaning of parentId depends on type.
    */
   public static Follow parseFollow(JSONObject jsonObject) throws JSONException{
	   Follow  bean = new Follow();
	   if(jsonObject.has(ID)){
		   // getInt also accepts a numeric string such as "12". A failure here propagates out of
		   // parseFollow, so the caller gets no bean at all, not a partly filled one.
		   bean._id = jsonObject.getInt(ID);
	   }
	   
	   if(jsonObject.has(QUESTION)){
		   bean.questionId = jsonObject.getInt(QUESTION);
	   }
	   
	   if(jsonObject.has(ANSWER_ID)){
		   bean.answerId = jsonObject.getInt(ANSWER_ID);
	   }
	   
	   if(jsonObject.has(FROM_USER_ENC_ID)){
		   // getString converts a non-string value, so a number 42 comes back as "42".
		   bean.fromUserEncId = jsonObject.getString(FROM_USER_ENC_ID);
	   }
	   if(jsonObject.has(FORM_USER_NICKNAME)){
		   bean.formUserNickname = jsonObject.getString(FORM_USER_NICKNAME);
	   }
	   if(jsonObject.has(TO_USER_ENC_ID)){
		   bean.toUserEncId = jsonObject.getString(TO_USER_ENC_ID);
	   }
	   if(jsonObject.has(TO_USER_NICKNAME)){
		   bean.toUserNickname = jsonObject.getString(TO_USER_NICKNAME);
	   }
	   if(jsonObject.has(PARENT_ID)){
		   bean.parentId = jsonObject.getInt(PARENT_ID);
	   }
	   if(jsonObject.has(TYPE)){
		   bean.type = jsonObject.getInt(TYPE);
	   }
	   if(jsonObject.has(CONTENT)){
		   bean.content = jsonObject.getString(CONTENT);
	   }
	   if(jsonObject.has(CREATE_TS)){
		   // Read with getLong, so a value above 2147483647 still parses.
		   bean.createTs = jsonObject.getLong(CREATE_TS);
	   }
	   if(jsonObject.has(STATUS)){
		   bean.status = jsonObject.getString(STATUS);
	   }
	   if(jsonObject.has(UNREAD_FOLLOW_ASK_COUNT)){
		   bean.unreadFollowAskCount = jsonObject.getInt(UNREAD_FOLLOW_ASK_COUNT);
	   }
	   return bean;
   }
}
