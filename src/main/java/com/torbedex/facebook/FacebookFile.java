/*
 * Value holder for one Facebook photo or video: source url, id, name and folder path; toString
 * gives the name.
 */
package com.torbedex.facebook;

public class FacebookFile {

	public String url = "";
	public String id = "";
	public String name ="";
	public String dmsPath ="";
	
	public FacebookFile(String _url, String _id, String _name, String _dmsPath) {

		url = _url;
		id = _id;
		name = _name;
		dmsPath = _dmsPath;
	}
	
	public String toString() { 
		return name; 
	}
}
