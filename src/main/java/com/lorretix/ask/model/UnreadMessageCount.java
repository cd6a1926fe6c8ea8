package com.lorretix.ask.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every counter starts at 0, so a missing key reads as no unread messages of that kind.
 */
public class UnreadMessageCount implements Serializable {

    private static final long serialVersionUID = 3074361733424269963L;

    public static final String FRIEND = "friend";
    public static final String REPLY = "reply";
    public static final String SYSTEM = "system";
    public static final String USER = "user";
    public static final String CONTACT = "contact";
    public int user = 0;
    public int system = 0;
    public int reply = 0;
    public int friend = 0;
    public int contact = 0;

    /**
     * A key present with a value getInt cannot turn into a number throws JSONException instead of
     * leaving 0.
     */
    public static UnreadMessageCount parseUnreadMessageCount(JSONObject json) throws JSONException {
        UnreadMessageCount message = new UnreadMessageCount();
        if (json.has(USER))
            message.user = json.getInt(USER);
        if (json.has(SYSTEM))
            message.system = json.getInt(SYSTEM);
        if (json.has(REPLY))
            message.reply = json.getInt(REPLY);
        if (json.has(FRIEND))
            message.friend = json.getInt(FRIEND);
        if (json.has(CONTACT))
            message.contact = json.getInt(CONTACT);
        return message;
    }

}
