/*
 * Streams Samba files over HTTP: the first getInstance call creates the one shared handler and
 * starts a server that sends /index.html requests to it. Each request names an smb path and a
 * profile id in its query; handle opens the file with that profile's auth, reads its length, works
 * out a byte range from any Range header, and sets the response to stream just those bytes with a
 * MIME type taken from the extension.
 */
package com.torbedex.smb;

import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * The HTTP server on port 7871 through which Samba files are played. SambaMediaSource hands the
 * players and renderers http://<ip>:7871/index.html?Path=<URL-encoded smb url>&ProfileID=<id>;
 * the file is read with that profile's credentials. "Range: bytes=a-" and "bytes=a-b" get 206.
 */
public class Streamer implements HttpRequestHandler {

    public static final int PORT = 7871;

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static Streamer instance;

    /**
     * Nothing else starts the server, so the first call does. If the port is taken, the error is
     * only printed.
     */
    public static synchronized Streamer getInstance() {
        // Synchronized with this null check, so concurrent first calls create one Streamer and
        // make one start attempt.
        if (instance == null) {
            instance = new Streamer();
            try {
                ServerBootstrap.bootstrap().setListenerPort(PORT)
                        .registerHandler("/index.html", instance).create().start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        String path = null;
        int profileID = 0;
        for (NameValuePair param : URLEncodedUtils.parse(URI.create(request.getRequestLine().getUri()), "UTF-8")) {
            if (param.getName().equals("Path")) {
                path = param.getValue();
            } else if (param.getName().equals("ProfileID")) {
                profileID = Integer.parseInt(param.getValue());
            }
        }
        SmbFile smbFile = new SmbFile(path, SambaProfile.getProfileById(profileID).getAuth());
        long length;
        try {
            // Any SmbException while reading the length answers 404 with no body.
            length = smbFile.length();
        } catch (SmbException e) {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
            return;
        }

        long begin = 0;
        // Without a matching Range header the whole file, bytes 0 to length-1, goes out with the
        // default status.
        long end = length - 1;
        response.setHeader("Accept-Ranges", "bytes");
        Header range = request.getFirstHeader("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.getValue());
        // matches() needs the whole value, so multi-range or suffix forms such as bytes=-500 don't
        // match and get the whole file.
        if (m.matches()) {
            begin = Long.parseLong(m.group(1));
            if (m.group(2).length() > 0) {
                // An end past the file is clamped: on a 1000-byte file, bytes=900-2000 gives
                // 900-999.
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            // A start at or past the length, e.g. bytes=1000- on a 1000-byte file (end 999),
            // answers 416 with the total size.
            if (begin > end) {
                response.setStatusCode(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                response.setHeader("Content-Range", "bytes */" + length);
                return;
            }
            response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
            response.setHeader("Content-Range", "bytes " + begin + "-" + end + "/" + length);
        }

        // The lower-cased text after the last dot; an extension MimeTypeMap doesn't know falls
        // back to application/octet-stream.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        InputStream in = smbFile.getInputStream();
        // The entity is then limited to end-begin+1 bytes, so bytes=900-949 sends 50 bytes after
        // skipping 900.
        in.skip(begin);
        response.setEntity(new InputStreamEntity(in, end - begin + 1,
                ContentType.create(mime == null ? "application/octet-stream" : mime)));
    }
}
