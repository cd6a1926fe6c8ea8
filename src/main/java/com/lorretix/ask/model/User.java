package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Base{
	
	private static final long serialVersionUID = 1L;
	
	
	private static final String LOGIN_STRING = "login_string";
	private static final String EMAIL = "email";
	private static final String USER_INFO = "user_info";
	private static final String NICKNAME = "nickname";
	private static final String LOCATION = "location";
	private static final String LOCATION_NAME = "location_name";
	
	private static final String GENDER = "gender";

	
	private static final String STATUS = "status";
	private static final String EMAIL_STATUS = "email_status";

	private static final String AVATAR_URL = "avatar_url";
	
	private static final String ENC_USER_ID = "enc_user_id";
	private static final String BABYSTATUS = "babystatus";
	private static final String BABYBIRTHDAY = "babybirthday";


	public String login_string = "";
	public String password;
	public String nickname="";
	public String email="";
	
	public String location="";
	public String location_name="";
	
	public String gender = "";
	public String status = "";
	public String email_status = "";
	public String avatar_url = "";
	
	public String enc_user_id = "";
	public String babyStatus = "";
	public String babyBirthday;
	
	/**
	 * Only login_string comes from the top level. Every other field comes from the nested
	 * user_info object. Missing keys keep the defaults, so babyBirthday and password can stay
	 * null.
	 */
	public static User parse(JSONObject jsonObject) throws JSONException{
		User user = new User();
		if(jsonObject.has(LOGIN_STRING)){
			user.login_string = jsonObject.getString(LOGIN_STRING);
		}
		if(jsonObject.has(USER_INFO)){
			JSONObject user_info = jsonObject.getJSONObject(USER_INFO);
			if(user_info.has(NICKNAME)){
				user.nickname = user_info.getString(NICKNAME);
			}
			// "nick_name" is read after "nickname", so it overrides it when both are sent.
			if(user_info.has("nick_name")){
				user.nickname = user_info.getString("nick_name");
			}
			if(user_info.has(EMAIL)){
				user.email  = user_info.getString(EMAIL);
			}

			if(user_info.has(GENDER)){
				user.gender  = user_info.getString(GENDER);
			}
			if(user_info.has(LOCATION)){
				user.location  = user_info.getString(LOCATION);
			}
			if(user_info.has(LOCATION_NAME)){
				user.location_name  = user_info.getString(LOCATION_NAME);
			}
			if(user_info.has(BABYSTATUS)){
				user.babyStatus  = user_info.getString(BABYSTATUS);
			}
			if(user_info.has(BABYBIRTHDAY)){
				user.babyBirthday  = user_info.getString(BABYBIRTHDAY);
			}
			if(user_info.has(STATUS)){
				user.status  = user_info.getString(STATUS);
			}
			if(user_info.has(EMAIL_STATUS)){
				user.email_status  = user_info.getString(EMAIL_STATUS);
			}
			if(user_info.has(AVATAR_URL)){
				user.avatar_url  = user_info.getString(AVATAR_URL);
			}
			// "avatar" is read after "avatar_url" and overrides it when both are present.
			if(user_info.has("avatar")){
				user.avatar_url  = user_info.getString("avatar");
			}
			if(user_info.has(ENC_USER_ID)){
				user.enc_user_id  = user_info.getString(ENC_USER_ID);
			}
			// "encode_id" is read after "enc_user_id" and overrides it when both are present.
			if(user_info.has("encode_id")){
				user.enc_user_id  = user_info.getString("encode_id");
			}
		}
		return user;
	}
	 
}
