package com.torbedex.webserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the app's HttpServer while the service lives; RCPlayer starts and stops it.
 */
public class HTTPService extends Service {
	private HttpServer mHttpServer;

	@Override
	public void onCreate() {
		super.onCreate();
		mHttpServer = new HttpServer(this);
		mHttpServer.startServer();
	}

	@Override
	public void onDestroy() {
		mHttpServer.stopServer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
