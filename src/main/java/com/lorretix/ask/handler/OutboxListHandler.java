/*
 * Pages through the messages the given user sent, like InboxListHandler but asking for the outbox.
 */
package com.lorretix.ask.handler;

import android.app.Activity;

import com.lorretix.ask.control.MessageController;
import com.lorretix.ask.model.MessageType;
import com.lorretix.ask.model.User;
import com.lorretix.ask.util.AskResult;

public class OutboxListHandler extends LorretixBaseListHandler {
    private User mUser;
    private MessageController controller = new MessageController();

    public OutboxListHandler(Activity activity, User user) {
        this.mActivity = activity;
        this.mUser = user;
    }

    @Override
    public AskResult getDataResult() {
        // pageNo * 20 is the start offset; for example, after two successful pages pageNo is 2 and
        // the next request starts at 40.
        AskResult ret = controller.getMessageList(mUser, MessageType.USER_OUTBOX,
                (pageNo * 20));
        return ret;
    }
}
