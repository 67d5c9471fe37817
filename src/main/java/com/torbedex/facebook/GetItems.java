/*
 * Lists Facebook content through asynchronous Graph API requests and reports it through a
 * Callback. execute needs an open session with photo and video read permissions, then picks one of
 * three fetches by mPath: the album list for a root path, the uploaded videos for "Video", or the
 * photos of the album whose id is mPath. Each fetch clears its own list, and its response handler
 * refills that list and may set callbackError. It then calls onPostExecute unless cancel was
 * called first. One object shares its lists and error across fetches.
 */
package com.torbedex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.torbedex.rcplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetItems {

	public static final String TAG = "GetItems";
	
	/**
	 * Passed to requestNewReadPermissions; hasReadPhotoPermission and hasReadVideoPermission check
	 * for the same names.
	 */
	private static final List<String> READPHOTOPERMISSIONS = Arrays.asList("user_photos");
	private static final List<String> READVIDEOPERMISSIONS = Arrays.asList("user_videos");
	
	/**
	 * Used only to look up the localized unknown-error message.
	 */
	private Context mContext;
	/**
	 * Needed to build the permission requests.
	 */
	private Activity mActivity;
	/**
	 * Chooses the fetch in execute: a root name lists albums, "Video" lists uploaded videos, and
	 * anything else is treated as an album id.
	 */
	private String mPath;
	/**
	 * Stored as the dmsPath of each album photo.
	 */
	private String folderName;
	/**
	 * Stays null unless a response reported an error or reading it threw.
	 */
	private FacebookError callbackError = null;
	
	/**
	 * Both lists are handed to the callback by reference, so a later fetch on this object clears
	 * what the callback received.
	 */
	private List<FacebookFolder> folderList = new ArrayList<FacebookFolder>();
    private List<FacebookFile> fileList = new ArrayList<FacebookFile>();
    
    private Callback callback;
    
    /**
     * volatile so that a cancel written on one thread is seen by a response handler running on
     * another.
     */
    private volatile boolean cancelled=false;

    public interface Callback {

    	/**
    	 * Files come before folders. Only the list matching the fetch is refilled; the other keeps
    	 * whatever it held before.
    	 */
    	public abstract void onPostExecute(List<FacebookFile> files, List<FacebookFolder> folders, FacebookError error);
    	public abstract void onCancel();
    }

    public GetItems(Context context, Activity activity, String dirPath, String folderName,  Callback callback) {
        mContext = context;
		mActivity = activity;
		mPath = dirPath;
		this.folderName = folderName;
		this.callback = callback;
		cancelled = false;
    }
    
    /**
     * False when there is no active session.
     */
    public boolean hasReadPhotoPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("user_photos");
    }

    public boolean hasReadVideoPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("user_videos");
    }
    
    /**
     * Does nothing unless the session is open; execute builds its own permission requests rather
     * than calling this.
     */
    public void requestReadPhotoPermission() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            // Permission not granted, request it.
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(mActivity, READPHOTOPERMISSIONS);
            session.requestNewReadPermissions(newPermissionsRequest);
        }
    }

    public void requestReadVideoPermission() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            // Permission not granted, request it.
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(mActivity, READVIDEOPERMISSIONS);
            session.requestNewReadPermissions(newPermissionsRequest);
        }
    }

    /**
     * Fetches the user's albums. A fixed "Video" entry goes first with id "Video", so passing that
     * id back as the path routes execute to getVideoFileList.
     */
    protected void getFolderList() {

    	folderList.clear();
    	//add FacebookFolder Video
    	folderList.add(new FacebookFolder("Video", "Video"));

    	Session session = Session.getActiveSession();
        Bundle params = new Bundle();
        
        // Use the Request class to execute an API call to the your path
        Request request = new Request(session, "me/albums", params, HttpMethod.GET, new Request.Callback() {

        	public void onCompleted(Response response) {

                try {

                	GraphObject go  = response.getGraphObject();
                	FacebookRequestError error = response.getError();

                	if (error == null) {

                		if (go != null) {

                			if (go.getProperty("data") != null) {

                				JSONArray arr = new JSONArray(go.getProperty("data").toString());

                				for (int i = 0; i < arr.length(); i++) {

                					JSONObject json_obj = (JSONObject)arr.get(i);
                					// getString throws when id or name is missing; that ends the
                					// loop and reports OTHER_ERRORS with the albums read so far
                					// still in the list.
                					folderList.add(new FacebookFolder(json_obj.getString("id"), json_obj.getString("name")));
                				}
                			}
                		}
                	} else {

                		// The Graph error type string becomes the message.
                		callbackError = new FacebookError(FacebookError.FACEBOOK_ERRORS, error.getErrorType());
                	}
                }
                catch (Exception e) {

                	callbackError = new FacebookError(FacebookError.OTHER_ERRORS, mContext.getString(R.string.unknown_error));
                }
                finally {

                	// Because this is in finally, the callback fires after success and after
                	// errors alike, unless cancel came first.
                	if (!cancelled) {

            			onPostExecute();
            		}
            	}
            }
        });

        params = request.getParameters();
        // Asks only for the fields the handler reads; set before executeAsync so the request
        // carries it.
        params.putString("fields", "id,name");
        
	    // Execute the request asynchronously.
	    request.executeAsync();
    }
    
    protected void getAlbumFileList() {
    	
    	fileList.clear();
    	
    	Session session = Session.getActiveSession();
    	Bundle params = new Bundle();

    	// mPath holds an album id on this route, so the request goes to that album's photos.
    	Request request = new Request(session, mPath+"/photos", params, HttpMethod.GET, new Request.Callback() {

    		public void onCompleted(Response response) {

                try {

                	GraphObject go  = response.getGraphObject();
                	FacebookRequestError error = response.getError();

                	if (error == null) {

                		if (go != null) {

                			if (go.getProperty("data") != null) {

                				JSONArray arr = new JSONArray(go.getProperty("data").toString());

                				for (int i = 0; i < arr.length(); i++) {

                					JSONObject json_obj = (JSONObject)arr.get(i);

                					// Photos without a name use their id as name
                					try {
                						// getString throws when the photo has no name, which sends
                						// it to the fallback below.
                						FacebookFile fb = new FacebookFile(json_obj.getString("source"), json_obj.getString("id"), json_obj.getString("name"), folderName);
                						fileList.add(fb);
										
									} catch (Exception e) {
										
										// The id stands in as the name. If source or id is missing
										// too, this throws again, escapes to the outer catch and
										// ends the loop.
										FacebookFile fb = new FacebookFile(json_obj.getString("source"), json_obj.getString("id"), json_obj.getString("id"), folderName);
                						fileList.add(fb);
									}
                				}
                			}
                		}
                	} else {

                		callbackError = new FacebookError(FacebookError.FACEBOOK_ERRORS, error.getErrorType());
                	}
                }
                catch (Exception e) {

                	// Any exception, including malformed JSON, is reported with a generic
                	// localized message instead of its details.
                	callbackError = new FacebookError(FacebookError.OTHER_ERRORS, mContext.getString(R.string.unknown_error));
                }
                finally {

                	if (!cancelled) {

            			onPostExecute();
            		}
            	}
            }
        });

    	params = request.getParameters();
        params.putString("fields", "source,name,id");
        
	    // Execute the request asynchronously.
	    request.executeAsync();
    }
    
    protected void getVideoFileList() {
    	
    	fileList.clear();
    	
    	Session session = Session.getActiveSession();
    	Bundle params = new Bundle();

    	// Uploaded videos are fetched for the current user regardless of mPath.
    	Request request = new Request(session, "/me/videos/uploaded", params, HttpMethod.GET, new Request.Callback() {

    		public void onCompleted(Response response) {

                try {

                	GraphObject go  = response.getGraphObject();
                	FacebookRequestError error = response.getError();

                	if (error == null) {

                		if (go != null) {

                			if (go.getProperty("data") != null) {

                				JSONArray arr = new JSONArray(go.getProperty("data").toString());

                				for (int i = 0; i < arr.length(); i++) {

                					JSONObject json_obj = (JSONObject)arr.get(i);

                					// Videos without a name use their id as name
                					try {
                						// dmsPath is mPath, which is "Video" on this route.
                						FacebookFile fb = new FacebookFile(json_obj.getString("source"), json_obj.getString("id"), json_obj.getString("name"), mPath);
                						fileList.add(fb);
										
									} catch (Exception e) {
										
										FacebookFile fb = new FacebookFile(json_obj.getString("source"), json_obj.getString("id"), json_obj.getString("id"), mPath);
                						fileList.add(fb);
									}
                					
                					
                				}
                			}
                		}
                	} else {

                		callbackError = new FacebookError(FacebookError.FACEBOOK_ERRORS, error.getErrorType());
                	}
                }
                catch (Exception e) {

                	callbackError = new FacebookError(FacebookError.OTHER_ERRORS, mContext.getString(R.string.unknown_error));
                }
                finally {

                	if (!cancelled) {

            			onPostExecute();
            		}
            	}
            }
        });

    	params = request.getParameters();
        // Same field list as the photo fetch, since the handler reads source, name and id.
        params.putString("fields", "source,name,id");
	    // Execute the request asynchronously.
	    request.executeAsync();
    }
    
    public void execute() {

    	Session session = Session.getActiveSession();
    	if (session != null && session.isOpened()) {

    		// Photo permission is requested first. Video permission is asked for only once photos
    		// are granted.
    		if (!hasReadPhotoPermission()) {

    			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, READPHOTOPERMISSIONS);
    			session.requestNewReadPermissions(newPermissionsRequest);
    		}

    		if (!hasReadVideoPermission() && hasReadPhotoPermission()) {

    			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, READVIDEOPERMISSIONS);
    			session.requestNewReadPermissions(newPermissionsRequest);
    		}

    		// Fetching starts only when both permissions are present at this check. Otherwise this
    		// call does nothing more and no callback fires.
    		if (hasReadVideoPermission() && hasReadPhotoPermission()) {

    			// Three spellings count as the root, for example "/Facebook" lists albums just as
    			// "Facebook" does.
    			if (mPath.equals("Facebook")||mPath.equals("/Facebook")||mPath.equals("/")){
    				getFolderList();
    			} else if (mPath.equals("Video")) {
    				getVideoFileList();
    			} else {
    				getAlbumFileList();
    			}
    		}
    	}
    }
    
    private void onPostExecute() {

		if(callback!=null){
			callback.onPostExecute(fileList, folderList, callbackError);
		}
	}
    
    private void onCancel() {

    	if(callback!=null){
			callback.onCancel();
		}
    }
    
    /**
     * Only a non-null callback flips cancelled. A request already sent keeps running, and only its
     * result callback is suppressed.
     */
    public void cancel() {
    	
    	if (callback != null) {
    		cancelled = true;
    		onCancel();
    	}
    }
    
    public boolean isCanceled() {
		
		return cancelled;
	}
}
