/*
 * Builds a question's detail view from a JSON object: scalar fields, an author profile, a list of
 * extra text strings and a list of images. parse reads each scalar key only when present. It
 * delegates the nested user_info object to UserInfo.parse and each image_list element to
 * ImageInfo.parse, and copies the addition array into a plain String array. Unlike Question, the
 * id is kept here as a string and anonymity as the raw anony string.
 */
package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Description: 问题详情
*/
public class QuestionInfo extends Base{
	private static final String ID = "id";
	private static final String USER_ID = "user_id";
	private static final String ANSWER_COUNT = "answer_count";
	private static final String TITLE = "title";
	private static final String CREATE_TIME = "create_time";
	private static final String STATUS = "status";
	private static final String ANONY = "anony";
	private static final String CONTENT = "content";
	private static final String HAS_BEST = "has_best";
	private static final String IS_FAVED = "is_faved";
	private static final String LAST_ANSWER_TIME = "last_answer_time";
	private static final String LAST_ANSWER_USER_ID = "last_answer_user_id";
	private static final String LAST_ANSWER_USER_NAME = "last_answer_user_name";
	private static final String ADDITION = "addition";
	private static final String USER_INFO = "user_info";
	private static final String IMAGE_LIST = "image_list";
	
	public String id;
	public String userId;
	public int answerCount;
	public String title = "";
	public long createTime;
	public String status = "";
	public String anony;
	public String content = "";
	public boolean hasBest;
	public boolean isFaved;
	public long lastAnswerTime;
	public String lastAnswerUserId = "";
	public String lastAnswerUserName = "";
	public String[] addition;
	/**
	 * userInfo and imageList start non-null, so callers can read them even when the JSON lacks
	 * user_info or image_list. addition has no default and stays null in that case.
	 */
	public UserInfo userInfo = new UserInfo();
	public List<ImageInfo> imageList = new ArrayList<ImageInfo>();
	
	public static QuestionInfo parse(JSONObject jsonObject) throws JSONException {
		QuestionInfo question = new QuestionInfo();
		if(jsonObject.has(ID)){
			question.id = jsonObject.getString(ID);
		}
		if(jsonObject.has(USER_ID)){
			question.userId = jsonObject.getString(USER_ID);
		}
		if(jsonObject.has(ANSWER_COUNT)){
			question.answerCount = jsonObject.getInt(ANSWER_COUNT);
		}
		if(jsonObject.has(TITLE)){
			question.title = jsonObject.getString(TITLE);
		}
		if(jsonObject.has(STATUS)){
			question.status = jsonObject.getString(STATUS);
		}
		if(jsonObject.has(CREATE_TIME)){
			question.createTime = jsonObject.getLong(CREATE_TIME);
		}
		if(jsonObject.has(ANONY)){
			question.anony = jsonObject.getString(ANONY);
		}
		if(jsonObject.has(CONTENT)){
			question.content = jsonObject.getString(CONTENT);
		}
		if(jsonObject.has(HAS_BEST)){
			question.hasBest = jsonObject.getBoolean(HAS_BEST);
		}
		if(jsonObject.has(IS_FAVED)){
			question.isFaved = jsonObject.getBoolean(IS_FAVED);
		}
		if(jsonObject.has(LAST_ANSWER_TIME)){
			question.lastAnswerTime = jsonObject.getLong(LAST_ANSWER_TIME);
		}
		if(jsonObject.has(LAST_ANSWER_USER_ID)){
			question.lastAnswerUserId = jsonObject.getString(LAST_ANSWER_USER_ID);
		}
		if(jsonObject.has(LAST_ANSWER_USER_NAME)){
			question.lastAnswerUserName = jsonObject.getString(LAST_ANSWER_USER_NAME);
		}
		
		// A fresh UserInfo is handed to UserInfo.parse and its result replaces the default
		// instance. The nested value must be a JSON object, or getJSONObject throws.
		if(jsonObject.has(USER_INFO)){
			JSONObject object = jsonObject.getJSONObject(USER_INFO);
			UserInfo user = new UserInfo();
			question.userInfo = UserInfo.parse(object, user);
		}
		if(jsonObject.has(ADDITION)){
			JSONArray array = jsonObject.getJSONArray(ADDITION);
			// The array is sized to the JSON array's length first, so an empty addition list
			// yields a zero-length array, not null.
			question.addition = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				question.addition[i] = array.getString(i);
			}
		}
		
		if(jsonObject.has(IMAGE_LIST)){
			JSONArray array = jsonObject.getJSONArray(IMAGE_LIST);
			for (int i = 0; i < array.length(); i++) {
				// Images are appended in JSON order. Every element must itself be an object, or
				// getJSONObject throws and the partly filled list is lost along with the rest of
				// the parse.
				ImageInfo img = ImageInfo.parse(array.getJSONObject(i));
				question.imageList.add(img);
			}
		}
		
		return question;
	}

}
