package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Vote {
    public int voteNum;
    public int answerId;

    private static final String VOTE_NUM = "vote_num";
    private static final String ANSWER_ID = "answer_id";

    /**
     * A missing key leaves that field at 0, which looks the same as a real zero.
     */
    public static Vote parse(JSONObject jsonObject) throws JSONException {
        Vote vote = new Vote();
        if (jsonObject.has(VOTE_NUM)) {
            vote.voteNum = jsonObject.getInt(VOTE_NUM);
        }
        if (jsonObject.has(ANSWER_ID)) {
            vote.answerId = jsonObject.getInt(ANSWER_ID);
        }
        return vote;
    }
}
