/*
 * Pages through the questions asked of the current user, 20 per page starting at offset pageNo *
 * 20, using the token entry of the parameter map.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.util.AskResult;

import java.util.HashMap;

public class AskYouQuestionListHandler extends LorretixBaseListHandler
{
    
    private GetQuestionCtr questionCtr;
    
    /**
     * paramMap must contain a token entry; it is looked up at each page request, not here.
     */
    public AskYouQuestionListHandler(Activity activity,HashMap<String, String> paramMap) {
        
        this.mActivity = activity;
       
        this.mParamMap = paramMap;
        this.questionCtr = new GetQuestionCtr();
    }
    
    @Override
    public AskResult getDataResult() {

        AskResult ret = null;
        
        // The token is read on every page, and refresh(paramMap) can replace the map between
        // requests.
        String token = mParamMap.get("token");
        
        ret = questionCtr.getAskYouQuestionList(token, (pageNo * 20), 20);
        
        return ret;
    }
    
    @Override
    public String getEmptyText() {

        return mActivity.getString(R.string.ask_you_question_empty);
    }
    
    
    
}
