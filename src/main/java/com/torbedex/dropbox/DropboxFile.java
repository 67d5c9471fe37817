/*
 * Value holder for one Dropbox entry: toString gives its name, and the two-argument constructor
 * leaves url empty.
 */
package com.torbedex.dropbox;

public class DropboxFile {

	public String url = "";
	public String name ="";
	public String dmsPath ="";
	
	public DropboxFile(String _name, String _dmsPath) {

		name = _name;
		dmsPath = _dmsPath;
	}
	
	public DropboxFile(String _url, String _name, String _dmsPath) {
		
		url = _url;
		name = _name;
		dmsPath = _dmsPath;
	}
	
	public String toString() { 
		return name; 
	} 
}
