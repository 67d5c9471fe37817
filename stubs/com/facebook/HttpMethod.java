/*
 * Stand-in for com.facebook.HttpMethod of the Facebook Android SDK 3.x: the two methods this project
 * sends.
 */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
