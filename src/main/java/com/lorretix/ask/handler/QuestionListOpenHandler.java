/*
 * Loads a page of questions, picking the query from the map's category value. One value selects
 * the open-question list, and another selects the category list filtered by the stored location.
 * Each asks for 20 items from offset pageNo * 20.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.util.HashMap;

public class QuestionListOpenHandler extends LorretixBaseListHandler  {
	
	private GetQuestionCtr questionCtr;
	
	public QuestionListOpenHandler(Activity a,HashMap<String,String> paramMap) {
		this.mActivity = a;
		this.mParamMap = paramMap;
		questionCtr = new GetQuestionCtr();
	}
	
	@Override
	public AskResult getDataResult() {
		AskResult result = null;

		String cateGory = mParamMap.get("category");
		String cat_id = mParamMap.get("cat_id");
		String sub_cat_id = mParamMap.get("sub_cat_id");
		String status = mParamMap.get("status");

		String strCity = SharedPreferencesUtil.getStringValue(mActivity, "location", "北京 朝阳区");
		String filter = mParamMap.get("filter");

		// category must be present in the map; any value other than the two compared here returns
		// null.
		if(cateGory.equals("未解决")){
			result = questionCtr.getOpenQuestionList(cat_id,sub_cat_id, pageNo*20,20);
		}
		else if(cateGory.equals("同城")){
			result = questionCtr.getQuestionListByCat(cat_id, sub_cat_id, status, strCity, pageNo * 20, 20, filter);
		}
		return result;
	}

}
