/*
 * Binds FileBean entries to rows of a file browser, showing each file's name and either a folder
 * icon or a thumbnail picked by media type. Thumbnails for images, videos and music that have a
 * URL are handed to the activity's shared PegaImageLoader. Local music art is read from a disk
 * cache or extracted on a worker thread and handed back through mHandler. While the list scrolls,
 * the listener installed by setFileBrowser sets isScrolling so getView binds only placeholders and
 * pending loads stop. When scrolling ends it redraws the list so visible rows load their real
 * images. Each icon carries its file's local path as a tag, which lets late results for recycled
 * rows be discarded.
 */
package com.torbedex.rcplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.FileBrowser;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.ImageUtils;
import com.torbedex.rcplayer.utils.PegaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FileBrowserAdapter extends ArrayAdapter<FileBean> {
	static class ViewHolder {
		ImageView icon;
		TextView name;
	}

	private List<FileBean> fbList = new ArrayList<FileBean>();
	private Context mContext;
	/**
	 * The context passed to the constructor must be this activity, since it is cast to RCPlayer;
	 * it supplies the image loader and the UI thread.
	 */
	private RCPlayer mRCPlayer;
	private FileBrowser mFileBrowser;
	private FileBrowserAdapter mFileBrowserAdapter;
	private PegaImageLoader pegaImageLoader;
	
	private boolean showPath;
	/**
	 * True while the list is being scrolled; getView then binds placeholder icons instead of
	 * starting loads.
	 */
	private boolean isScrolling = false;
	
	/**
	 * Message codes handled by mHandler.
	 */
	protected static final int UpdateImageView = 1;
	protected static final int RefreshAdapter = 2;

	public FileBrowserAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.mContext = context;
		this.mRCPlayer = (RCPlayer) this.mContext;
		this.pegaImageLoader = mRCPlayer.pegaImageLoader;
		mFileBrowserAdapter = this;
	}

	/**
	 * Can be called from a worker thread, because the redraw is posted to the activity's UI
	 * thread.
	 */
	public void refreshAdapter() {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFileBrowserAdapter.notifyDataSetChanged();
			}
		});
	}
	
	public  void setFileBrowser(final FileBrowser fb){
		mFileBrowser = fb;
		mFileBrowser.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Going idle redraws the rows so they bind with real thumbnails; any other scroll
				// state stops pending loads and leaves rows on placeholders.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
					isScrolling=false;
					mFileBrowserAdapter.notifyDataSetChanged();
				}else{
					isScrolling=true;
					mRCPlayer.pegaImageLoader.stopLoading();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Copies the entries into the adapter's own list without notifying, so later changes to the
	 * caller's list have no effect here; call refreshAdapter to redraw.
	 */
	public void setFileBeanList(List<FileBean> list) {
		this.fbList.clear();
		this.fbList.addAll(list);
	}
	
	public void stopImageLoading(){
		mRCPlayer.pegaImageLoader.stopLoading();
	}
	
	/**
	 * Sets the same flag the scroll listener drives, letting callers suppress thumbnail loading
	 * outside of scrolling.
	 */
	public void setIsBusy (boolean scrolling){
		this.isScrolling=scrolling;
	}
	
	public void setShowPath(boolean isShow){
		showPath=isShow;
	}
	
	public boolean isShowPath(){
		return showPath;
	}

	@Override
	public int getCount() {
		return this.fbList.size();
	}

	@Override
	public FileBean getItem(int position) {
		return this.fbList.get(position);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;

		LayoutInflater mInflater = LayoutInflater.from(mContext);
		ViewHolder holder = null;
		
		// Only a new row is inflated; a recycled row reuses the holder stored in its tag.
		if (v == null) {
			v = mInflater.inflate(R.layout.file_browse_adapter, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.file_browser_item_image);
			holder.name = (TextView) v.findViewById(R.id.file_browser_item_name);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final FileBean fb = this.fbList.get(pos);
		
		if (fb != null) {
			// The icon is tagged with the file it shows, so art loaded for a recycled row is dropped.
			holder.icon.setTag(fb.localPath);
			String name;
			
			// Title and extension are joined with a dot unless the extension is null or blank,
			// e.g. "clip" and "mp4" give "clip.mp4", while "clip" and " " give "clip".
			if (fb.subName != null) {
				if (fb.subName.trim().length() < 1) {
					name = fb.title;
				} else {
					name = fb.title + "." + fb.subName;
				}
			} else {
				name = fb.title;
			}
			
			holder.name.setText(name);
			
			// Missing files are dimmed to 30% opacity and skip the icon binding below, so their
			// icon is not rebound.
			if(!fb.isExists){
				holder.name.setAlpha(0.3f);
			}else{
			
			holder.name.setAlpha(1.0f);
			
			// media type: 0 folder, 1 image, 2 music, 3 video
			switch (fb.mediaType) {
			case FileBean.TYPE_FOLDER:
				holder.icon.setImageResource(R.drawable.ic_folder_thumbnail);
				// Folders show the title alone, replacing the name set above.
				holder.name.setText(fb.title);
				break;
			case FileBean.TYPE_IMAGE:
				if(!isScrolling) {
					String url;
					// Images prefer the thumbnail URL and fall back to the full URL. With neither,
					// no load is started and the placeholder shows.
					if(fb.thumbnailUrl==null){
						url=fb.url;
					}else{
						url=fb.thumbnailUrl;
					}
					if(url!=null){
						pegaImageLoader.setImage(url, holder.icon, pegaImageLoader.TypeImage);
					}else{
						holder.icon.setImageResource(R.drawable.ic_image_thumbnail);
					}
				}else{
					holder.icon.setImageResource(R.drawable.ic_image_thumbnail);
				}
				break;
			case FileBean.TYPE_VIDEO:
				if(!isScrolling) {
					
					// Without a thumbnail URL, local videos get a MediaStore micro thumbnail read
					// synchronously on this thread, keeping the placeholder if none is found;
					// other videos keep the placeholder.
					if(fb.thumbnailUrl!=null){
						pegaImageLoader.setImage(fb.thumbnailUrl, holder.icon, pegaImageLoader.TypeVideo);
					}else{
						holder.icon.setImageResource(R.drawable.ic_video_thumbnail);
					if (fb.location == FileBean.LOCATION_LOCAL) {
					Bitmap tbn = ImageUtils.getVideoThumbnail(mContext.getContentResolver(), fb.localPath, MediaStore.Video.Thumbnails.MICRO_KIND, true);
						if (tbn != null) {
							holder.icon.setImageBitmap(tbn);
						}
					}else{
						holder.icon.setImageResource(R.drawable.ic_video_thumbnail);
					}
				  }
				}else{
					holder.icon.setImageResource(R.drawable.ic_video_thumbnail);
				}
				break;
			case FileBean.TYPE_MUSIC:
				if(!isScrolling) {
					if(fb.thumbnailUrl!=null){
						pegaImageLoader.setImage(fb.thumbnailUrl, holder.icon, pegaImageLoader.TypeMusic);
					}else{
						switch (fb.location) {
						case FileBean.LOCATION_LOCAL:
							// Local music checks the disk cache first. On a miss, the placeholder
							// shows while a new thread extracts the album art, writes it to the
							// cache for later binds and posts it to mHandler.
							Bitmap tbn = ImageUtils.getCacheImage(AppConfig.cacheImagePath, fb.localPath,false);
							if (tbn == null) {
								holder.icon.setImageResource(R.drawable.ic_audio_thumbnail);
								final ImageView iv = holder.icon;
								// load and cache the album art off the UI thread
								Thread t = new Thread(new Runnable() {
									public void run() {
										Bitmap tbn = ImageUtils.getMusicThumbnail(mContext, fb.localPath);
										ImageUtils.cacheImage(tbn,AppConfig.cacheImagePath, fb.localPath);
										if (tbn != null) {
											// The bitmap reaches the ImageView through mHandler,
											// so the view is only touched on the handler's thread,
											// and only while it still shows this file.
											Message msg = new Message();
											msg.obj = new Object[] { iv, tbn, fb.localPath };
											msg.what = UpdateImageView;
											mHandler.sendMessage(msg);
										}
									}
								});
								t.start();
							} else {
								holder.icon.setImageBitmap(tbn);
							}
							break;
						default:
							holder.icon.setImageResource(R.drawable.ic_audio_thumbnail);
							break;
						}
					}
				}else{
					holder.icon.setImageResource(R.drawable.ic_audio_thumbnail);
				}
				break;
			default:
				break;
			}
		}
		}
		return v;
	}

	/**
	 * The handler is built with the looper of the thread that constructs the adapter, so the
	 * adapter must be created on the UI thread for these view updates to run there.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateImageView:
				Object[] objarr = (Object[]) msg.obj;
				ImageView iv = (ImageView) objarr[0];
				Bitmap bm = (Bitmap) objarr[1];
				// Applies the bitmap only if the view's tag still equals the path the load started
				// for, so a row recycled for another file keeps its new content.
				if (objarr[2].equals(iv.getTag()))
					iv.setImageBitmap(bm);
				break;
			case RefreshAdapter:
				mFileBrowserAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Returning true marks every message as handled.
			return true;
		}
	});
}
