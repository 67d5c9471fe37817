/*
 * Static helpers that produce bitmaps from local files, the MediaStore, HTTP URLs and media
 * metadata, and that cache them on disk. cacheImage and getCacheImage derive the file name the
 * same way through stringToHex, so the same name finds the same file. cacheUrlImage stores
 * downloads under AppConfig.cacheLargeImagePath with that same naming, so getCacheImage with that
 * path and the URL reads them back. The bitmap helpers print or log errors and return null instead
 * of throwing. The sampling helpers decode a file's bounds first and use calculateInSampleSize to
 * keep memory use down.
 */
package com.torbedex.rcplayer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore.Video;

import com.torbedex.rcplayer.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class ImageUtils {

	/**
	 * Concatenates each char's hex code without padding to form a file name, e.g. "ab" becomes
	 * "6162". Names too long for a file are cut and end in the hash of the whole.
	 */
	private static String stringToHex(String base) {
		char[] ch = base.toCharArray();
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < ch.length; i++){
			str.append(Integer.toHexString(ch[i]));
		}
		// A file name may be at most 255 bytes; a longer one is cut, and the whole name's hash
		// keeps it apart from others that start alike.
		if (str.length() > 255) {
			// Example: a 130-char ASCII name gives 260 hex chars, so it becomes the first 200
			// chars plus at most 8 hash chars.
			return str.substring(0, 200) + Integer.toHexString(base.hashCode());
		}
		return str.toString();
	}

	public static void cacheImage(Bitmap bm, String path, String name) {
		if (bm != null) {
			File cacheDir = new File(path);
			if (!cacheDir.exists()) {
				cacheDir.mkdir();
			}
			String cacheName = stringToHex(name);
			try {
				FileOutputStream out = new FileOutputStream(path + "/" + cacheName);
				// Every cached thumbnail is stretched to 120x120 regardless of aspect ratio. PNG
				// is lossless, so the quality value 70 has no effect.
				Bitmap newBm = Bitmap.createScaledBitmap(bm, 120, 120, true);
				newBm.compress(Bitmap.CompressFormat.PNG, 70, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static Bitmap getCacheImage(String path, String name, boolean isScale) {
		Bitmap bm = null;
		String cacheName = stringToHex(name);
		File f = new File(path + "/" + cacheName);
		if (f.exists()) {
			if (isScale) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				// The bounds-only decode fills option.outWidth and option.outHeight without
				// building a bitmap. The real decode is then sampled against the screen size in
				// AppConfig.
				BitmapFactory.decodeFile(path + "/" + cacheName, option);
				int scale = ImageUtils.calculateInSampleSize(option, AppConfig.screenWidth, AppConfig.screenHeight);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inDither = false;
				options.inInputShareable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inSampleSize = scale;
				bm = BitmapFactory.decodeFile(path + "/" + cacheName, options);
			}
			else {
				bm = BitmapFactory.decodeFile(path + "/" + cacheName);
			}
		}
		return bm;
	}

	public static void cacheUrlImage(String urlStr) {
		File cacheDir = new File(AppConfig.cacheLargeImagePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		String cacheName = stringToHex(urlStr);
		try{
			URL url = new URL(urlStr);
			URLConnection uc = url.openConnection();
			uc.setConnectTimeout(3000);
			uc.setReadTimeout(10000);
			int contentLength = uc.getContentLength();
			// An unknown length (-1) is clamped to 0, which makes splitNum 0, so no bytes are read
			// and the file is created empty.
			if (contentLength < 0) {
				contentLength = 0;
			}
			// Split the download into fragments of about 1 MB each
			int splitNum = (int) Math.ceil(contentLength/(double)(1024 * 1024));
			// Example: 2,500,000 bytes gives splitNum 3, fragments 833,333 and 833,333, and a last
			// fragment of 2,500,000 - 1,666,666 = 833,334.
			int[] frag = new int[splitNum];
			int numRead = 0, totalFrag = 0;
			for (int i = 0; i < frag.length; i++) {
				if (i < frag.length - 1) {
					frag[i] = contentLength/splitNum;
				}
				else {
					frag[i] = contentLength - totalFrag;
				}
				totalFrag += frag[i];
			}
			InputStream raw = uc.getInputStream();
			InputStream in = new BufferedInputStream(raw);
			FileOutputStream fout = new FileOutputStream(AppConfig.cacheLargeImagePath + "/" + cacheName);
			totalFrag = 0;
			for (int i = 0; i < frag.length; i++) {
				byte[] data = new byte[frag[i]];
				int bytesRead = 0;
				// A single read may return fewer bytes than asked, so the loop keeps filling the
				// current fragment until it is full or the stream ends.
				while (bytesRead < frag[i] && (numRead = in.read(data, bytesRead, data.length - bytesRead)) != -1) {
					bytesRead += numRead;
				}
				fout.write(data, 0, bytesRead);
				fout.flush();
				totalFrag += bytesRead;
				// The stream ended before the fragment was full, so the bytes that did arrive are
				// written and the download stops.
				if (bytesRead < frag[i]) {
					break;
				}
			}
			raw.close();
			in.close();
			fout.close();
		}
		catch(MalformedURLException e){
			PegaLog.writeLog(e.getMessage());
		}
		catch(IOException e){
			PegaLog.writeLog(e.getMessage());
		}
	}


	public static Bitmap getMusicThumbnail(Context context, String filePath) {
		Bitmap bm = null;
		
		// Returns null when no MediaStore row matches the path or no art can be opened.
		ID3Utils mID3 = new ID3Utils(filePath, context.getContentResolver());
		bm = mID3.getThumbnail();
		mID3.close();
		
		return bm;
	}
	
	public static Bitmap getHttpMusicThumbnail(String url) {
		Bitmap bm = null;
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try {
			metaRetriever.setDataSource(url, new HashMap<String, String>());
			byte[] bmpArr = metaRetriever.getEmbeddedPicture();
			if (bmpArr != null) {
				bm = BitmapFactory.decodeByteArray(bmpArr, 0, bmpArr.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Release sits in its own try so that it still runs after a failed extraction.
			metaRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap getVideoThumbnail(ContentResolver cr, String fileName, int kind, boolean isScale) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;

		String whereClause = Video.Media.DATA + " = ?";
		Cursor cursor = null;
		try{
			// Unlike ID3Utils, this matches the DATA column exactly. A query failure leaves cursor
			// null, which returns null below.
			cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI, new String[] {Video.Media._ID}, whereClause, new String[] {String.valueOf(fileName)}, null); 
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		
		if (cursor == null) {
			return null;
		}
		if(cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		String videoId = cursor.getString(cursor.getColumnIndex(Video.Media._ID)); //video id in video table.

		cursor.close();
		if(videoId == null) {
			return null;
		}
		long videoIdLong = Long.parseLong(videoId);
		try {
			// kind is the MediaStore thumbnail kind. A kind the platform rejects throws
			// IllegalArgumentException, which leaves bitmap null.
			bitmap = Video.Thumbnails.getThumbnail(cr, videoIdLong, kind, options); //get thumbnail.
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Bitmap bm;
		if (bitmap != null && isScale) {
			// The 120x120 size matches the thumbnails written by cacheImage.
			bm = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
		}
		else {
			bm = bitmap;
		}
		return bm;
	}

	public static int getOrientation(String file) {
		int degree = 0;
		ExifInterface mExif = null;
		try {
			mExif = new ExifInterface(file);
		} catch (IOException ex) {
		}
		if (mExif != null) {
			// A missing tag (-1) and any value other than the three rotations, such as normal or
			// flipped, give 0 degrees.
			int orientation = mExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		return degree;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		//raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// An image that already fits both requested sides is decoded at full size (sample size 1).
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Use the ratio of the shorter requested side as inSampleSize value.
			if (reqWidth > reqHeight) {
				inSampleSize = heightRatio;
			}
			else {
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}

	//reqWidth is the width of the imageview you want to display this bmp
	//reqHeight is the height of the imageview you want to display this bmp
	public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inDither = false;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap srcImage = BitmapFactory.decodeFile(filePath, options);
		// a file that is not an image decodes to nothing
		if (srcImage == null) {
			return null;
		}
		int degree = 0;
		float scale = 1.0f;
		int srcWidth = srcImage.getWidth();
		int srcHeight = srcImage.getHeight();
		// After sampling, the bitmap is scaled by one factor so that its aspect ratio is kept.
		// Example: a sampled 2000x1000 image with an 800x600 request takes the else branch, so
		// scale = 600/1000 = 0.6, giving 1200x600.
		if (srcWidth > srcHeight) {
			if (reqWidth < srcWidth) {
				if (reqWidth < reqHeight) {
					scale = (float)reqWidth/srcWidth;
				}
				else {
					scale = (float)reqHeight/srcHeight;
				}
			}
		}
		else {
			if (reqHeight < srcHeight) {
				if (reqWidth < reqHeight) {
					scale = (float)reqHeight/srcHeight;
				}
				else {
					scale = (float)reqWidth/srcWidth;
				}
			}
		}
		int scaleWidth = Math.round(srcWidth * scale);
		int scaleHeight = Math.round(srcHeight * scale);
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(srcImage, scaleWidth, scaleHeight, true);
		Matrix matrix = new Matrix();
		// degree stays 0 here, so the matrix does not rotate and width and height keep their
		// order.
		matrix.postRotate(degree);
		Bitmap bm = Bitmap.createBitmap(scaleBitmap, 0, 0, (degree == 90 || degree == 270) ? scaleHeight : scaleWidth, (degree == 90 || degree == 270) ? scaleWidth : scaleHeight, matrix, true);
		return bm;
	}

	public static Bitmap getImageFromUrl(String url) {
		Bitmap bm = null;
		if (url != null) {
			HttpURLConnection conn = null;
			try {
				URL imageUrl = new URL(url);
				conn = (HttpURLConnection)imageUrl.openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(5000);
				// The connection fails after 3 s if it cannot connect, or after 5 s without data.
				// decodeStream returns null when the response is not an image.
				conn.connect();
				InputStream is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(is);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// closes the connection on a failed read too
				if (conn != null) conn.disconnect();
			}
		}
		return bm;
	}
	
	public static Bitmap getVideoFrame(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            // The no-argument getFrameAtTime picks a representative frame. The finally block
            // releases the retriever before the frame reaches the caller.
            return retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return null;
    }
}
