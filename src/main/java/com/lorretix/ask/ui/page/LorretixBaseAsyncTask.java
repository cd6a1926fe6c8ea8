/*
 * Loads one page in the background through the subclass's getAskResult and reports it on the UI
 * thread to an AbstractDataResponseHandler. The action type given at construction decides which
 * callback and which status code are used.
 */
package com.lorretix.ask.ui.page;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.GetQuestionInfo;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AskUtil;

import java.util.ArrayList;

public abstract class LorretixBaseAsyncTask extends AsyncTask<Void, Void, AbstractDataResult<Base>>{

	public Context mContext;
	public  int mActionType;
	public AbstractDataResponseHandler<AbstractDataResult<Base>> mResponseHandler;
	public static final int FIRST_LOADING = 0;
	public static final int NEXT_LOADING  = 1;
	public static final int DOWN_REFRESH = 2;
	
	public LorretixBaseAsyncTask(Context context, int actionType,
			AbstractDataResponseHandler<AbstractDataResult<Base>> responseHandler){
		this.mContext = context;
		this.mActionType  = actionType;
		this.mResponseHandler = responseHandler;
	}
	
	/**
	 * Status 0 copies the data in, -1 means no network, -2 means any exception, including one from
	 * getAskResult, and other values come from the server result along with its error and message.
	 */
	@Override
	protected AbstractDataResult<Base> doInBackground(Void... params) {
		AbstractDataResult<Base> obj = new AbstractDataResult<Base>();
		try {
			if(AskUtil.hasNetwork(mContext)) {
				AskResult ret = getAskResult();
								
				obj.status = ret.status;
				if(ret.status == 0){
					// get question detail
					if (ret.data instanceof GetQuestionInfo) {
						// add question into list
						obj.values = new ArrayList<Base>();
						// A question detail becomes one list with the question first and its
						// answers after it, so maxItems is one more than the answer count.
						GetQuestionInfo qInfo = (GetQuestionInfo) ret.data;
						obj.values.add(qInfo.qInfo);
						// add answer into list
						obj.values.addAll(qInfo.aList);
						obj.maxItems = obj.values.size();
					} else {
						// get question list, search question list
						obj.values = (ArrayList<Base>) ret.data;
						// Any other data must be an ArrayList; anything else throws here and ends
						// as status -2.
						obj.maxItems = obj.values.size();
					}
					
				}else{
					obj.error = ret.error;
					obj.message = ret.message;
					}
			} else {
				obj.message = "无法连接网络";
				obj.status = -1;
			}
		} catch (Exception e) {
			obj.message = "系统错误";
			obj.status = -2;
		}
		
		return obj;
	}
	
	/**
	 * Maps outcome and action to a callback: a successful DOWN_REFRESH calls resultTopAvailable
	 * with REQUEST_SUCCESS, and a failed FIRST_LOADING calls resultAvailable with
	 * REQUEST_FIRST_FAILED. An unknown action type calls nothing.
	 */
	@Override
	protected void onPostExecute(AbstractDataResult<Base> result) {
		// update view
		if (result.status == 0) {
			// success
			if(mActionType == FIRST_LOADING) {
				mResponseHandler.resultAvailable(
						AbstractDataLoaderHandler.REQUEST_FIRST_SUCCESS, 
						result);
			} else if( mActionType == NEXT_LOADING){
				mResponseHandler.resultAvailable(	
						AbstractDataLoaderHandler.REQUEST_SUCCESS, 
						result);
			} else if(mActionType == DOWN_REFRESH){
				mResponseHandler.resultTopAvailable(
						AbstractDataLoaderHandler.REQUEST_SUCCESS, 
						result);
			}
		} else {
			// Failures with no message get a generic retry message before being reported.
			if (TextUtils.isEmpty(result.message))
				result.message = "请求失败，请重试";
			// error
			if(mActionType == FIRST_LOADING) {

				mResponseHandler.resultAvailable(
						AbstractDataLoaderHandler.REQUEST_FIRST_FAILED, 
						result);
			} else if( mActionType == NEXT_LOADING){

				mResponseHandler.resultAvailable(	
						AbstractDataLoaderHandler.REQUEST_FAILED, 
						result);
			} else if(mActionType == DOWN_REFRESH){

				mResponseHandler.resultTopAvailable(
						AbstractDataLoaderHandler.REQUEST_FAILED, 
						result);
				
			}
		}
	}


	public abstract AskResult getAskResult();

}
