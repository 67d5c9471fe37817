/*
 * Holds one mapping of an HTTP URL, a file path and a request path, each empty by default.
 */
package com.torbedex.webserver;

public class UrlMapBean {
	public String httpUrl = "";
	public String filePath = "";
	public String requestPath = "";
}
