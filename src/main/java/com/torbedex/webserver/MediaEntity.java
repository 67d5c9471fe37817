/*
 * Streams a file as an HTTP response body, starting at a byte offset that WebUtility.getRangeBegin
 * reads from the request headers; a negative offset means the whole file. The constructor fixes
 * the end at the last byte. getContentLength and getContentRange describe the part that will be
 * sent, and writeTo skips to the start and copies up to the end in 500 KB chunks. The entity is
 * marked streaming and not repeatable.
 */
package com.torbedex.webserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpRequest;
import org.apache.http.entity.AbstractHttpEntity;

public class MediaEntity extends AbstractHttpEntity implements Cloneable {

    private final static int BUFFER_SIZE = 500 * 1024;
    private File file;
    private long rangeBegin;
    private long rangeEnd;
    private long totalSize = 0;

    public long getRangeBegin() {
        return rangeBegin;
    }

    public MediaEntity(File f, String contentType, HttpRequest request) {
        this.file = f;
        this.totalSize = f.length();

        rangeBegin = WebUtility.getRangeBegin(request.getAllHeaders());
        rangeEnd = totalSize - 1;

        if (rangeBegin >= 0) {
            if (rangeEnd < rangeBegin) {
                rangeEnd = totalSize - 1;
            }
        }

        setContentType(contentType);
    }

    /**
     * Example: for a 1000-byte file starting at 200 this gives "bytes 200-999/1000"; an empty file
     * with a start of 0 gives null.
     */
    public String getContentRange() {
        return (rangeEnd >= rangeBegin) ?
                String.format("bytes %s-%s/%s", rangeBegin, rangeEnd, rangeEnd + 1) : null;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public long getContentLength() {
        // Example: a 1000-byte file starting at 200 gives 800; a negative start or one past the
        // end gives all 1000 bytes.
        return rangeBegin >= 0 && rangeEnd >= rangeBegin ? rangeEnd - rangeBegin + 1 : totalSize;
    }

    @Override
    public InputStream getContent() throws IOException {
        // Opens a fresh stream on each call and returns null if the file is missing.
        return (file != null && file.exists()) ? new FileInputStream(file) : null;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        if (outStream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }

        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);

            if (rangeBegin >= 0 && rangeEnd >= rangeBegin) {
                // Skip some bytes of input
                long requiredOffset = rangeBegin;
                // skip may move fewer bytes than asked, so rangeBegin drops by the shortfall and
                // the copy still ends at rangeEnd. Example: asked 200, skipped 150, so rangeBegin
                // becomes 150 and 850 bytes are copied. The field changes, so getContentLength
                // called afterwards reports that length.
                long actualOffset = inputStream.skip(requiredOffset);
                rangeBegin -= (requiredOffset - actualOffset);

                long remainingBytesToCopy = rangeEnd - rangeBegin + 1;
                while (remainingBytesToCopy > 0) {
                    // Capped at BUFFER_SIZE, so the int cast cannot overflow.
                    int requiredLen = (int) Math.min(BUFFER_SIZE, remainingBytesToCopy);
                    int actualLen = inputStream.read(buffer, 0, requiredLen);
                    // If the file ends early, fewer bytes are sent than the announced length.
                    if (actualLen == -1)
                        break;

                    outStream.write(buffer, 0, actualLen);

                    remainingBytesToCopy -= actualLen;
                }
            } else {
                // Used when there is no usable range: the whole file is copied until end of file.
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, n);
                }
            }

            outStream.flush();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
