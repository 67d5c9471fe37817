// Stand-in for org.teleal.cling.model.meta.Icon (Cling 1.x): a device icon read from a file.
package org.teleal.cling.model.meta;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

import org.teleal.common.util.MimeType;

public class Icon {
	private final MimeType mimeType;
	private final int width;
	private final URI uri;
	final byte[] data;

	/** Throws IOException when the file can't be read. */
	public Icon(String mimeType, int width, int height, int depth, File file) throws IOException {
		this.mimeType = MimeType.valueOf(mimeType);
		this.width = width;
		this.data = Files.readAllBytes(file.toPath());
		this.uri = URI.create("icon/" + file.getName());
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public int getWidth() {
		return width;
	}

	/** Relative to the device's base URL. */
	public URI getUri() {
		return uri;
	}
}
