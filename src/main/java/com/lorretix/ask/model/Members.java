/*
 * Copies a member profile from a JSON object into a caller-supplied UserInfo, one optional key at
 * a time. The key constants name the JSON fields. parse reads each present key with getString and
 * writes it to the matching field of the UserInfo itself, of its baby part or of its other part,
 * then returns the same object it was given. Absent keys leave existing values untouched, so a
 * partial response can be layered over an object that is already filled.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Members extends Base{
    public static final String AGE = "age";
    public static final String ANSWER_COUNT = "answer_count";
    public static final String BIRTHDAY = "birthday";
    public static final String FAVORITE_COUNT = "favorite_count";
    public static final String FOLLOW_COUNT = "follow_count";
    public static final String GENDER = "gender";
    public static final String GOLD_COUNT = "gold_count";
    public static final String HASBABY = "hasbaby";
    public static final String IS_FOLLOWED = "is_followed";
    public static final String LOCATION = "location";
    public static final String MEDAL_COUNT = "medal_count";
    public static final String NAME = "name";
    public static final String NICK_NAME = "nick_name";
    public static final String PROFILE_IMG = "profile_img";
    public static final String QUESTION_COUNT = "question_count";
    public static final String USER_ID = "user_id";
    
    // message count
    public static final String ASK_AGAIN_UNREAD_COUNT = "ask_again_unread_count";
    public static final String ANSWER_UNREAD_COUNT = "answer_unread_count";
    public static final String QUESTION_UNREAD_COUNT = "question_unread_count";
    public static final String SITE_MSG_UNREAD_COUNT = "site_msg_unread_count";
    
	/**
	 * Mutates and returns info rather than building a new object. info.baby and info.other must
	 * already be non-null, because any response carrying gender, name, age or one of the count
	 * keys dereferences them and would otherwise throw NullPointerException. Every value is taken
	 * as a string, counts included.
	 */
	public static UserInfo parse(JSONObject obj, UserInfo info) throws JSONException {
	    if(obj.has(NICK_NAME)) {
	    	info.nick_name = obj.getString(NICK_NAME);
	    }
	    if(obj.has(PROFILE_IMG)) {
	    	info.profile_img = obj.getString(PROFILE_IMG);
	    }	    
	    if(obj.has(LOCATION)) {
	    	info.location = obj.getString(LOCATION);
	    }	
	    if(obj.has(HASBABY)) {
	    	info.hasbaby = obj.getString(HASBABY);
	    }
        if (obj.has(BIRTHDAY)) {
            info.birthday = obj.getString(BIRTHDAY);
        }
        // The age key is read twice: here into the profile age and again below into baby.age, so
        // one value fills both fields.
        if (obj.has(AGE)) {
            info.age = obj.getString(AGE);
        }
  
        if (obj.has(MEDAL_COUNT)) {
            info.medal_count = obj.getString(MEDAL_COUNT);
        }
        if (obj.has(GOLD_COUNT)) {
            info.gold_count = obj.getString(GOLD_COUNT);
        }
        if(obj.has(USER_ID)) {
			info.user_id = obj.getString(USER_ID);
	    }
        if (obj.has(IS_FOLLOWED)) {
            info.is_followed = obj.getString(IS_FOLLOWED);
        }       
        // gender and name land on the baby part rather than the user, so a top-level name key sets
        // baby.name and no user field.
        if ( obj.has(GENDER)) {
            info.baby.gender = obj.getString(GENDER);
        }
        if (obj.has(NAME)) {
            info.baby.name =obj.getString(NAME);
        }
        if (obj.has(AGE)) {
            info.baby.age = obj.getString(AGE);
        }
        
        // Other Count
        if (obj.has(FOLLOW_COUNT)) {
            info.other.follow_count = obj.getString(FOLLOW_COUNT);
        }
        if (obj.has(QUESTION_COUNT)) {
            info.other.question_count = obj.getString(QUESTION_COUNT);
        }
        if (obj.has(ANSWER_COUNT)) {
            info.other.answer_count = obj.getString(ANSWER_COUNT);
        }
        if (obj.has(FAVORITE_COUNT)) {
            info.other.favorite_count = obj.getString(FAVORITE_COUNT);
        }
        
        //message count
        if (obj.has(QUESTION_UNREAD_COUNT)) {
            info.other.question_unread_count = obj.getString(QUESTION_UNREAD_COUNT);
        }
        if (obj.has(ANSWER_UNREAD_COUNT)) {
            info.other.answer_unread_count = obj.getString(ANSWER_UNREAD_COUNT);
        }
        if (obj.has(ASK_AGAIN_UNREAD_COUNT)) {
            info.other.ask_again_unread_count = obj.getString(ASK_AGAIN_UNREAD_COUNT);
        }
        if (obj.has(SITE_MSG_UNREAD_COUNT)) {
            info.other.site_msg_unread_count = obj.getString(SITE_MSG_UNREAD_COUNT);
        }       
		return info;
	}
}
