/*
 * Pairs a Facebook folder id with its name; toString gives the name.
 */
package com.torbedex.facebook;

public class FacebookFolder {

	public String id = "";
	public String name = "";
	
	public FacebookFolder(String _id, String _name) {

		id = _id;
		name = _name;
	}
	
	public String toString() { 
		return name; 
	}
}
