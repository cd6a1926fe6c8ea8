/*
 * Reads a vote result nested under vote, holding a vote count and an answer id.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAnswerVote extends Base{
	
	private static final String VOTE_NUM = "vote_num";
	private static final String ANSWER_ID = "answer_id";
	private static final String VOTE = "vote";
	

	public Vote vote;
	
	/**
	 * Returns a new instance and leaves the receiver untouched.
	 */
	public SetAnswerVote parse(JSONObject obj) throws JSONException {
		SetAnswerVote m = new SetAnswerVote() ;
		if(obj.has(VOTE)) {
			Vote vote = new Vote();
			JSONObject voteObj = obj.getJSONObject(VOTE);
			// Inside vote, both vote_num and answer_id are required: getInt throws if either is
			// missing.
			vote.voteNum = voteObj.getInt(VOTE_NUM);
			vote.answerId = voteObj.getInt(ANSWER_ID);
			m.vote = vote;
		}
		return m;
	}
}
