/*
 * Pages through one of three user lists for the shared list handler, picked by the kind number
 * given at construction. Each page reads its query values from mParamMap, so refresh(paramMap) can
 * change them. It asks the user controller for 20 users starting at pageNo * 20.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.util.AskResult;

import java.util.HashMap;

public class AskAboutUserListHandler extends LorretixBaseListHandler {

    private int kindId;// 1 attention 2 at 3 recommend user
    private GetUserCtr controller;
    
    public AskAboutUserListHandler(Activity activity,int kind,HashMap<String, String> paramMap) {
        
        this.mActivity = activity;
        this.controller = new GetUserCtr();
        this.mParamMap = paramMap;
        this.kindId = kind;
    }
    
    @Override
    public AskResult getDataResult() {

        AskResult ret = null;
        
        // Kind 1 needs token and uid in the map; for example, pageNo 3 requests 20 users from
        // offset 60.
        if(kindId == 1) {
            String token = mParamMap.get("token");
            String userId = mParamMap.get("uid");
            ret = controller.getFollowUserList(token, userId, (pageNo * 20), 20);
        }
        
        if(kindId == 2) {
            String token = mParamMap.get("token");
            ret = controller.getAtUserList(token, (pageNo * 20), 20);
        }
        
        // Kind 3 sends no token and filters by the pos, medal and age_id entries of the map.
        if(kindId == 3) {
            String pos = mParamMap.get("pos");
            String medal = mParamMap.get("medal");
            String ageId = mParamMap.get("age_id");
            ret = controller.getRecommUserList(pos, medal, ageId, (pageNo * 20), 20);
        }
        
        
        // A kind other than 1, 2 or 3 leaves ret null.
        return ret;
    }
    
    @Override
    public String getEmptyText() {

        // Kind 3, or any unknown kind, gets an empty string rather than the default empty text.
        return kindId == 1 ? mActivity.getString(R.string.attention_empty) : ((kindId == 2 ? mActivity.getString(R.string.at_empty) : ""));
    }

}
