/*
 * Wraps the app's user-related server calls. Each public method builds a list of form parameters,
 * posts it through the inherited serverAdapter to a fixed endpoint, and turns the JSON reply into
 * an AskResult. Every method checks for a "status" field, treats 0 as success and fills data only
 * then, and copies any "message". The two calls that return booleans also set data to false on a
 * non-zero status. A reply without "status" leaves the result as constructed. Most methods map a
 * socket timeout to status -2 and any other exception to -1 with the exception's message.
 */
package com.lorretix.ask.control;

import android.text.TextUtils;

import com.lorretix.ask.model.GetUserDetail;
import com.lorretix.ask.model.Login3rd;
import com.lorretix.ask.model.SetFollowUser;
import com.lorretix.ask.model.Source;
import com.lorretix.ask.model.UpdateBabyBirthday;
import com.lorretix.ask.model.User;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.model.UserList;
import com.lorretix.ask.model.UserSummaryInfo;
import com.lorretix.ask.ui.WelcomeActivity;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.LorretixLog;
import com.lorretix.ask.util.ExceptionUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetUserCtr extends BaseController{

	/**
	 * Form field names and JSON keys used by the requests below: USER_LIST, USER_SUMMARY and
	 * BABY_BIRTHDAY name objects looked up in replies, and the rest name request fields.
	 */
	public static final String USER_LIST="user_list";
	public static final String USER_SUMMARY="user_summary";
	public static final String POS="pos";
	public static final String MEDAL="medal";
	public static final String AGE_ID="age_id";
	public static final String OFFSET="offset";
	public static final String LENGTH="length";
	public static final String DEVICE_NO="device_no";
	public static final String TOKEN="token";
	public static final String UID="uid";
	public static final String SOURCE="source";
	public static final String PLATFORM="platform";
	public static final String UUID="uuid";
	public static final String HASBABY="hasbaby";
	public static final String BIRTHDAY="birthday";
	public static final String BABY_BIRTHDAY="baby_birthday";
	public static final String MAC="mac";
	/**
	 * Used only by the error log lines in getRecommUserList.
	 */
	private static final String TAG = GetUserCtr.class.getSimpleName();
	
	/**
	 * Sends only the MAC value given by the caller; on status 0 the whole reply object, not a
	 * nested one, goes to Login3rd.parse.
	 */
	public AskResult thirdLogin(String mac) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair(MAC, mac));

		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://mapi.askapp.example/ask/get_login_3rd.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				String status = json.getString("status");
				// Reading status with getString and then parseInt accepts both "0" and 0 in the
				// reply; a non-numeric value throws NumberFormatException, which the generic catch
				// turns into status -1.
				askResult.status = Integer.parseInt( status );
				
				if (askResult.status == 0) {
                    Login3rd info = Login3rd.parse( json);
					askResult.data = info;
				} 
				
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
			}
		} catch (SocketTimeoutException e) {
			// A timeout gets its own code so callers can tell it from a parse or server failure;
			// message stays unset here, unlike the -1 branch.
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}
	
	/**
	 * Posts to the shared api.php endpoint with an action name. A null source throws
	 * NullPointerException at the switch, which sits outside the try and so reaches the caller.
	 */
	public AskResult userBindThirdAccount(String uuid,Source source , String password,String type ) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("action", "user_ApiUserInfoAction_bindThirdAccount"));
		paramsList.add(new BasicNameValuePair(PLATFORM, "android"));
		paramsList.add(new BasicNameValuePair(UUID, uuid));
		
		// SINA, RENREN and TX each map to a fixed source string; any other constant reaches
		// default and the request goes out with no source field at all.
		switch (source) {
		case SINA:
			paramsList.add(new BasicNameValuePair(SOURCE,"sina"));
			break;
        case RENREN:
            paramsList.add(new BasicNameValuePair(SOURCE,"renren"));
            break;
		
		case TX:
			paramsList.add(new BasicNameValuePair(SOURCE,"tx"));
			break;
		
		default:
			break;
		}
		paramsList.add(new BasicNameValuePair("password", password));
		// type is optional; null leaves the field out rather than sending an empty value.
		if (type !=null) {
		    paramsList.add( new BasicNameValuePair("type", type));
		}
		paramsList.add(new BasicNameValuePair("client_type", "android"));
		// Reads the static WelcomeActivity.MAC at call time, so the request carries whatever value
		// that field holds at that moment.
		paramsList.add(new BasicNameValuePair(MAC, WelcomeActivity.MAC));
		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://www.askapp.example/api/api.php");
			
			JSONObject json = new JSONObject(  result );
			if (json.has("status")) {
				// Unlike the other methods, this one reads status with getInt instead of getString
				// plus parseInt.
				int status = json.getInt("status");
				askResult.status = status;
				if (askResult.status == 0) {
					User info = User.parse( json );
					askResult.data =  info;
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (Exception e) {
			// Every exception, a timeout included, ends here as status 5 with a fixed message, and
			// ExceptionUtil's printed form of the exception goes into error.
			askResult.message = "数据解析失败";
			askResult.error = ExceptionUtil.printException(e);
			askResult.status = 5;
		}
		
		return askResult;
	}
	
	public AskResult updateBabyBirthday(String token, String hasBaby, String birthday) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair(TOKEN, token));
		// String.valueOf on a String argument returns a non-null value unchanged and turns null
		// into the text "null", so a field is always sent.
		paramsList.add(new BasicNameValuePair(HASBABY, String.valueOf(hasBaby)));
		// birthday is optional; null omits the field.
		if (birthday != null) {
			paramsList.add(new BasicNameValuePair(BIRTHDAY, birthday));
		}
		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://mapi.askapp.example/ask/set_baby_birthday.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				String status = json.getString("status");
				askResult.status = Integer.parseInt( status );
				
				if (askResult.status == 0) {
                    // The payload is the nested baby_birthday object; if status is 0 but that key
                    // is missing, getJSONObject throws and the result becomes status -1.
                    UpdateBabyBirthday info = UpdateBabyBirthday.parse( json.getJSONObject( BABY_BIRTHDAY ));
					askResult.data = info;
				} 
				
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}	
	
	public AskResult getFollowUserList(String token, String uid, int offset, int length) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        // TextUtils.isEmpty rejects both null and "", so an empty uid or token is left out of the
        // request.
        if (!TextUtils.isEmpty( uid )) {
            paramsList.add( new BasicNameValuePair( UID, uid ) );
        }
		if (!TextUtils.isEmpty( token )) {
			paramsList.add( new BasicNameValuePair( TOKEN, token ) );
		}
		// Example: offset 0 and length 20 send offset=0 and length=20, while offset -1 and length
		// 0 send neither; offset 0 passes the > -1 test.
		if (length > 0) {
			paramsList.add(new BasicNameValuePair(LENGTH, "" + length));
		}
		if (offset > -1) {
			paramsList.add(new BasicNameValuePair(OFFSET, "" + offset));
		}
		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://mapi.askapp.example/ask/get_follow_user_list.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				askResult.status = Integer.parseInt(json.getString("status"));
				if (askResult.status == 0) {
					// On success without user_list, data is set explicitly to null.
					List<UserInfo> info = null;
					if (json.has(USER_LIST)) {
						info =  UserList.parseUserList(json);
					}
					askResult.data = info;
				} 
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
				// total_count is copied into totalSize for any status, not only 0, so paging
				// callers can read it alongside an error message.
				if (json.has("total_count")) {
					askResult.totalSize = json.getInt("total_count");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}	
	
	/**
	 * token and offset are always added, even when null or negative; only length is conditional.
	 */
	public AskResult getAtUserList(String token, int offset, int length) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair(TOKEN, token));
		paramsList.add(new BasicNameValuePair(OFFSET, "" + offset));
		if (length > 0) {
			paramsList.add(new BasicNameValuePair(LENGTH, "" + length));
		}
		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://mapi.askapp.example/ask/get_at_user_list.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				askResult.status = Integer.parseInt(json.getString("status"));
				if (askResult.status == 0) {
					// When user_list is absent on success, data is not assigned here at all,
					// unlike getFollowUserList which writes null.
					if (json.has(USER_LIST)) {
						askResult.data =  UserList.parseUserList(json);
					}
				} 
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
				if (json.has("total_count")) {
					askResult.totalSize = json.getInt("total_count");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}	
	
	/**
	 * pos, medal and ageId are optional filters, each omitted when null or empty; offset is always
	 * sent, and length only when positive.
	 */
	public AskResult getRecommUserList(String pos, String medal, String ageId, int offset, int length) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(pos)) {
            paramsList.add(new BasicNameValuePair(POS, pos));
        }
        if (!TextUtils.isEmpty(medal)) {
            paramsList.add(new BasicNameValuePair(MEDAL, medal));
        }
        if (!TextUtils.isEmpty(ageId)) {
            paramsList.add(new BasicNameValuePair(AGE_ID, ageId));
        }
		paramsList.add(new BasicNameValuePair(OFFSET, "" + offset));
		if (length > 0) {
			paramsList.add(new BasicNameValuePair(LENGTH, "" + length));
		}
		try {
			String result = serverAdapter.invokeServerPost(paramsList, "http://mapi.askapp.example/ask/get_recomm_user_list.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				List<UserInfo> info = null;
				askResult.status = Integer.parseInt(json.getString("status"));
				if (askResult.status == 0) {
					if (json.has(USER_LIST)) {
						info =  UserList.parseUserList(json);
					}
					askResult.data = info;
				} 
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
				if (json.has("total_count")) {
					askResult.totalSize = json.getInt("total_count");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
			// Both failure branches log the exception under TAG, which the other methods do not.
			LorretixLog.e(TAG,"getRecommUserList e[" + e + "]");
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
			LorretixLog.e(TAG,"getRecommUserList e[" + e + "]");
		}
		
		return askResult;
	}	
	
	/**
	 * uid is always sent; token is skipped only when null, so an empty token is still sent, unlike
	 * getFollowUserList which drops empty values.
	 */
	public AskResult getUserDetailInfo(String uid, String token ) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair(UID, uid));
		if (token != null) {
		    paramsList.add( new BasicNameValuePair( TOKEN, token ) );
		}
		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://mapi.askapp.example/ask/get_user_info.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				List<UserInfo> info = null;
				askResult.status = Integer.parseInt(json.getString("status"));
				if (askResult.status == 0) {
					if (json.has("user_info")) {
						// The nested user_info object is parsed into a List<UserInfo>; on success
						// without that key data is null.
						info =  GetUserDetail.parseUserDetails(json.getJSONObject("user_info"));
					}
					askResult.data = info;
				} 
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}	
	
	public AskResult setFollowUser(String uid, String token, boolean isFollowed) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair(UID, uid));
		// With isFollowed false no action field is added, so the same endpoint receives only uid
		// and token.
		paramsList.add(new BasicNameValuePair(TOKEN, token));
		// an already followed user gets unfollowed
		if (isFollowed) {
			paramsList.add(new BasicNameValuePair("action", "delete"));
		}
		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://mapi.askapp.example/ask/set_follow_user.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				String status = json.getString("status");
				askResult.status = Integer.parseInt( status );
				
				if (askResult.status == 0) {
                    // SetFollowUser.parse receives the whole reply rather than a nested object.
                    SetFollowUser info = SetFollowUser.parse( json);
					askResult.data = info;
				} 
				
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}	
	
	public AskResult setUserMobileInfo(String token, String deviceNo) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair(DEVICE_NO, deviceNo));
		paramsList.add(new BasicNameValuePair(TOKEN, token));
		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://mapi.askapp.example/ask/set_user_mobile_info.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				String status = json.getString("status");
				askResult.status = Integer.parseInt( status );
				
				if (askResult.status == 0) {
                    // No payload is parsed on success; data becomes a fixed non-null string, so
                    // callers can test data for non-null.
                    askResult.data ="成功";
				} 
				
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}	
	
	public AskResult getUserInfo(String uid) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair(UID, uid));
		try {
			// Reads the summary from the nested user_summary object; on success without that key
			// data is null.
			String result = serverAdapter.invokeServerPost(paramsList, "http://mapi.askapp.example/ask/get_user_summary.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				UserSummaryInfo info = null;
				askResult.status = Integer.parseInt(json.getString("status"));
				if (askResult.status == 0) {
					if (json.has(USER_SUMMARY)) {
						info =  UserSummaryInfo.parseUser(json.getJSONObject(USER_SUMMARY));
					}
					askResult.data = info;
				} 
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}	
	
	public AskResult login(User user) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		// Login, register, simple registration, feedback and rename all post to the same api.php
		// endpoint and differ only by the action value and fields.
		paramsList.add(new BasicNameValuePair("action", "login"));
		paramsList.add(new BasicNameValuePair("email", user.email));
		paramsList.add(new BasicNameValuePair("password", user.password));
		paramsList.add(new BasicNameValuePair("client_type", "android"));
		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://www.askapp.example/api/api.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				askResult.status = Integer.parseInt(json.getString("status"));
				if (askResult.status == 0) {
					User info = null;
					if (json.has("user_info")) {
						// The whole reply goes to User.parse, but only when it contains user_info;
						// otherwise info stays null.
						info =  User.parse(json);
					} 
					// login_string sits beside user_info in the reply and is copied onto the
					// parsed user; the null check skips it when no user was parsed, which keeps
					// this line from throwing.
					if (json.has("login_string") && info != null) {
						info.login_string = json.getString("login_string");
					}
					askResult.data = info;
				} 
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}

	/**
	 * Same reply handling as login, with nickname added to the request.
	 */
	public AskResult register(User user) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("action", "register"));
		paramsList.add(new BasicNameValuePair("email", user.email));
		paramsList.add(new BasicNameValuePair("password", user.password));
		paramsList.add(new BasicNameValuePair("nickname", user.nickname));
		paramsList.add(new BasicNameValuePair("client_type", "android"));

		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://www.askapp.example/api/api.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				askResult.status = Integer.parseInt(json.getString("status"));
				if (askResult.status == 0) {
					User info = null;
					if (json.has("user_info")) {
						info =  User.parse(json);
					}
					if (json.has("login_string") && info != null) {
						info.login_string = json.getString("login_string");
					}
					askResult.data = info;
				} 
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}

	/**
	 * Same as register but without a nickname field.
	 */
	public AskResult simpleRegister(User user) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("action", "simple_register"));
		paramsList.add(new BasicNameValuePair("email", user.email));
		paramsList.add(new BasicNameValuePair("password", user.password));
		paramsList.add(new BasicNameValuePair("client_type", "android"));

		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://www.askapp.example/api/api.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				askResult.status = Integer.parseInt(json.getString("status"));
				if (askResult.status == 0) {
					User info = null;
					if (json.has("user_info")) {
						info =  User.parse(json);
					} 
					if (json.has("login_string") && info != null) {
						info.login_string = json.getString("login_string");
					}
					askResult.data = info;
				} 
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}			
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}

	public AskResult feedback(User user, String message, int app_version, String user_info) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("action", "add_app_feedback"));
		// A null user sends an empty login_string, so the request still carries the field.
		if (user == null) {
			paramsList.add(new BasicNameValuePair("login_string", ""));
		} else {
			paramsList.add(new BasicNameValuePair("login_string", user.login_string));
		}
		paramsList.add(new BasicNameValuePair("client_type", "android"));
		paramsList.add(new BasicNameValuePair("content", message));
		// app_version goes out as decimal text, for example 42 becomes "42".
		paramsList.add(new BasicNameValuePair("app_version", String.valueOf(app_version)));
		paramsList.add(new BasicNameValuePair("app_name", "ask"));
		// A null user_info is sent as an empty string rather than being left out.
		if (user_info == null) {
			paramsList.add(new BasicNameValuePair("user_info", ""));
		} else {
			paramsList.add(new BasicNameValuePair("user_info", user_info));
		}

		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://www.askapp.example/api/api.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				String status = json.getString("status");
				askResult.status = Integer.parseInt( status );
				
				if (askResult.status == 0) {
					// data is a Boolean that mirrors status 0; after an exception data is not
					// assigned, so callers should check status first.
					askResult.data = true; 
				} else {
					askResult.data = false;
				}
				
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
				
			}
			
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}
	
	/**
	 * Follows the feedback pattern: empty login_string for a null user, and data set to true only
	 * on status 0.
	 */
	public AskResult renameNickname(User user, String nickname) {
		AskResult askResult = new AskResult();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("action", "rename_nickname"));
		if (user == null) {
			paramsList.add(new BasicNameValuePair("login_string", ""));
		} else {
			paramsList.add(new BasicNameValuePair("login_string", user.login_string));
		}
		paramsList.add(new BasicNameValuePair("client_type", "android"));
		paramsList.add(new BasicNameValuePair("nickname", nickname));

		try {
			String result = serverAdapter.invokeServerPost(paramsList, "https://www.askapp.example/api/api.php");
			JSONObject json = new JSONObject(  result );
			
			if (json.has("status")) {
				String status = json.getString("status");
				askResult.status = Integer.parseInt( status );
				
				if (askResult.status == 0) {
					askResult.data = true; 
				} else {
					askResult.data = false;
				}
				
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
				
			}
			
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		
		return askResult;
	}

}
