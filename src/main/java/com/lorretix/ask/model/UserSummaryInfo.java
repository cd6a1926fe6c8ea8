package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSummaryInfo extends Base {

    public List<UserInfo> userInfoList = new ArrayList<UserInfo>();

    /**
     * The whole JSON object is parsed as a single user, so userInfoList always holds exactly one
     * entry.
     */
    public static UserSummaryInfo parseUser(JSONObject jsonObject) throws JSONException {
        UserSummaryInfo user = new UserSummaryInfo();
        List<UserInfo> list = new ArrayList<UserInfo>();
        UserInfo m = new UserInfo();
        m = Members.parse(jsonObject, m);
        list.add(m);
        user.userInfoList = list;

        return user;

    }
}
