/*
 * Builds an advertisement bean from JSON; a missing title or topic_id key leaves that field null.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise extends Base{

	private static final long serialVersionUID = -200605627528470366L;
	/**
	 * Not set by parse, so it stays 0 for parsed beans.
	 */
	public int discuz_id = 0;
	public String title;
	public String topicId;
	private static final String TITLE = "title";
	private static final String TOPIC_ID = "topic_id";

	public static Advertise parse(JSONObject jsonObject) throws JSONException {
		Advertise bean = new Advertise();

		if (jsonObject.has(TITLE)) {
			bean.title = jsonObject.getString(TITLE);
		}

		if (jsonObject.has(TOPIC_ID)) {
			bean.topicId = jsonObject.getString(TOPIC_ID);
		}

		return bean;
	}
}
