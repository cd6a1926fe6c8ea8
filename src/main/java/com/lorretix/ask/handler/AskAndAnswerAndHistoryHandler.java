/*
 * Pages through the questions a user asked or answered, or the favorite question list, 20 per
 * page, choosing the controller call by the action string given at construction.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.util.AskResult;

public class AskAndAnswerAndHistoryHandler extends LorretixBaseListHandler {
    
    private String mAction;
    private String mUid;
    private GetQuestionCtr controller;
    
    /**
     * action must be non-null, since both methods call equals on it; uid is passed unchanged to
     * every request.
     */
    public AskAndAnswerAndHistoryHandler(String action,Activity activity,String uid) {
        
        this.mActivity = activity;
        this.mAction = action;
        this.mUid = uid;
        this.controller = new GetQuestionCtr();
    }
    
    @Override
    public AskResult getDataResult() {

        AskResult ret = null;
        
        // Each branch asks for 20 items starting at pageNo * 20; an action other than question,
        // answer or history leaves ret null.
        if(mAction.equals("question")) {
           
            ret = controller.getMyAskQuestionList(mUid, (pageNo * 20), 20);
        }
        else if(mAction.equals("answer")) {
            
            ret = controller.getMyAnswerQuestionList(mUid, (pageNo * 20), 20);
        }
        else if(mAction.equals("history")) {
            
            ret = controller.getFavoriteQuestionList(mUid, (pageNo * 20), 20);
        }
        
        return ret;
    }
    
    @Override
    public String getEmptyText() {

        // Each known action has its own empty text; any other action shows an empty string.
        return mAction.equals("question") ? mActivity.getString(R.string.mine_question_empty) : ((mAction.equals("answer") ? mActivity.getString(R.string.mine_answer_empty) : (mAction.equals("history") ? mActivity.getString(R.string.mine_history_empty) : "")));
    }

}
