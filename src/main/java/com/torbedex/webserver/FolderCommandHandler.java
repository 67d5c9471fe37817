/*
 * Answers requests on the app's web server by turning the request URI into a UrlMappingUtil key
 * and serving the local file of the UrlMapBean it finds. A missing mapping, or a path that is not
 * a regular file, gets 404 with the raw notfound page. Otherwise a MediaEntity built from the
 * file, its MIME type and the request carries the body, and a range it reports turns the status
 * into 206 with its Content-Range.
 */
package com.torbedex.webserver;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.torbedex.rcplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Serves the files mapped in UrlMappingUtil at "/dir/<key>/<file name>", whole or from a Range
 * start; any other path gets the not-found page.
 */
public class FolderCommandHandler implements HttpRequestHandler {
	private Context context;

	public FolderCommandHandler(Context context, int listenPort) {
		this.context = context;
		// Kept statically so that WebUtility.genUrl puts this port into the URLs it makes.
		WebUtility.serverPort = listenPort;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) throws HttpException, IOException {
		String uri = request.getRequestLine().getUri();
		UrlMapBean bean = UrlMappingUtil.getUrlMapBean(UrlMappingUtil.getKey(uri));
		File file = bean == null ? null : new File(bean.filePath);
		if (file == null || !file.isFile()) {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			// Length -1 leaves the page's size unknown to the entity.
			InputStreamEntity page = new InputStreamEntity(context.getResources().openRawResource(R.raw.notfound), -1);
			page.setContentType("text/html");
			response.setEntity(page);
			return;
		}
		String name = file.getName();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		MediaEntity entity = new MediaEntity(file, mime != null ? mime : "application/octet-stream", request);
		if (entity.getRangeBegin() >= 0 && entity.getContentRange() != null) {
			response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
			response.addHeader("Content-Range", entity.getContentRange());
		}
		response.setEntity(entity);
	}
}
