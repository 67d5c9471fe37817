/*
 * Looks up an audio file in the external MediaStore by its path and reads its title, album, artist
 * and album art. The constructor and setFile run a two-step lookup: the path gives a row _ID in
 * songId, and that id gives a cursor over mCursorCols already moved to its row, or null when no
 * row exists. The tag getters and close lock on the instance and read that shared cursor,
 * returning null when it is null. Album art comes from the album art URI when an album id is
 * available, otherwise from the per-song art URI built from songId.
 */
package com.torbedex.rcplayer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ID3Utils {
	private ContentResolver mContentResolver;
	private Cursor mCursor;
	/**
	 * -1 means no row matched the path; getThumbnail(long) falls back to this id when the album id
	 * is negative.
	 */
	private long songId = -1;
	private String mFile;
	private final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	
	private String[] mCursorCols = new String[] {
			"audio._id AS _id", "artist", "album", "title", "_data",
			"mime_type", "album_id", "artist_id", "is_podcast", "bookmark" };
	
	public ID3Utils(String file, ContentResolver contentResolver) {
		this.mContentResolver = contentResolver;
		this.mFile = file;
		this.mCursor = getCursorForFile();
	}

	/**
	 * Stores the _ID of the first matching row in songId. If nothing matches, songId is -1.
	 */
	private void getMusicIdFromFilePath() {
		songId = -1;
		Uri uri = Media.getContentUri("external");
		String[] cols = new String[] { Media._ID };

		// The path itself is the LIKE pattern, with nothing added around it.
		Cursor cursor = mContentResolver.query(uri, cols, Media.DATA
				+ " LIKE ?", new String[] { mFile }, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(cols[0]);
				songId = cursor.getLong(idx);
			}
			cursor.close();
		}
	}
	
	private Cursor getCursorForId() {
		Cursor c = null;
		if (songId >= 0) {
			// The id is numeric, so it is joined into the selection directly. An empty result is
			// closed and nulled so that every reader of mCursor sees either null or a cursor
			// positioned on a row.
			c = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, this.mCursorCols, "_id="+songId, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				else {
					c.close();
					c = null;
				}
			}
		}
		return c;
	}
	
	private Cursor getCursorForFile() {
		getMusicIdFromFilePath();
		return getCursorForId();
	}
	
	private Bitmap getThumbnail(long albumid) {
		Bitmap bm = null;
		
		if (albumid < 0 && songId < 0) {
			throw new IllegalArgumentException("Must specify an album or a song id");
		}
		try {
			// Example: the path matched _ID 42, but no cursor was built, so the album id is -1 and
			// the URI becomes .../audio/media/42/albumart.
			if (albumid < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
				ParcelFileDescriptor pfd = mContentResolver.openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			}
			else {
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
				ParcelFileDescriptor pfd = mContentResolver.openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			}
		}
		catch (IllegalStateException ex) {}
		catch (FileNotFoundException ex) {}
		catch (IOException ex) {}
		// Any open or read failure caught above leaves bm null.
		return bm;
	}
	
	private long getAlbumId() {
		synchronized (this) {
			if (mCursor == null) {
				return -1;
			}
			return mCursor.getLong(mCursor.getColumnIndexOrThrow(Media.ALBUM_ID));
		}
	}


	
	public void setFile(String f) {
		this.mFile = f;
		if (this.mCursor != null) {
			this.mCursor.close();
		}
		this.mCursor = getCursorForFile();
	}
	
	public String getTitle() {
		synchronized (this) {
			if (this.mCursor == null) {
				return null;
			}
			String title = mCursor.getString(mCursor.getColumnIndexOrThrow(Media.TITLE));
			if (title.equals(MediaStore.UNKNOWN_STRING)) {
				title = null;
			}
			return title;
		}
	}

	public String getAlbum() {
		synchronized (this) {
			if (mCursor == null) {
				return null;
			}
			String album = mCursor.getString(mCursor.getColumnIndexOrThrow(Media.ALBUM));
			// The album also counts as absent when it is exactly "Music".
			if (album.equals(MediaStore.UNKNOWN_STRING) || album.equals("Music")) {
				album = null;
			}
			return album;
		}
	}
	
	public String getArtist() {
		synchronized (this) {
			if (mCursor == null) {
				return null;
			}
			String artist = mCursor.getString(mCursor.getColumnIndexOrThrow(Media.ARTIST));
			if (artist.equals(MediaStore.UNKNOWN_STRING)) {
				artist = null;
			}
			return artist;
		}
	}
	
	public Bitmap getThumbnail() {
		Bitmap bm = null;
		try {
			// When no row matched, getAlbumId gives -1 and songId is -1 too, so getThumbnail(long)
			// throws and this returns null.
			bm = getThumbnail(getAlbumId());
		} catch (IllegalArgumentException ex) {}
		return bm;
	}
	
	public void close() {
		synchronized (this) {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}
}
