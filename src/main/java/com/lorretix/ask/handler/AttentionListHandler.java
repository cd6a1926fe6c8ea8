/*
 * Pages through one user's follow list, 20 users at a time, starting at offset pageNo * 20.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.util.AskResult;

public class AttentionListHandler extends LorretixBaseListHandler {
    private String mUid;
    private String mToken;
    private GetUserCtr controller;

    /**
     * token and uid are fixed here; because getDataResult reads these fields and not mParamMap,
     * refresh(paramMap) does not change what is requested.
     */
    public AttentionListHandler(Activity activity, String token, String uid) {
        this.mActivity = activity;
        this.mUid = uid;
        this.mToken = token;
        this.controller = new GetUserCtr();
    }

    @Override
    public AskResult getDataResult() {
        AskResult ret = controller.getFollowUserList(mToken, mUid, (pageNo * 20),
                20);
        return ret;
    }

    @Override
    public String getEmptyText() {
        return mActivity.getString(R.string.attention_empty);
    }
}
