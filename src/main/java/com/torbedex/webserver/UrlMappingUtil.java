/*
 * Keeps one static map from keys built from request paths to UrlMapBean entries. addUrlMap and
 * removeUrlMap convert the path with getKey, which takes the directory part after "/dir/".
 * getUrlMapBean looks up its argument as given, so callers must pass a key already built by
 * getKey.
 */
package com.torbedex.webserver;

import java.util.HashMap;

public class UrlMappingUtil {

	public  static HashMap<String, UrlMapBean> mRoadMap= new HashMap<String, UrlMapBean>();
	
	
	
	public static void addUrlMap(UrlMapBean bean){
		String key = getKey(bean.requestPath);
		if(key!=null){
			// The first bean stored under a key stays, and later beans with the same key are
			// ignored.
			if(!mRoadMap.containsKey(key)){
				mRoadMap.put(key, bean);
			}
		}
	}
	
	public static void removeUrlMap(String path){
		String key = getKey(path);
		if(key!=null){
			if(mRoadMap.containsKey(key)){
				mRoadMap.remove(key);
			}
		}
	}
	
	public static UrlMapBean getUrlMapBean(String path){
		
		return mRoadMap.get(path);
	}
	
	public static void clearMap(){
		mRoadMap.clear();
	}
	
	public static String getKey(String path){
		String key = null;
		
		if(path!=null){
			// Example: "/dir/a/b/x.mp3" gives "a/b". A path with no '/' after "/dir/" makes end
			// smaller than start, and has no key.
			int start = path.indexOf("/dir/")+5;
			int end = path.lastIndexOf('/');
			
			if (end >= start)
				key = path.substring(start, end);
		}
		return key;
	}
	
	
}
