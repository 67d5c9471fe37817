/*
 * Stand-in for com.facebook.Request of the Facebook Android SDK 3.x, in the patched form this project
 * calls: besides the stock members it has Request.UploadDataProgress, the 6-argument constructor and
 * the newUploadVideoRequest overloads that report upload progress. executeAsync() runs the request
 * off the UI thread against the stand-in Graph server (Graph) and calls back on the main looper, as
 * the SDK's AsyncTask does.
 */
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/** Called while the upload is written, from the request's worker thread. */
	public interface UploadDataProgress {
		void progress(long totalBytes, long transferedBytes);
	}

	final Session session;
	final String graphPath;
	final HttpMethod method;
	final UploadDataProgress progress;
	private final Bundle parameters;
	private final Callback callback;
	// the video of newUploadVideoRequest; its length is -1 when not known
	InputStream video;
	String videoName;
	long videoLength = -1;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this(session, graphPath, parameters, httpMethod, callback, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback,
			UploadDataProgress progress) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.method = httpMethod;
		this.callback = callback;
		this.progress = progress;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted(response.json == null ? null : new GraphUser(response.json), response);
			}
		});
	}

	public static Request newUploadVideoRequest(Session session, File file, Callback callback,
			UploadDataProgress progress) throws FileNotFoundException {
		Request request = newUploadVideoRequest(session, new FileInputStream(file), file.getName(), callback, progress);
		request.videoLength = file.length();
		return request;
	}

	public static Request newUploadVideoRequest(Session session, InputStream stream, String fileName,
			Callback callback, UploadDataProgress progress) {
		Request request = new Request(session, "me/videos", null, HttpMethod.POST, callback, progress);
		request.video = stream;
		request.videoName = fileName;
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	/** Returns the AsyncTask that runs the request. */
	public Object executeAsync() {
		return new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... none) {
				return Graph.run(Request.this);
			}

			@Override
			protected void onPostExecute(Response response) {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
