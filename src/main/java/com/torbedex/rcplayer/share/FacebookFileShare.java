/*
 * Shares a media file to Facebook through the SDK's Session and Request classes. setSession opens
 * or reopens the active session and registers this object on RCPlayer; goStep1 then requests any
 * missing read or publish permission, drops that registration, advances the ShareHandler and loads
 * the user's albums. The album list reaches the handler once the default album is found or its
 * creation has finished. The upload methods post a photo to an album, or a video to the account,
 * from a local file or a URL, and report progress and the result through a ShareHandler
 * notification id and a toast.
 */
package com.torbedex.rcplayer.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.JComparotor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFileShare {
	/**
	 * Albums from the latest fetch, sorted with JComparotor; cleared at the start of each fetch
	 * and extended with the default album when that album is created.
	 */
	public ArrayList<ShareFolder> shareFolderList = new ArrayList<ShareFolder>();
	
	
	/**
	 * Must be set before goStep1 or any upload method, which dereference it without a null check;
	 * it supplies the file's media type, notification ids and the folder-list callbacks.
	 */
	public ShareHandler mShareHandler;
	private RCPlayer mRCPlayer;
	
	public FacebookFileShare(RCPlayer rcp)
	{
		mRCPlayer = rcp;
	}
	
	
	
	private static final List<String> PUBPERMISSIONS = Arrays.asList(
			"publish_actions");
	private static final List<String> READPHOTOPERMISSIONS = Arrays.asList("user_photos");
	private static final List<String> READVIDEOPERMISSIONS = Arrays.asList("user_videos");
	
	/**
	 * Asks for both user_photos and user_videos at open time. A session that exists but is neither
	 * opened nor closed is opened for read with that request; any other state goes through
	 * openActiveSession with the login UI allowed.
	 */
	public void setSession()
	{
		Session.OpenRequest requestRead = new Session.OpenRequest(mRCPlayer);
		
		requestRead.setPermissions(Arrays.asList("user_photos","user_videos"));
		requestRead.setCallback( mRCPlayer.mFacebookStatusCallback);
		
		Session session = Session.getActiveSession();
		mRCPlayer.mFacebookFileShare = this;
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(requestRead);
		} else {
			Session.openActiveSession(mRCPlayer, true, mRCPlayer.mFacebookStatusCallback);
		}
	}
	
	/**
	 * Only image and video types trigger a read request; any other media type skips the switch and
	 * goes straight to the publish check.
	 */
	public void goStep1(Session session)
	{
		boolean requested = false;
		switch(mShareHandler.mFileBean.mediaType)
		{
			case FileBean.TYPE_IMAGE :
			{
				if(!hasReadPhotoPermission())
				{
					session.requestNewReadPermissions(new Session.NewPermissionsRequest(mRCPlayer, READPHOTOPERMISSIONS));
					requested = true;
				}
			}
			break;
			case FileBean.TYPE_VIDEO :
			{
				if(!hasReadVideoPermission())
				{
					Session.NewPermissionsRequest newPermissionRequestVideo = new Session.NewPermissionsRequest(mRCPlayer, READVIDEOPERMISSIONS);
					session.requestNewReadPermissions(newPermissionRequestVideo);
					requested = true;
				}
			}				
			break;
		}
		
		// The permission requests above finish later, so these checks see only what the session
		// already holds. A session takes one request at a time, so none follows a pending one.
		if(!requested && (hasReadPhotoPermission() || hasReadVideoPermission()))
		{
			if(!hasPubPermission())
				requestPubPermission();
		}
	
		// Clears the registration made in setSession. The album fetch below checks the session's
		// current permissions, so a photo permission requested a moment ago is not yet granted and
		// no list is loaded.
		mRCPlayer.mFacebookFileShare = null;
		mShareHandler.Step1();
		
		getShareFolderList(session);
		

		
	}
	/**
	 * Runs only with user_photos granted; otherwise the list stays empty and the handler gets no
	 * folder list. A response error goes to showFolderListError, while a JSON or parsing exception
	 * is only logged and the handler hears nothing.
	 */
	protected void getShareFolderList(Session session) {
		shareFolderList.clear();
		
		if(hasReadPhotoPermission() )
		{
			Bundle params = new Bundle();
		
			Request request = new Request(session, "me/albums", params,
					HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					try
					{
						boolean haveDeafultAlbum = false;
						
						GraphObject graphObject = response.getGraphObject();
						
						FacebookRequestError error = response.getError();
		
						
						if (error == null) {
							if (graphObject != null) {
								if (graphObject.getProperty("data") != null) {
									// The property is turned into text and parsed again, so the
									// loop works on a plain JSONArray whatever type getProperty
									// returns.
									JSONArray dataArray = new JSONArray(graphObject.getProperty("data").toString());
								
									for(int i=0; i<dataArray.length(); i++)
									{
										JSONObject dataObject = (JSONObject)dataArray.get(i);
										
										String folderName = dataObject.getString("name");		
										// The album id is stored as the folder's path; uploadPhoto
										// later posts to "<id>/photos".
										shareFolderList.add(new ShareFolder(dataObject.getString("id"), folderName));
										
										// Exact, case-sensitive name match; several albums with
										// that name are all added and any one of them counts.
										if(folderName.equals(AppConfig.facebookDefalutAlbumName))
											haveDeafultAlbum = true;
									}
									
									Collections.sort(shareFolderList, new JComparotor()); 
												
									// The handler receives the list only once the default album
									// exists, or once the attempt to create it has finished. Without
									// the publish permission no album can be made, so the list goes
									// as found.
									if(haveDeafultAlbum || !hasPubPermission())
										mShareHandler.setFolderList(shareFolderList);
									else
										makeDefaultFolder();
			
								}
							}
						} else {
							mShareHandler.showFolderListError(error.getErrorMessage());
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			params = request.getParameters();
			// Limits each album to id and name, the only two keys the callback reads.
			params.putString("fields", "id,name");
			request.executeAsync();
		}
	}
	/**
	 * Creates the default album with an empty description. On success it is added under its
	 * returned id and the list is re-sorted; on failure the list goes to the handler without it.
	 */
	private void makeDefaultFolder()
	{
		newFolder(AppConfig.facebookDefalutAlbumName, "", new NewFolderCallback(){

			@Override
			public void onPostExecute(String path, FacebookRequestError error) {
				if (null == error) {
					shareFolderList.add(new ShareFolder(path, AppConfig.facebookDefalutAlbumName));
					Collections.sort(shareFolderList, new JComparotor());
				}
				mShareHandler.setFolderList(shareFolderList);
			}
			
		});
	}
	/**
	 * Receives the new album's id, null when the response had no graph object, together with the
	 * request error, null on success.
	 */
	public interface NewFolderCallback{
		public void onPostExecute(String path, FacebookRequestError error);
	}
	
	/**
	 * Does nothing, and never calls the callback, unless both publish_actions and user_photos are
	 * granted.
	 */
	public void newFolder(String newFolderName, String newFolderDescription, final NewFolderCallback newFolderCallback)
	{
		if(hasPubPermission() & hasReadPhotoPermission() )
		{
			Bundle params = new Bundle();
		
			Request request = new Request(Session.getActiveSession(), "me/albums", params,
					HttpMethod.POST, new Request.Callback() {
						@Override
					public void onCompleted(Response response) {
						FacebookRequestError error = response.getError();
						// a failed request carries no graph object
						GraphObject graphObject = response.getGraphObject();
						String folderID = graphObject != null ? graphObject.getProperty("id").toString() : null;
						
						newFolderCallback.onPostExecute(folderID, error);	
					}
			});
			params = request.getParameters();
			params.putString("name",newFolderName);
			params.putString("message", newFolderDescription);
			request.executeAsync();
		}
	}
	
	/**
	 * Decodes the file, re-encodes it as JPEG at quality 70 and posts the bytes as "source" with
	 * "message" to the album's photos edge. The notification id is taken before decoding so the
	 * failure path below can clear it.
	 */
	public void uploadPhoto(String folderID, String description, final String fileName, String filePath)
	{
		if(hasPubPermission() & hasReadPhotoPermission())
		{
			try{		
				final int notifyId = mShareHandler.getNotifyID();
		
				Bundle params =new Bundle();
	
				Bitmap image = BitmapFactory.decodeFile(filePath);
				// decodeFile yields null for a missing or undecodable file, so the user sees the
				// failure toast and no request is sent.
				if (image == null) {
					Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_fail), Toast.LENGTH_LONG).show();
					mShareHandler.clearNotification(notifyId);
					return;
				}
		    		
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        // The whole re-encoded image is held in memory as one byte array before upload.
		        image.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		        
		        byte[] bytes = stream.toByteArray();
		        
		        
		        Request request = new Request(Session.getActiveSession(), folderID+"/photos",
							params, HttpMethod.POST, new Request.Callback() {		 
		        	public void onCompleted(Response response) {
		    			FacebookRequestError error = response.getError();
		    			
		    			if (error == null) {
		    				Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_complete), Toast.LENGTH_LONG).show();
		    			} else {
		    				Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_fail), Toast.LENGTH_LONG).show();
		    			}
		    			
		    			mShareHandler.clearNotification(notifyId);
		    			
		    			return;
		    		}
				}, new Request.UploadDataProgress() {		
		    		@Override
		    		public void progress(long totalBytes, long transferedBytes)
		    		{
		    			// Float division keeps fractions: 512 of 2048 bytes gives 0.25 * 100 = 25.
		    			// A zero total gives NaN or Infinity, which the int cast turns into 0 or
		    			// Integer.MAX_VALUE.
		    			int percent = (int) (transferedBytes/(float)totalBytes*100);
		    			mShareHandler.showNotification(percent, 100, notifyId, fileName);
		    		}
				});
		        
		        params = request.getParameters();
		        
				params.putString ("message", description);
		        
				params.putByteArray("source", bytes);
		        request.executeAsync();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Downloads the whole file into memory on a background thread, then posts those bytes as a
	 * photo exactly as uploadPhoto does. The notification id is taken only once the download ends,
	 * so no notification shows while downloading.
	 */
	public void uploadHttpPhoto(final String folderid, final String description, final String fileName, String fileURL)
	{
		if(hasPubPermission() & hasReadPhotoPermission())
		{
			try{
				ReadBytesAsyncTask readBytesAsyncTask = new ReadBytesAsyncTask(fileURL, new ReadBytesCallback(){
					@Override
					public void onPostExecute(byte[] bytes) {
						final int notifyId = mShareHandler.getNotifyID();
						
						Bundle params =new Bundle();
							
						Request request = new Request(Session.getActiveSession(), folderid+"/photos",
									params, HttpMethod.POST, new Request.Callback() {		 
				    		public void onCompleted(Response response) {
				    			FacebookRequestError error = response.getError();
				    			
				    			if (error == null) {
				    				Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_complete), Toast.LENGTH_LONG).show();
				    			} else {
				    				Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_fail), Toast.LENGTH_LONG).show();
				    			}
				    			
				    			mShareHandler.clearNotification(notifyId);
				    			
				    			return;
				    		}
						}, new Request.UploadDataProgress() {		
				    		@Override
				    		public void progress(long totalBytes, long transferedBytes)
				    		{
				    			int percent = (int) (transferedBytes/(float)totalBytes*100);
				    			mShareHandler.showNotification(percent, 100, notifyId, fileName);
				    		}
						});
				        
			        	params = request.getParameters();
			            
			    		params.putString ("message", description);
			            
		    			params.putByteArray("source", bytes);
			            request.executeAsync();
					}
				});
				// The thread-pool executor lets the download run alongside other AsyncTasks
				// instead of waiting on the default serial executor.
				readBytesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}catch (Exception e) {
				e.printStackTrace();
			}			
		}		
	}
	
	/**
	 * Uses the SDK's video upload request for the file, then sets both title and description to
	 * the given text. If building the request throws, the user sees the failure toast and the
	 * notification is cleared.
	 */
	public void uploadVideo(String description, final String fileName, String filePath)
	{
		if(hasPubPermission() & hasReadVideoPermission())
		{		
			final int notifyId = mShareHandler.getNotifyID();
		
			Bundle params =new Bundle();
			
			File video = new File(filePath);
			try {
				
				  Request request = Request.newUploadVideoRequest(Session.getActiveSession(), video, 
		                        new Request.Callback() {
		   		public void onCompleted(Response response) {
		   			FacebookRequestError error = response.getError();
		   			
		   			if (error == null) {
	    				Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_complete), Toast.LENGTH_LONG).show();
	    			} else {
	    				Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_fail), Toast.LENGTH_LONG).show();
	    			}
		   			
		   			mShareHandler.clearNotification(notifyId);
		   			
		   			return;
				}
		   		}, new Request.UploadDataProgress() {		
		   			@Override
		   			public void progress(long totalBytes, long transferedBytes)
		   			{
		   				int percent = (int) (transferedBytes/(float)totalBytes*100);
		   				mShareHandler.showNotification(percent, 100, notifyId, fileName);
		   			}
		   		});
				  
			
			params = request.getParameters();

			params.putString ("title", description);
			params.putString ("description", description);

			request.executeAsync();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_fail), Toast.LENGTH_LONG).show();
				mShareHandler.clearNotification(notifyId);
			}
		}
	}
	
	/**
	 * A background task opens the URL and reads its Content-Length; the open stream is then handed
	 * to the video upload request, so data is read from the source while uploading.
	 */
	public void uploadHttpVideo(final String description, final String fileName, String fileURL)
	{
		if(hasPubPermission() & hasReadVideoPermission())
		{
			try{
				ReadInputStreamAsyncTask readInputStreamAsyncTask = new ReadInputStreamAsyncTask(fileURL, new ReadInputStreamCallback(){
					@Override
					public void onCanceled() {}
		
					@Override
					public void onPostExecute(InputStream inputStream, final Long sourceLength) {
						final int notifyId = mShareHandler.getNotifyID();
						
						Bundle params = new Bundle();
						
						try {

							// fileName is the name given to the streamed upload, since a stream
							// carries none.
							Request request = Request.newUploadVideoRequest(Session.getActiveSession(), inputStream, fileName, 
									new Request.Callback() {
				   				public void onCompleted(Response response) {
				   					FacebookRequestError error = response.getError();


				   					if (error == null) {
			    						Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_complete), Toast.LENGTH_LONG).show();
			    					} else {
			    						Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_fail), Toast.LENGTH_LONG).show();
			    					}
				   					
				   					mShareHandler.clearNotification(notifyId);
				   					
				   					return;
								}
				   			}, new Request.UploadDataProgress() {		
				   					@Override
				   					public void progress(long totalBytes, long transferedBytes)
				   					{
				   						// progress is measured against the Content-Length of the source URL,
				   						// or the request's own total when the source gave none
				   						int percent = (int) (transferedBytes/(float)(sourceLength != null ? sourceLength.longValue() : totalBytes)*100);
				   						mShareHandler.showNotification(percent, 100, notifyId, fileName);
				   					}
				   				});
		   					
							
							params = request.getParameters();
		
							params.putString ("title", description);
							params.putString ("description", description);
		
							request.executeAsync();
						} catch (Exception e) {
							e.printStackTrace();
							// the upload did not start; its own end clears the notification otherwise
							mShareHandler.clearNotification(notifyId);
						}
					}
					
				});
				
				readInputStreamAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each check reads the active session at call time and is false when there is none.
	 */
	public boolean hasPubPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.getPermissions().contains("publish_actions");
	}
	
	public boolean hasReadPhotoPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.getPermissions().contains("user_photos");
	}
	
	public boolean hasReadVideoPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.getPermissions().contains("user_videos");
	}
	
	/**
	 * Acts only on an opened session and returns silently otherwise; the grant arrives later,
	 * asynchronously.
	 */
	public void requestPubPermission() {
	    Session session = Session.getActiveSession();

	    if (session != null && session.isOpened()) {
	        Session.NewPermissionsRequest newPermissionsRequest = new Session
	                .NewPermissionsRequest(mRCPlayer, PUBPERMISSIONS);
	        session.requestNewPublishPermissions(newPermissionsRequest);
	    }
	}
	
	public void requestReadPhotoPermission() {
	    Session session = Session.getActiveSession();

	    if (session != null && session.isOpened()) {
	        Session.NewPermissionsRequest newPermissionsRequest = new Session
	                .NewPermissionsRequest(mRCPlayer, READPHOTOPERMISSIONS);
	        session.requestNewReadPermissions(newPermissionsRequest);
	    }
	}
	
	public void requestReadVideoPermission() {
	    Session session = Session.getActiveSession();

	    if (session != null && session.isOpened()) {
	        Session.NewPermissionsRequest newPermissionsRequest = new Session
	                .NewPermissionsRequest(mRCPlayer, READVIDEOPERMISSIONS);
	        session.requestNewReadPermissions(newPermissionsRequest);
	    }
	}
	
	/**
	 * Reads the URL's entire body in doInBackground. The callback then runs on the UI thread with
	 * the bytes, or with null if the URL was bad or the read failed; the Boolean result is always
	 * false.
	 */
	public class ReadBytesAsyncTask extends AsyncTask<Void, Void, Boolean>{
		
		private byte[] bytes = null;
		private ReadBytesCallback callback;
		private String fileURL = null;
		
		
		public ReadBytesAsyncTask(String fileURL, ReadBytesCallback callback){
			this.callback = callback;
			this.fileURL = fileURL;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				URL url = new URL(fileURL);
				InputStream is = url.openStream();
				
				bytes = readBytes(is);
				is.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(callback != null){
				callback.onPostExecute(bytes);
			}
		}
		
	}
	
	public interface ReadBytesCallback{
		public void onPostExecute(byte[] bytes);
	}
	
	/**
	 * Copies in chunks of at most 1024 bytes until read returns -1; a 2500-byte body takes at
	 * least three reads, such as 1024, 1024 and 452. The stream is left open for the caller to
	 * close.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
	
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
	
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
	
		return byteBuffer.toByteArray();
	}
	
	
	/**
	 * The URL is parsed in the constructor; a null or malformed URL leaves url null, and the
	 * callback then receives a null stream and a null length.
	 */
	public class ReadInputStreamAsyncTask extends AsyncTask<Void, Void, Boolean>{
		private InputStream inputStream = null;
		private Long sourceLength = null;
		private ReadInputStreamCallback callback;
		private URL url;
		
		public ReadInputStreamAsyncTask(String fileURL, ReadInputStreamCallback callback){
			this.callback = callback;
			
			if(fileURL != null){
				try {
					url = new URL(fileURL);
				} catch (MalformedURLException e) {
					url = null;
					e.printStackTrace();
				}
			}else{
				url = null;
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... param) {
			try{
				if(url != null){
					try {
						// This stream is kept open for the upload and handed to the callback.
						inputStream = url.openStream();
			
						// A second connection, used only for the length header and disconnected
						// right away, separate from the stream above.
						HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
						// singletonList always holds exactly one element, which is null when the
						// header is absent.
						List<String> contentLength = Collections.singletonList(httpCon.getHeaderField("content-Length"));
						httpCon.disconnect();
						if(contentLength != null && !contentLength.isEmpty()){
							if(contentLength.get(0) != null){
								// sourceLength stays null when the header is absent. A non-numeric
								// value makes parseLong throw, which the outer catch logs.
								sourceLength= Long.parseLong(contentLength.get(0));
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return false;
		}
		
		@Override
		protected void onCancelled() {
			callback.onCanceled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after doInBackground, with whatever it managed to set.
			if(callback != null){
				callback.onPostExecute(inputStream, sourceLength);
			}
		}
		
	}
	
	
	
	public interface ReadInputStreamCallback{
		public void onCanceled();
		public void onPostExecute(InputStream inputStream, Long sourceLength);
	}
	
}
