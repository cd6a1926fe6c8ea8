/*
 * Fetches questions related to one question, using the id and title from the map given to the
 * constructor.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.util.AskResult;

import java.util.HashMap;

public class RelateQuestionListHandler extends LorretixBaseListHandler{

	private GetQuestionCtr questionCtr;

	public RelateQuestionListHandler(Activity a,HashMap<String,String> paramMap) {
		mActivity = a;
		mParamMap = paramMap;

		questionCtr = new GetQuestionCtr();
	}
	
	@Override
	public AskResult getDataResult() {
		AskResult result = null;

		// Paging is not used, so every load sends the same id and title.
		String qId = mParamMap.get("qId");
		String questionTitle = mParamMap.get("questionTitle");

		result = questionCtr.getRelateQuestionList(qId, questionTitle);

		return result;
	}

	
}
