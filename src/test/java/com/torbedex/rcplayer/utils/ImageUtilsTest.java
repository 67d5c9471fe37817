/*
 * Caches a 300x300 bitmap for a long, deeply nested music path and reads it back at 120 px wide. A
 * path that differs only in its track number must find no cached image. A text file named .jpg
 * must decode to null.
 */
package com.torbedex.rcplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The album-art cache, kept under a file named after the music file's path, and decoding a file that is no image. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void artOfAFileDeepInFoldersIsCachedAndNonImagesDecodeToNothing() throws Exception {
		String dir = tmp.getRoot().getPath();
		// A long path with spaces and parentheses, so the cache file name built from it is long
		// and carries those characters.
		String deep = "/storage/emulated/0/Music/The Harbor Lights Orchestra/Harbor Lights Extended Sessions/Disc One Remastered Edition/01 Harbor Lights (Live at the Old Pier).mp3";
		String other = deep.replace("01 Harbor", "02 Harbor");
		ImageUtils.cacheImage(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), dir, deep);
		Bitmap art = ImageUtils.getCacheImage(dir, deep, false);
		assertNotNull(art);
		// 120 wide, so the cached copy is stored scaled down from the 300 px bitmap.
		assertEquals(120, art.getWidth());
		// Nothing was cached for this path, though it differs from the cached one only in "01"
		// versus "02".
		assertNull(ImageUtils.getCacheImage(dir, other, false));

		File text = tmp.newFile("notes.jpg");
		Files.write(text.toPath(), "not a picture".getBytes());
		// A file that is no image gives null, not an exception.
		assertNull(ImageUtils.decodeSampledBitmapFromFile(text.getPath(), 720, 1280));
	}
}
