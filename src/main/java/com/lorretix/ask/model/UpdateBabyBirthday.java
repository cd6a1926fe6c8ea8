package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBabyBirthday extends Base{
	public static final String AFFECT_ROW = "affect_row";
	public String affectRow="";
	
	/**
	 * Stays "" when affect_row is absent. A number sent by the server is kept as its string form.
	 */
	public static UpdateBabyBirthday parse(JSONObject jsonObject) throws JSONException{
		UpdateBabyBirthday  jo = new UpdateBabyBirthday();
		if(jsonObject.has(AFFECT_ROW)){
			jo.affectRow = jsonObject.getString(AFFECT_ROW);
		}
		return jo;
		}
	
}
