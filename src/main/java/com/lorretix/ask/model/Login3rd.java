/*
 * Wraps the token string a JSON response may carry; parse leaves token null when the token key is
 * absent.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Login3rd extends Base{
	public static final String TOKEN = "token";
	public String token;
	
	public static Login3rd parse(JSONObject obj) throws JSONException {
		Login3rd bean = new Login3rd();
		if(obj.has(TOKEN)) {
			bean.token = obj.getString(TOKEN);
		}
		return bean;
	}	
}
