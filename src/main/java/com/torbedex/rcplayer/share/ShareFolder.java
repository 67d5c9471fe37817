/*
 * Pairs an album's Graph id, kept as path, with its name; toString shows the name.
 */
package com.torbedex.rcplayer.share;

public class ShareFolder {
	public String path="";
	public String name="";
	
	
	public ShareFolder(String _path, String _name)
	{
		path = _path;
		name = _name;
	}
	@Override
	public String toString() {
		return name;
	}	
}
