/*
 * Reads the outcome of a favorite action: an int affect_row and an errstr message, each optional.
 * A missing affect_row stays 0 and a missing errstr stays null.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFavoriteQuestion extends Base{
	private static final String AFFECT_ROW = "affect_row";
	private static final String ERRSTR = "errstr";

	public int affect_row;
	public String errstr;

	public static SetFavoriteQuestion parse(JSONObject obj) throws JSONException {
		SetFavoriteQuestion m = new SetFavoriteQuestion();
		if(obj.has(AFFECT_ROW)) {
			m.affect_row = obj.getInt(AFFECT_ROW);
		}
		if(obj.has(ERRSTR)) {
			m.errstr = obj.getString(ERRSTR);
		}
		return m;
	}

}
