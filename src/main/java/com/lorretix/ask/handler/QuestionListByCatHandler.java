/*
 * Fetches one page of questions for a list whose kind is set by a ListType. The constructor and
 * refresh(paramMap, listType) store the filter map and the type. getDataResult then reads map keys
 * and stored preferences and calls the GetQuestionCtr query that matches the type, asking for 20
 * items from offset pageNo * 20.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.util.AskConstants;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.util.HashMap;

public class QuestionListByCatHandler extends LorretixBaseListHandler{
	
	private GetQuestionCtr questionCtr;
	/**
	 * Defaults to SAME_AGE, though the constructor always replaces it.
	 */
	private AskConstants.ListType listType = AskConstants.ListType.SAME_AGE;
	
	public QuestionListByCatHandler(AskConstants.ListType type,Activity a,HashMap<String,String> paramMap) {
		this.mActivity = a;
		this.mParamMap = paramMap;
		listType = type;
		questionCtr = new GetQuestionCtr();
	}

	/**
	 * Map and type are replaced before the base refresh so that the reload queries with them.
	 */
	public void refresh(HashMap<String,String> paramMap,AskConstants.ListType listType) {
		this.mParamMap = paramMap;
		this.listType = listType;
		this.refresh();
	}
	
	@Override
	public AskResult getDataResult() {
		AskResult result = null;
		// Read on every load, but only SELF_SAME_CITY and ALL_SAME_CITY use it.
		String strCity = SharedPreferencesUtil.getStringValue(mActivity, "location", "北京 朝阳区");
		if(listType == AskConstants.ListType.SAME_AGE){
			String ageId = mParamMap.get("age_id");
			// The stored choice number is sent as a string age scope, alongside the stored
			// birthday.
			int choiceNumb = SharedPreferencesUtil.getIntValue(mActivity, "choiceNumb");
			String ageScope = String.valueOf(choiceNumb);
			long birthDay = SharedPreferencesUtil.getLongValue(mActivity, "babyBirthday");
			String filter = mParamMap.get("filter");

			// With pageNo 3 the offset is 60, so this page asks for items 60 to 79.
			result = questionCtr.getQuestionListByAge(ageId,ageScope, birthDay, "", filter, pageNo * 20,20);
		}
		else if(listType == AskConstants.ListType.WONDERFUL){

			result = questionCtr.getWonderfulQuestionList(pageNo * 20, 20);
		}
		else if(listType == AskConstants.ListType.SELF_SAME_CITY){

			String filter = mParamMap.get("filter");
			result = questionCtr.getQuestionListByPos(strCity, filter, pageNo * 20, 20);
		}
		else if(listType == AskConstants.ListType.ALL_QUESTION){

			// ALL_QUESTION and RESOLVED send identical queries with an empty city; ALL_SAME_CITY
			// differs only by passing the stored city.
			String cat_id = mParamMap.get("cat_id");
			String sub_cat_id = mParamMap.get("sub_cat_id");
			String status = mParamMap.get("status");
			String filter = mParamMap.get("filter");

			result = questionCtr.getQuestionListByCat(cat_id, sub_cat_id, status, "",pageNo*20, 20,filter);
		}
		else if(listType == AskConstants.ListType.RESOLVED){

			String cat_id = mParamMap.get("cat_id");
			String sub_cat_id = mParamMap.get("sub_cat_id");
			String status = mParamMap.get("status");
			String filter = mParamMap.get("filter");

			result = questionCtr.getQuestionListByCat(cat_id, sub_cat_id,  status, "",pageNo * 20, 20,filter);
		}
		else if(listType == AskConstants.ListType.ALL_SAME_CITY){

			String cat_id = mParamMap.get("cat_id");
			String sub_cat_id = mParamMap.get("sub_cat_id");
			String status = mParamMap.get("status");
			String filter = mParamMap.get("filter");

			result = questionCtr.getQuestionListByCat(cat_id, sub_cat_id,  status, strCity,pageNo * 20, 20,filter);
		}

		// Stays null for any list type not handled above.
		return result;
	}

}
