/*
 * Runs a UPnP ContentDirectory Browse of one container's direct children and turns the result into
 * FileBean rows for a FileBrowser. setFileBean pushes the container onto a history stack, and
 * invoke browses it. Results, cancel markers and error markers all return through
 * FileBrowser.finishBrowse, whose boolean is true for a cancel or an error. On cancel or final
 * failure the last history entry is popped, so mFileBean and the path fall back to the previous
 * folder. A failure retries by calling invoke again, up to 10 times one second apart.
 */
package com.torbedex.rcplayer.upnp;

import com.torbedex.rcplayer.FileBrowser;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ActionBrowse {
	/**
	 * Written into a FileBean's cid to mark a row that is not a real entry: CANCEL after a cancel,
	 * ERROR after the last failed retry.
	 */
	public static final String ERROR = "Error", CANCEL = "Cancel", NO_CONTENT = "NO_CONTENT";
	
	/**
	 * Holds the path of opened containers. Entry 0 acts as the root, which getPathString leaves
	 * out and removeLastFileBean never pops.
	 */
	private Stack<FileBean> fbHistory;
	private ArrayList<FileBean> fbList = new ArrayList<FileBean>();
	private Browse mBrowse;
	private Service mService;
	
	private FileBrowser mFileBrowser;
	private FileBean mFileBean;
	
	private int retryCount = 0;

	/**
	 * Read and written by the Browse callbacks and by cancel; volatile makes each write visible to
	 * other threads. isCalled limits the cancel report to one.
	 */
	private volatile boolean isCancel = false,  isCalled = false;

	public ActionBrowse(Service service, FileBrowser fb) {
		fbHistory = new Stack<FileBean>();
		mService = service;
		mFileBrowser = fb;
	}

	public void setFileBean(FileBean fb){
		mFileBean = fb;
		fbHistory.push(fb);
	}

	public FileBean getFileBean(){
		return mFileBean;
	}

	public void setService(Service s){
		mService = s;
	}

	public void invoke(){
		// Resets the shared list and flags, so a retry from failure starts with an empty list and
		// a fresh Browse.
		fbList.clear();
		mBrowse = null;
		isCancel = false;
		isCalled = false;
		if(mService != null){
			// mFileBean must already be set by setFileBean; its cid names the container whose
			// direct children are listed.
			mBrowse = new Browse(mService, mFileBean.cid, BrowseFlag.DIRECT_CHILDREN){
				@Override
				public void received(ActionInvocation invocation, DIDLContent dc) {
					final List<Container> ctList = dc.getContainers();
					for(int i=0; i<ctList.size(); i++) {
						FileBean fb = new FileBean();
						Container c = ctList.get(i);
						fb.cid = c.getId();
						fb.title = c.getTitle();
						fb.parentId = mFileBean.cid;
						fb.mediaType = FileBean.TYPE_FOLDER;
						fb.location = FileBean.LOCATION_DMS;
						fbList.add(fb);
					}

					List<Item> itList = dc.getItems();
					for(int i=0; i<itList.size(); i++) {
						FileBean fb = new FileBean();
						Item item = itList.get(i);
						fb.title = item.getTitle();
						fb.songTitle = item.getTitle();
						fb.cid = item.getId();
						List<DIDLObject.Property> p = item.getProperties();
						for(int j = 0; j<p.size(); j++){
							if( p.get(j).getDescriptorName().equals("artist"))
								fb.artist = String.valueOf(p.get(j).getValue());
							if( p.get(j).getDescriptorName().equals("album"))
								fb.album = String.valueOf(p.get(j).getValue());
							if( p.get(j).getDescriptorName().equals("albumArtURI"))
								fb.thumbnailUrl = String.valueOf(p.get(j).getValue());
						}
						Res res = item.getFirstResource();
						// An item without a resource has nothing to play.
						if (res == null)
							continue;
						fb.url = res.getValue();
						fb.duration = res.getDuration();
						// The extension is the text after the last dot, lower-cased, so a URL
						// ending in song.MP3 gives mp3 and picks the media type. A URL with no dot
						// yields the whole URL.
						String[] splitStr = fb.url.split("\\.");
						fb.subName = splitStr[splitStr.length-1].toLowerCase(Locale.getDefault());
						fb.mediaType = MediaUtils.getFileType(fb.subName);
						fb.location = FileBean.LOCATION_DMS;

						// TYPE_OTHER is skipped
						if(fb.mediaType != FileBean.TYPE_OTHER)
							fbList.add(fb);
					}
				}

				@Override
				public void updateStatus(Status status) {
					// Other statuses are ignored. When cancel has set isCancel, this branch sends
					// the CANCEL row instead of the list.
					if(status.equals(Status.OK) || status.equals(Status.NO_CONTENT)){
						if(!isCancel)
							mFileBrowser.finishBrowse(fbList, false);
						else 
							if(!isCalled){
								retryCount = 0;
								isCancel = true;
								isCalled  = true;
								removeLastFileBean();
								FileBean fb = new FileBean();
								fb.cid = CANCEL;
								fbList.add(fb);
								mFileBrowser.finishBrowse(fbList, true);
							}
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					// Partial results from the failed attempt are dropped before a retry.
					fbList.clear();
					retryCount++;
					// retry up to 10 times, one second apart
					if(retryCount <= 10){
						synchronized (this) {				
							try {
								this.wait(1000);					
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// If the browse was cancelled during the wait, no retry starts and
							// retryCount is pushed past the limit.
							if(!isCancel) invoke();
							else retryCount = 11;
						}
					}else {
						FileBean fb = new FileBean();
						fb.cid = ERROR;
						// A 500 status gets the app's own message, and any other response uses
						// defaultMsg. With no response, the failure's own message is used, or a
						// generic string when that message is null or empty.
						if(operation != null){
							if(operation.getStatusCode() == 500)
								fb.title = mFileBrowser.getContext().getString(R.string.browse_fail_500);
							else
								fb.title = defaultMsg;
						}
						else {
							if(invocation.getFailure().getMessage() != null && !invocation.getFailure().getMessage().equals(""))
								fb.title = invocation.getFailure().getMessage();
							else
								fb.title = mFileBrowser.getContext().getString(R.string.browse_fail);
						}
						retryCount = 0;
						// After a cancel the error row is not sent, since the cancel path reports
						// on its own.
						if(!isCancel){
							fbList.add(fb);
							removeLastFileBean();
							mFileBrowser.finishBrowse(fbList, true);
						}
					}
				}

			};

			RCPlayer.upnpService.getControlPoint().execute(mBrowse);  


		}
	}

	public void cancel(){
		if(mBrowse != null) {
			isCancel = true;
			// Feeds a synthetic OK status into the callback, so the cancel branch of updateStatus
			// sends the CANCEL row at once.
			mBrowse.updateStatus(Browse.Status.OK);
		}
	}

	/**
	 * Joins titles from index 1 up. A history of root, Music, Rock gives /Music/Rock, and root
	 * alone gives /.
	 */
	public String getPathString(){
		String path = "";
		if(fbHistory.size()>1){
			for(int i = 1; i<fbHistory.size(); i++)
				path = path + "/" + fbHistory.get(i).title;
		}
		else path = "/";

		return path;
	}

	public void removeLastFileBean(){
		// With one entry left nothing is popped and mFileBean stays on the root.
		if(fbHistory.size()>1){
			fbHistory.pop();
			mFileBean = fbHistory.get(fbHistory.size() - 1);
		}
	}

	public Stack<FileBean> getFileBeanHistory(){
		return fbHistory;
	}
}
