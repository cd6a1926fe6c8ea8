/*
 * Fills a caller-supplied subcategory with id and name from JSON and returns it. Absent keys keep
 * the object's current values, so name stays empty unless set.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryInfo{

	public String id;
	public String name = "";
	
	private static final String ID = "id";
	private static final String NAME = "name";
	
	public static SubCategoryInfo parse(JSONObject jsonObject, SubCategoryInfo cInfo) throws JSONException {
		
		if(jsonObject.has(ID)){
			cInfo.id = jsonObject.getString(ID);
		}
		if(jsonObject.has(NAME)){
			cInfo.name = jsonObject.getString(NAME);
		}
		
		return cInfo;
	}
}
