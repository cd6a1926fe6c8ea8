/*
 * Loads pages of recommended users filtered by position, medal and age id, all fixed at
 * construction.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.util.AskResult;

import java.util.HashMap;

public class SearchHandler extends LorretixBaseListHandler  {

	private GetUserCtr controller;
	private String mPos;
	private String mMedal;
	private String mAgeId;
	
	public SearchHandler(Activity a, String pos, String medal,String ageId,
			HashMap<String, String> paramMap) {
		mActivity = a;
		mPos = pos;
		mMedal = medal;
		mAgeId = ageId;
		controller = new GetUserCtr();
	}
	
	@Override
	public AskResult getDataResult() {
		// Asks for 20 users per page; with pageNo 1 the request starts at user 20.
		AskResult result = controller.getRecommUserList(mPos,mMedal,mAgeId, pageNo * 20,
				20);
		return result;
	}

	
}
