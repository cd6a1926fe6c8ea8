/*
 * Fetches three server lists and turns each into an AskResult: member search results, recommended
 * apps and promotion entries. Each method posts a form-field list through the adapter shared from
 * BaseController and checks the JSON status. It fills data only when that status equals
 * SUCCESS_CODE, and copies the message and, where present, a total count. The member search uses
 * its own endpoint and maps errors the same way the answer calls do. The app and promotion calls
 * send an action, the client type and WelcomeActivity.MAC, and report every failure as
 * JSONExceptionCode.
 */
package com.lorretix.ask.control;

import android.util.Log;

import com.lorretix.ask.model.Advertise;
import com.lorretix.ask.model.AppInfo;
import com.lorretix.ask.model.SearchMember;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.ui.WelcomeActivity;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.ExceptionUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSearchCtr extends BaseController{
	
	 public static final String NAME = "name";
	 public static final String MEMBERS = "members";
	 public static final String FILTER = "filter";
	 /**
	  * Same text as BaseController.TOTAL_COUNT; this declaration hides the inherited one inside
	  * this class.
	  */
	 public static final String TOTAL_COUNT = "total_count";
	 protected static final String LIST = "list";
	 private static final String OFFSET="offset";
	 private static final String LENGTH="length";
	 protected static final String BIRTHDAY = "birthday";

	 
	 /**
	  * Sends no action field. offset and length become decimal strings, so offset 20 and length 10
	  * go out as "20" and "10".
	  */
	 public AskResult getMemberInfo(String name, String filter, int offset, int length){
		AskResult result=new AskResult();	
		List<NameValuePair> value = new ArrayList<NameValuePair>();	
		value.add(new BasicNameValuePair(NAME, name));		
		value.add(new BasicNameValuePair(FILTER, filter));
		value.add(new BasicNameValuePair(OFFSET, offset + ""));
		value.add(new BasicNameValuePair(LENGTH, length + ""));
		try {	
			String str = BaseController.serverAdapter.invokeServerPost(value, "http://mapi.appsite.example/ask/get_members.php");
    		JSONObject jsonObject = new JSONObject(str);
			if(jsonObject.has(STATUS)){				
				result.status = Integer.parseInt(jsonObject.getString(STATUS));			
				// Stays null when a successful reply lacks a members key, so a caller can get
				// status 0 with null data.
				List<UserInfo> list = null;
				if(result.status==SUCCESS_CODE){
					if(jsonObject.has(MEMBERS)){
						list = SearchMember.parseMembers(jsonObject);//解析结果
					}
					result.data=list;
				}
				if(jsonObject.has(MESSAGE)){
					result.message = jsonObject.getString(MESSAGE);
				}
				// Read regardless of status, so a failed reply can still carry a total count.
				if(jsonObject.has(TOTAL_COUNT)){
					result.totalSize= jsonObject.getInt(TOTAL_COUNT);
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
		 * 获取推荐app列表
		 * @return
		 */
		public AskResult getRecommendAppList(){
			AskResult result=new AskResult();
			ArrayList<AppInfo>appList=new ArrayList<AppInfo>();
			ArrayList<NameValuePair>value=new ArrayList<NameValuePair>();
			value.add(new BasicNameValuePair(ACTION,"get_recommend_app_list"));
			value.add(new BasicNameValuePair(APP_NAME, "ask")); //产品唯一标识
			value.add(new BasicNameValuePair(CLIENT_TYPE, "android"));
			value.add(new BasicNameValuePair("mac",WelcomeActivity.MAC));
			try {
				String str=serverAdapter.invokeServerPost(value, "http://www.appsite.example/api/api.php");
				Log.i("appresult", str);
				JSONObject jsonObject=new JSONObject(str);
				if(jsonObject.has("status")){
					// getInt accepts a status given as a number or as a numeric string; the other
					// two methods parse the string form instead.
					int status=jsonObject.getInt("status");
					result.status=status;
					if(result.status==SUCCESS_CODE){
						if(jsonObject.has(TOTAL_COUNT)){
							result.totalSize=jsonObject.getInt(TOTAL_COUNT);
						}else{
							// A missing total_count becomes Integer.MAX_VALUE rather than the size
							// of the returned list.
							result.totalSize=Integer.MAX_VALUE;
						}
						
						if(jsonObject.has(LIST)){
							JSONArray array=jsonObject.getJSONArray(LIST);
							Log.i("appdebug",""+array.length());
							for(int i=0;i<array.length();i++){
								JSONObject appObject=array.getJSONObject(i);
								AppInfo appInfo=AppInfo.parse(appObject);
								appList.add(appInfo);
							}
							// data is set only when a list key exists. An empty array yields an
							// empty list, and a missing key leaves data unset.
							result.data=appList;
						}
					}
					if(jsonObject.has(MESSAGE)){
						result.message=jsonObject.getString(MESSAGE);
					}
				}
			} catch (Exception e) {
				result.message=JSONExceptionMessage;
				result.error=ExceptionUtil.printException(e);
				result.status=JSONExceptionCode;
			}
			return result;
		}
		
		/**
		 * 获取广告列表
		 * @param birthday 
		 * @return
		 */
		public AskResult getAdsList(String birthday){
			AskResult result=new AskResult();
			List<Advertise>ads=new ArrayList<Advertise>();
			ArrayList<NameValuePair>value=new ArrayList<NameValuePair>();
			value.add(new BasicNameValuePair(ACTION,"get_promo_list"));
			value.add(new BasicNameValuePair(CLIENT_TYPE, "android"));
			value.add(new BasicNameValuePair("mac",WelcomeActivity.MAC));
			value.add(new BasicNameValuePair(BIRTHDAY,birthday));
			value.add(new BasicNameValuePair(APP_NAME, "ask")); //产品唯一标识
			try {
				String str=serverAdapter.invokeServerPost(value, "http://www.appsite.example/api/api.php");
				JSONObject jsonObject=new JSONObject(str);
				if(jsonObject.has(STATUS)){
					int status=Integer.parseInt(jsonObject.getString(STATUS));
					result.status=status;
					if(result.status==SUCCESS_CODE){						
						if(jsonObject.has("promo_list")){
							// Every entry needs title and topic_id values. If the second of three
							// entries lacks topic_id, getString throws, data is never set and the
							// call returns status 5.
							JSONArray array=jsonObject.getJSONArray("promo_list");
							for(int i=0;i<array.length();i++){
								JSONObject appObject=array.getJSONObject(i);
								Advertise ad=new Advertise();
								ad.title=appObject.getString("title");
								ad.topicId=appObject.getString("topic_id");
								ads.add(ad);
							}
							result.data=ads;
						}
					}
					if(jsonObject.has(MESSAGE)){
						result.message=jsonObject.getString(MESSAGE);
					}
				}
			} catch (Exception e) {
				result.message=JSONExceptionMessage;
				result.error=ExceptionUtil.printException(e);
				result.status=JSONExceptionCode;
			}
			return result;
		}

}
