/*
 * Holds the network adapter and the shared constants the request controllers use: local result
 * codes with matching messages, and the names of form fields and JSON keys.
 */
package com.lorretix.ask.control;

import com.lorretix.ask.net.NetAdapter;

public class BaseController {
	
	/**
	 * Static, so every controller shares one adapter. Each constructor call replaces it with a
	 * fresh instance, and it stays null until the first controller is built.
	 */
	protected static NetAdapter serverAdapter;
	
	protected static final String TAG = BaseController.class.getSimpleName();

	/**
	 * SUCCESS_CODE 0 matches the server's success status. The negative codes mark local failures
	 * (-1 network, -2 system), and 1 to 5 name specific failure kinds. The controllers here only
	 * assign -1, -2 and 5.
	 */
	public static final int SUCCESS_CODE = 0;
	
	public static final int NetworkExceptionCode = -1;
	public static final String NetworkExceptionMessage = "无法连接网络";
	
	public static final int SystemExceptionCode = -2;
	public static final String SystemExceptionMessage = "系统错误";
	
	public static final int ConnectExceptionCode = 1;
	protected static final String ConnectExceptionMessage = "连接网络超时";
	
	public static final int ServerExceptionCode = 2;
	protected static final String ServerExceptionMessage = "服务器处理错误";
	
	public static final int UnsupportedEncodingExceptionCode = 3;
	protected static final String UnsupportedEncodingExceptionMessage = "无法识别的编码";
	
	public static final int IOExceptionCode = 4;
	protected static final String IOExceptionMessage = "服务器数据处理失败";
	
	public static final int JSONExceptionCode = 5;
	protected static final String JSONExceptionMessage = "数据解析失败";
	
	public static final String UnKnowExceptionMessage = "请求失败，请重试";
	
	/** 参数名称	  */
	public final static String INIT = "init";
	/**
	 * Request parameter names, used as form-field keys when building the POST body.
	 */
	public final static String ACTION = "action";
	public final static String LOGIN_STRING = "login_string";//*s
	public final static String NICKNAME = "nickname";//*s
	public final static String ANONYMOUS = "anonymous";//*s
	public final static String QUESTION_ID = "question_id";//*s
	public final static String ANSWER_ID = "answer_id";//*s
	public final static String CONTENT = "content";//*s
	public final static String READONLY = "readonly";//*b
	public final static String USER_ENCODE_ID = "user_encode_id"; //*s
	public final static String TO_USER_ENCODE_ID = "to_user_encode_id"; //*s
	public final static String EMAIL = "email";//*s
	public final static String PASSWORD = "password";//*s
	public final static String LIMIT = "limit";//*i
	public final static String START = "start";//*i
	public final static String AGE_ID = "age_id";//*s
	public final static String APP_VERSION = "app_version";//*s
	public final static String APP_NAME = "app_name"; //*s
	public final static String CLIENT_TYPE = "client_type"; //*s
	public final static String CLIENT_TYPE_VALUE = "android"; //*s
	public final static String Q = "q";// *s
	
	//公共内部名称
	public final static String STATUS = "status";// *i
	/**
	 * Keys read from the JSON reply; TYPE and PARENT_ID also serve as request fields in the answer
	 * calls.
	 */
	public final static String MESSAGE = "message"; // *s
	public final static String MSG = "msg"; // *s
	public final static String MESSAGE_TYPE = "message_type"; // *s
	public final static String MESSAGE_ID = "message_id"; // *s
	public final static String TYPE = "type"; // *s
	public final static String USER_INFO = "user_info";// *User //回答&问题的用户信息
	public final static String PARENT_ID = "parent_id"; // *s
	public final static String TOTAL_COUNT = "total_count"; // *i
	public final static String PHOTO_ID = "photo_id";// Nstring
	
	
	/**
	 * Because the static field is assigned here, building any subclass, such as AnswerController,
	 * resets the adapter for all controllers.
	 */
	public BaseController(){
		serverAdapter = new NetAdapter();
	}

}
