package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String fields default to "" except is_followed, which stays null until the key is parsed.
 */
public class UserInfo extends Base{
	public String nick_name="";
	public String profile_img="";
	public String location="";
	public String hasbaby="";
	/**
	 * 别人是否关注 了这个人
	 */
	public String is_followed;

	private static final String NICK_NAME = "nick_name";
	private static final String AGE = "age";
	private static final String PROFILE_IMG = "profile_img";
	private static final String LOCATION = "location";
	private static final String HASBABY = "hasbaby";
	private static final String MEDAL_COUNT = "medal_count";
	private static final String BIRTHDAY = "birthday";
	private static final String USER_ID = "user_id";
	private static final String IS_FOLLOWED = "is_followed";
	private static final String GOLD_COUNT = "gold_count";
	
	public String medal_count = "";
	public String birthday = "";
	public String age = "";
	public String user_id = "";
	public String gold_count="";
	
	public BabyInfo baby = new BabyInfo();
	public OtherInfo other = new OtherInfo();
	
	/**
	 * Fills and returns the instance passed in rather than a new one. Absent keys keep whatever it
	 * already holds. baby and other are never touched here. userInfo must not be null when any
	 * listed key is present. Counts and ids stay strings.
	 */
	public static UserInfo parse(JSONObject jsonObject,UserInfo userInfo) throws JSONException{
		if(jsonObject.has(NICK_NAME)){
		userInfo.nick_name = jsonObject.getString(NICK_NAME);
		}
		if(jsonObject.has(PROFILE_IMG)){
		userInfo.profile_img = jsonObject.getString(PROFILE_IMG);
		}
		if(jsonObject.has(LOCATION)){
		userInfo.location = jsonObject.getString(LOCATION);
		}
		if(jsonObject.has(HASBABY)){
		userInfo.hasbaby = jsonObject.getString(HASBABY);
		}
		if(jsonObject.has(IS_FOLLOWED)){
		userInfo.is_followed = jsonObject.getString(IS_FOLLOWED);
		}
		if(jsonObject.has(BIRTHDAY)){
		userInfo.birthday = jsonObject.getString(BIRTHDAY);
		}
		if(jsonObject.has(AGE)){
		userInfo.age = jsonObject.getString(AGE);
		}
		if(jsonObject.has(MEDAL_COUNT)){
		userInfo.medal_count = jsonObject.getString(MEDAL_COUNT);
		}
		if(jsonObject.has(GOLD_COUNT)){
		userInfo.gold_count = jsonObject.getString(GOLD_COUNT);
		}
		if(jsonObject.has(USER_ID)){
		userInfo.user_id = jsonObject.getString(USER_ID);
		}
		return userInfo;
	}

}
