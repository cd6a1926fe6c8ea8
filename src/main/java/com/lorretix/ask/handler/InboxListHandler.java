/*
 * Pages through the given user's received messages, passing pageNo * 20 as the start offset;
 * MessageController adds the limit of 20.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.control.MessageController;
import com.lorretix.ask.model.MessageType;
import com.lorretix.ask.model.User;
import com.lorretix.ask.util.AskResult;

public class InboxListHandler extends LorretixBaseListHandler {
    private User mUser;
    private MessageController controller;

    /**
     * user must not be null, because getMessageList reads its login string; getEmptyText is not
     * overridden, so the default empty text is shown.
     */
    public InboxListHandler(Activity activity, User user) {
        this.mActivity = activity;
        this.mUser = user;
        this.controller = new MessageController();
    }

    @Override
    public AskResult getDataResult() {
        AskResult ret = controller.getMessageList(mUser, MessageType.USER_INBOX,
                (pageNo * 20));
        return ret;
    }
}
