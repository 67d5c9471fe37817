/*
 * Stand-in for com.facebook.UiLifecycleHelper of the Facebook Android SDK 3.x: passes the activity's
 * lifecycle on to the active Session. onCreate makes an active session when there is none; onResume
 * gives it the activity's status callback and opens it if it holds a cached token (the callback then
 * hears OPENED); onPause takes the callback off again.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(callback);
			if (session.state == SessionState.CREATED_TOKEN_LOADED) {
				session.openForRead(null);
			}
		}
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(callback);
		}
	}

	public void onDestroy() {
	}
}
