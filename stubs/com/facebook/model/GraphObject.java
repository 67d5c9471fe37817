/*
 * Stand-in for com.facebook.model.GraphObject of the Facebook Android SDK 3.x: a JSON object of the
 * Graph API (arrays come back as org.json.JSONArray, whose toString() is the JSON text).
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}
}
