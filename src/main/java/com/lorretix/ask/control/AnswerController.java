/*
 * Sends three kinds of posts to the shared API endpoint through the adapter held in
 * BaseController: a follow-up on a question, a reply to a follow-up, and a new answer to a
 * question. Each method builds a form-field list, posts it, reads the JSON reply and folds the
 * outcome into an AskResult. The status in that result is either the server's numeric code or a
 * local error code. An instance of some BaseController subclass must be constructed first, because
 * that constructor sets the static adapter these calls use.
 */
package com.lorretix.ask.control;

import com.lorretix.ask.model.User;
import com.lorretix.ask.util.AskResult;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AnswerController extends BaseController {
	
	/**
	 * Posts a question_follow action of type question, keyed by answerId. The user is dereferenced
	 * before the try block, so a null user throws NullPointerException to the caller instead of
	 * producing an error result.
	 */
	public AskResult pressAsk(User user,String answerId,String content){
		AskResult result=new AskResult();
		List<NameValuePair> value = new ArrayList<NameValuePair>();	
		value.add(new BasicNameValuePair(ACTION, "question_follow"));
		value.add(new BasicNameValuePair(LOGIN_STRING, user.login_string));
		value.add(new BasicNameValuePair(CONTENT, content));
		value.add(new BasicNameValuePair(ANSWER_ID, answerId));
		value.add(new BasicNameValuePair(TYPE, "question"));
		value.add(new BasicNameValuePair(CLIENT_TYPE, CLIENT_TYPE_VALUE));
		try {	
			String str = BaseController.serverAdapter.invokeServerPost(value, "https://www.appsite.example/api/api.php");
    		JSONObject jsonObject = new JSONObject(str);
			if(jsonObject.has(STATUS)){
				String status = jsonObject.getString(STATUS);				//响应码
				// A non-numeric status makes parseInt throw, and the generic catch below then
				// reports NetworkExceptionCode (-1) with the parse message.
				result.status = Integer.parseInt(status);
				// data is true only for the exact text "0"; a status of "00" parses to 0 yet
				// leaves data false.
				if(status.equals("0")){
					result.data = true;
				}else{
					result.data = false;
				}
				if(jsonObject.has(MESSAGE)){
					result.message = jsonObject.getString(MESSAGE);			//回应信息			
				}		
			}			
		}catch(SocketTimeoutException ste){
			result.status = SystemExceptionCode;
		}catch (Exception e) {
			result.status = NetworkExceptionCode;
			result.message = e.getMessage();
		}		
		return result;
		
	}
	
	
	/**
	 * Same request shape as pressAsk, but of type answer and linked through parent_id to an
	 * earlier follow-up; a null user likewise throws before the try block.
	 */
	public AskResult answerPressAsk(User user,String followId,String content){
		AskResult result=new AskResult();
		List<NameValuePair> value = new ArrayList<NameValuePair>();	
		value.add(new BasicNameValuePair(ACTION, "question_follow"));
		value.add(new BasicNameValuePair(LOGIN_STRING, user.login_string));
		value.add(new BasicNameValuePair(CONTENT, content));
		value.add(new BasicNameValuePair(PARENT_ID, followId));
		value.add(new BasicNameValuePair(TYPE, "answer"));
		value.add(new BasicNameValuePair(CLIENT_TYPE, CLIENT_TYPE_VALUE));
		try {	
			String str = BaseController.serverAdapter.invokeServerPost(value, "https://www.appsite.example/api/api.php");
    		JSONObject jsonObject = new JSONObject(str);
			if(jsonObject.has(STATUS)){
				String status = jsonObject.getString(STATUS);				//响应码
				result.status = Integer.parseInt(status);
				if(status.equals("0")){
					result.data = true;
				}else{
					result.data = false;
				}
				if(jsonObject.has(MESSAGE)){
					result.message = jsonObject.getString(MESSAGE);			//回应信息			
				}		
			}			
		}catch(SocketTimeoutException ste){
			result.status = SystemExceptionCode;
		}catch (Exception e) {
			result.status = NetworkExceptionCode;
			result.message = e.getMessage();
		}		
		return result;
	}

	/**
	 * 
	 * 对问题回答
	 * @param questionId
	 * @param ans：回答
	 */
	public AskResult answer(User user,String questionId, String ans) {
		AskResult result=new AskResult();
		List<NameValuePair> value = new ArrayList<NameValuePair>();	
		value.add(new BasicNameValuePair(ACTION, "create_answer"));
		// Unlike the two follow-up methods, this one accepts a null user and sends login_string
		// with a null value.
		if(user!=null){
			value.add(new BasicNameValuePair(LOGIN_STRING, user.login_string));
		}else{
			value.add(new BasicNameValuePair(LOGIN_STRING, null));
		}
		value.add(new BasicNameValuePair(CONTENT, ans));
		value.add(new BasicNameValuePair(QUESTION_ID, questionId));
		value.add(new BasicNameValuePair(CLIENT_TYPE, CLIENT_TYPE_VALUE));
		try {	
			String str = BaseController.serverAdapter.invokeServerPost(value, "https://www.appsite.example/api/api.php");
    		JSONObject jsonObject = new JSONObject(str);
			if(jsonObject.has(STATUS)){
				String status = jsonObject.getString(STATUS);				//响应码
				result.status = Integer.parseInt(status);
				if(status.equals("0")){
					result.data = true;
				}else{
					result.data = false;
				}
				if(jsonObject.has(MESSAGE)){
					result.message = jsonObject.getString(MESSAGE);			//回应信息			
				}		
			}			
		}catch(SocketTimeoutException ste){
			result.status = SystemExceptionCode;
		}catch (Exception e) {
			result.status = NetworkExceptionCode;
			result.message = e.getMessage();
		}		
		return result;
	}

}
