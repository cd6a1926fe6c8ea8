/*
 * Parses a category with its id, name and subcategories; each subcategory object is filled by
 * SubCategoryInfo.parse into a fresh instance.
 */
package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo {
	public String id = "";// 分类ID
	public String name = "";// 分类名称
	public List<SubCategoryInfo> sList = new ArrayList<SubCategoryInfo>();
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String SUBCATEGORY = "subcategory";

	public static CategoryInfo parse(JSONObject jsonObject) throws JSONException {
		CategoryInfo bean = new CategoryInfo();
		List<SubCategoryInfo> sList = new ArrayList<SubCategoryInfo>();
		if (jsonObject.has(ID)) {
			bean.id = jsonObject.getString(ID);
		}

		if (jsonObject.has(NAME)) {
			bean.name = jsonObject.getString(NAME);
		}

		if (jsonObject.has(SUBCATEGORY)) {
			JSONArray array = jsonObject.getJSONArray(SUBCATEGORY);
			for (int i = 0; i < array.length(); i++) {
				// A non-object array element throws ClassCastException here.
				JSONObject item = (JSONObject) array.get(i);
				SubCategoryInfo s = new SubCategoryInfo();
				s = SubCategoryInfo.parse(item, s);
				sList.add(s);
			}
			// sList is replaced only when subcategory is present; otherwise the empty default list
			// remains.
			bean.sList = sList;
		}
		return bean;
	}
}
