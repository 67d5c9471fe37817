/*
 * Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3.x: the "me" object.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return (String) getProperty("id");
	}

	public String getName() {
		return (String) getProperty("name");
	}
}
