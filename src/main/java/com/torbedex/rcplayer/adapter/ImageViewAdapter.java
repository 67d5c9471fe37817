/*
 * Pages image files in a swipeable pager. loadImageToList filters a FileBean list down to image
 * entries wrapped in ImageBean, and instantiateItem inflates one page per entry, loading its url
 * into a zoomable PhotoView through the shared ImagePagerLoader. Remote images use the loader's
 * caching options and show a progress wheel, while local ones use the non-cache options. When the
 * page the local player has selected finishes loading while it plays in image mode, the photo
 * runnable is started. Tapping any page toggles the player's title bar.
 */
package com.torbedex.rcplayer.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.bean.ImageBean;
import com.torbedex.rcplayer.localplayer.LocalPlayer;
import com.torbedex.rcplayer.utils.ImagePagerLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewAdapter extends PagerAdapter {
	private PlayerInterface mPlayerInterface;
	/**
	 * Index in this list is the pager position, and each entry's isLoading flag is cleared from
	 * the load callbacks.
	 */
	public ArrayList<ImageBean> picList = new ArrayList<ImageBean>();
	private ImagePagerLoader mImagePagerLoader;

	public ImageViewAdapter(PlayerInterface pi) {
		super();
		mPlayerInterface = pi;
		mImagePagerLoader = new ImagePagerLoader(pi.mRCPlayer);
	}

	/**
	 * Appends without clearing, so a second call duplicates entries; positions differ from
	 * fileList indices because non-image entries are skipped.
	 */
	public void loadImageToList(ArrayList<FileBean> fileList) {
		for (int i = 0; i < fileList.size(); i++) {
			if (fileList.get(i).mediaType == FileBean.TYPE_IMAGE) {
				ImageBean ib = new ImageBean();
				ib.fileBean = fileList.get(i);
				picList.add(ib);
			}
		}
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		View imageLayout = mPlayerInterface.mRCPlayer.getLayoutInflater().inflate(R.layout.player_image_pager_item, container, false);
		final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image_pager_photoview);
		FileBean fb = picList.get(position).fileBean;
		final ProgressWheel loadingProgress = (ProgressWheel) imageLayout.findViewById(R.id.image_pager_loading_progress);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				if (!mPlayerInterface.isTitleBarShown) {
					mPlayerInterface.showTitleBar();
				} else {
					mPlayerInterface.hideTitleBar();
				}
			}
		});
		DisplayImageOptions imageOptions = null;
		// Remote sources get the cached options and an up-front spinner; local files load without
		// cache and hide the spinner until onLoadingStarted shows it.
		if (fb.location != FileBean.LOCATION_LOCAL) {
			imageOptions = mImagePagerLoader.imageOptions;
			loadingProgress.setVisibility(View.VISIBLE);
		} else {
			imageOptions = mImagePagerLoader.nonCacheOptions;
			loadingProgress.setVisibility(View.GONE);
		}
		mImagePagerLoader.imageLoader.displayImage(fb.url, photoView, imageOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loadingProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadingProgress.setVisibility(View.GONE);
				// The load finishes asynchronously, so the list may have shrunk since this page
				// was built; the bounds check avoids an IndexOutOfBoundsException.
				if (position < picList.size()) {
					photoView.setImageResource(R.drawable.ic_error);
					picList.get(position).isLoading = false;
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (position < picList.size()) {
					picList.get(position).isLoading = false;
					loadingProgress.setVisibility(View.GONE);
					if (mPlayerInterface.getPlayerType() == PlayerInterface.PLAYER_IMAGE) {
						LocalPlayer lp = mPlayerInterface.mRCPlayer.mLocalPlayer;
						// Only the selected page restarts the slideshow, so pages preloaded on
						// either side do not trigger it.
						if (position == lp.selectedPos && lp.isPlaying) {
							mPlayerInterface.startPhotoRunnable();
						}
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// the progress wheel measures progress in degrees (0 - 360)
				int degrees = (int) (((float) current / total) * 360);
				loadingProgress.setProgress(degrees);
			}
		});
		// The returned layout is the key object that isViewFromObject compares and destroyItem
		// removes.
		container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
