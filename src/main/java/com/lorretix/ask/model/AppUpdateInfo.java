/*
 * Parses the update-check response into a URL, a description and two flags; it does not extend
 * Base, so it carries no _id. Missing keys keep an empty string or false.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateInfo {

	public String update_url = "";
	public String description = "";
	public boolean  need_update = false;
	public boolean must_be_upgraded = false;

	public static final String UPDATE_URL = "update_url";
	public static final String DESCRIPTION = "description";
	public static final String NEED_UPDATE = "need_update";
	public static final String MUST_BE_UPGRADED = "must_be_upgraded";

	public static AppUpdateInfo parse(JSONObject jsonObject)
			throws JSONException {
		AppUpdateInfo bean = new AppUpdateInfo();

		if (jsonObject.has(UPDATE_URL)) {
			bean.update_url = jsonObject.getString(UPDATE_URL);
		}

		if (jsonObject.has(DESCRIPTION)) {
			bean.description = jsonObject.getString(DESCRIPTION);
		}

		if (jsonObject.has(NEED_UPDATE)) {
			// JSONObject.getBoolean also accepts the strings "true" and "false"; any other value
			// throws JSONException.
			bean.need_update = jsonObject.getBoolean(NEED_UPDATE);
		}

		if (jsonObject.has(MUST_BE_UPGRADED)) {
			bean.must_be_upgraded = jsonObject.getBoolean(MUST_BE_UPGRADED);
		}
		return bean;
	}
}
