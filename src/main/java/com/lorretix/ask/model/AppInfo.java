/*
 * Maps title, desc, img and url keys onto an activity bean; each missing key leaves an empty
 * string.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新活动实体信息类
 */

public class AppInfo extends Base {
	private static final long serialVersionUID = 1L;

	public String title = "";
	public String desc = "";
	public String imgPath = "";
	public String url = "";

	private static final String TITLE = "title";
	private static final String DESC = "desc";
	/**
	 * The JSON key is img, stored in imgPath.
	 */
	private static final String IMGPATH = "img";
	private static final String URL = "url";

	public static AppInfo parse(JSONObject jsonObject) throws JSONException {
		AppInfo bean = new AppInfo();

		if (jsonObject.has(TITLE)) {
			bean.title = jsonObject.getString(TITLE);
		}

		if (jsonObject.has(DESC)) {
			bean.desc = jsonObject.getString(DESC);
		}

		if (jsonObject.has(IMGPATH)) {
			bean.imgPath = jsonObject.getString(IMGPATH);
		}

		if (jsonObject.has(URL)) {
			bean.url = jsonObject.getString(URL);
		}
		return bean;
	}

}
