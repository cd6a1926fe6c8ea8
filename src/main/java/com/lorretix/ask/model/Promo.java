/*
 * Parses a promotion entry of name, description, url and integer score from a JSON object, copying
 * only the keys that are present.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Promo {

	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String URL="url";
	public static final String SCORE = "score";
	/**
	 * Defaults are empty strings and 0, so a partial JSON object still yields non-null text
	 * fields.
	 */
	public String name = "";
	public String description ="";
	public String url="";
	public int score = 0;
	
	public static Promo parsePromo(JSONObject jsonObject) throws JSONException{
		Promo promo = new Promo();
		if(jsonObject.has(NAME)){
			promo.name = jsonObject.getString(NAME);
		}
		if(jsonObject.has(DESCRIPTION)){
			promo.description = jsonObject.getString(DESCRIPTION);
		}
		if(jsonObject.has(URL)){
			promo.url = jsonObject.getString(URL);
		}
		if(jsonObject.has(SCORE)){
			promo.score = jsonObject.getInt(SCORE);
		}
		return promo;
	}
	
}
