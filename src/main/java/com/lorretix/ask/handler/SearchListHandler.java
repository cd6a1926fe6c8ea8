/*
 * Runs a keyword search for either questions or members, 20 results per page from offset pageNo *
 * 20. mIsQuestion picks the controller in getDataResult and the message in getEmptyText, so both
 * follow the same mode.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.control.GetSearchCtr;
import com.lorretix.ask.util.AskResult;

public class SearchListHandler extends LorretixBaseListHandler  {

	private GetQuestionCtr controller1;
	private GetSearchCtr controller2;
	
	private String mKeyword;
	private boolean mIsQuestion=true;
	
	public SearchListHandler(Activity a, String keyword,
			boolean isQuestion) {
		mActivity = a;
		mKeyword = keyword;
		mIsQuestion = isQuestion;
		controller1 = new GetQuestionCtr();
		controller2 = new GetSearchCtr();
	}
	/**
	 * Only changes which controller the next load uses; it does not reload on its own.
	 */
	public void setQuestion(boolean isQuestion){
		mIsQuestion = isQuestion;
	}

	public void refresh(String keyword){
		// The keyword is set before refresh so the reload searches for it.
		mKeyword = keyword;
		this.refresh();
	}
	
	@Override
	public AskResult getDataResult() {
		AskResult result;
		if(mIsQuestion){
			result = controller1.getSearchQuestionList(mKeyword, pageNo * 20,
					20);
		}
		else{
			// Member search passes an empty second argument along with the keyword.
			result = controller2.getMemberInfo(mKeyword, "", pageNo * 20, 20);
		}
		return result;
	}

	@Override
	public String getEmptyText() {
		String strEmpty="";
		// The current keyword is inserted into the empty-list message for the active mode.
		if(mIsQuestion){
			strEmpty = String.format(mActivity.getString(R.string.search_empty), mKeyword);
		}
		else{
			strEmpty = String.format(mActivity.getString(R.string.search_user_empty), mKeyword);
		}
		return strEmpty;
	}
	
}
