/*
 * Parses the hot_keywords array into keyword and points pairs; a missing array gives an empty
 * list.
 */
package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotKeyWords extends Base{

	/**
	 * Not set by parse, which is static and returns only the list.
	 */
	public int total_count;
	private static final String HOT_KEYWORDS = "hot_keywords";
	private static final String KEYWORD = "keyword";
	private static final String POINTS = "points";
	private static final String TOTAL_COUNT = "total_count";
	public static List<HotKeyWordsInfo> parse(JSONObject jsonObject) throws JSONException {
		List<HotKeyWordsInfo> hList = new ArrayList<HotKeyWordsInfo>();
		if (jsonObject.has(HOT_KEYWORDS)) {
			JSONArray array = jsonObject.getJSONArray(HOT_KEYWORDS);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.get(i);
				HotKeyWordsInfo h = new HotKeyWordsInfo();
				// Unlike the other parsers, keyword and points are required: getString and getInt
				// throw JSONException when either is absent.
				h.keyword = item.getString(KEYWORD);
				h.points = item.getInt(POINTS);
				hList.add(h);
			}
		}
		return hList;
	}
}
