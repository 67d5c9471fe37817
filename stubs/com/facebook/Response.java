/*
 * Stand-in for com.facebook.Response of the Facebook Android SDK 3.x: the answer of a Request, either
 * a graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	final JSONObject json;
	private final FacebookRequestError error;

	Response(JSONObject json, FacebookRequestError error) {
		this.json = json;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return json == null ? null : new GraphObject(json);
	}
}
