/*
 * Represents one question in a list, filled from a JSON object by parseQuestion and handed between
 * Android components as a Parcelable. parseQuestion starts from a default-filled instance and
 * overwrites only the fields whose keys appear, converting the anonymous flag from an integer. The
 * Parcel path carries far less: only the inherited _id and three counters are written and read
 * back, in matching order, so a rebuilt Question has its text, timestamps and flags at their
 * defaults. Identity for equals rests on _id.
 */
package com.lorretix.ask.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: question item
 */
public class Question extends Base implements Parcelable{
	/**
	 * Used by the Android framework to rebuild instances and arrays; each element is produced by
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<Question> CREATOR = new Creator<Question>() {

		@Override
		public Question[] newArray(int size) {
			return new Question[size];
		}

		@Override
		public Question createFromParcel(Parcel source) {
			Question question = new Question(source);
			return question;
		}
	};
	private static final long serialVersionUID = -1324523157806043353L;

	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String STATUS = "status";
	public static final String ANSWER_COUNT = "answer_count";
	public static final String USER_ENC_ID = "user_enc_id";
	public static final String USER_NAME = "user_name";
	public static final String AVATAR = "avatar";
	public static final String HAS_IMAGE = "has_image";
	public static final String CREATE_TS = "create_ts";
	public static final String MY_ANSWER_UPDATE_TS = "my_answer_update_ts";
	public static final String UNREAD = "unread";
	public static final String UNREAD_ANSWER_COUNT = "unread_answer_count";
	public static final String SUMMARY = "summary";
	public static final String CONTENT = "content";
	public static final String ANONYMOUS = "anonymous";
	public static final String UNREAD_FOLLOW_ASK_COUNT = "unread_follow_ask_count";
	public static final String HAS_BEST = "has_best";

	/**
	 * Fields start at empty strings, zero and false, so keys absent from the JSON never leave text
	 * fields null.
	 */
	public String title = "";
	public String status = "";
	public int answerCount = 0;
	public String userEncId = "";
	public String userName = "";
	public String avatar = "";
	public long createTs = 0;
	public long myAnswerUpdateTs = 0;
	public String summary = "";
	public boolean unread = false;
	public int unreadAnswerCount = 0;
	public String content = "";
	public boolean anonymous = false;
	public int unreadFollowAskCount = 0;
	public boolean hasBest = false;
	public boolean hasImage = false;

	public Question() {
		
	}
	
	/**
	 * Reads in the same order writeToParcel writes: _id, answerCount, unreadAnswerCount,
	 * unreadFollowAskCount. Any change to one side must be mirrored on the other.
	 */
	public Question(Parcel source) {
		_id = source.readInt();
		answerCount = source.readInt();
		unreadAnswerCount = source.readInt();
		unreadFollowAskCount = source.readInt();
	}

	@Override
	public boolean equals(Object o) {
		// Two questions with the same _id are equal whatever their other fields hold; for example,
		// a freshly parsed copy with id 42 equals a parcelled copy with id 42. Otherwise the
		// decision falls to the superclass.
		if(o instanceof Question){
			Question other = (Question)o;
			if(other._id == _id){
				return true;
			}
		}
		return super.equals(o);
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeInt(answerCount);
		dest.writeInt(unreadAnswerCount);
		dest.writeInt(unreadFollowAskCount);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static Question parseQuestion(JSONObject jsonObject)
			throws JSONException {
		Question question = new Question();
		// id is read with getInt into the inherited _id; a value getInt cannot convert makes it
		// throw JSONException and aborts the whole parse.
		if (jsonObject.has(Question.ID)) {
			question._id = jsonObject.getInt(Question.ID);
		}
		
		if (jsonObject.has(Question.TITLE)) {
			question.title = jsonObject.getString(Question.TITLE);
		}

		if (jsonObject.has(Question.STATUS)) {
			question.status = jsonObject.getString(Question.STATUS);
		}

		if (jsonObject.has(Question.ANSWER_COUNT)) {
			question.answerCount = jsonObject.getInt(Question.ANSWER_COUNT);
		}

		if (jsonObject.has(Question.USER_ENC_ID)) {
			question.userEncId = jsonObject.getString(Question.USER_ENC_ID);
		}

		if (jsonObject.has(Question.USER_NAME)) {
			question.userName = jsonObject.getString(Question.USER_NAME);
		}

		if (jsonObject.has(Question.AVATAR)) {
			question.avatar = jsonObject.getString(Question.AVATAR);
		}

		if (jsonObject.has(Question.CREATE_TS)) {
			question.createTs = jsonObject.getLong(Question.CREATE_TS);
		}

		if (jsonObject.has(Question.MY_ANSWER_UPDATE_TS)) {
			question.myAnswerUpdateTs = jsonObject
					.getLong(Question.MY_ANSWER_UPDATE_TS);
		}

		if (jsonObject.has(Question.UNREAD)) {
			// unread, has_best and has_image are read with getBoolean, unlike anonymous, so these
			// keys must hold values getBoolean accepts or parsing fails with JSONException.
			question.unread = jsonObject.getBoolean(Question.UNREAD);
		}
		if (jsonObject.has(Question.UNREAD_ANSWER_COUNT)) {
			question.unreadAnswerCount = jsonObject
					.getInt(Question.UNREAD_ANSWER_COUNT);
		}
		if (jsonObject.has(Question.SUMMARY)) {
			question.summary = jsonObject.getString(Question.SUMMARY);
		}
		if (jsonObject.has(Question.CONTENT)) {
			question.content = jsonObject.getString(Question.CONTENT);
		}
		if (jsonObject.has(Question.ANONYMOUS)) {
			// anonymous arrives as an integer: 0 means not anonymous, and any other value, such as
			// 1 or 2, means anonymous.
			int temp = jsonObject.getInt(Question.ANONYMOUS);
			if (temp == 0) {
				question.anonymous = false;
			} else {
				question.anonymous = true;
			}
		}
		if (jsonObject.has(Question.UNREAD_FOLLOW_ASK_COUNT)) {
			question.unreadFollowAskCount = jsonObject
					.getInt(Question.UNREAD_FOLLOW_ASK_COUNT);
		}

		if (jsonObject.has(Question.HAS_BEST)) {
			question.hasBest = jsonObject.getBoolean(Question.HAS_BEST);
		}

		if (jsonObject.has(Question.HAS_IMAGE)) {
			question.hasImage = jsonObject.getBoolean(Question.HAS_IMAGE);
		}
		return question;
	}
}
