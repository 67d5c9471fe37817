/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (the members this project calls).
 * Facebook's sign-in can't be had here: opening a session, and asking for more permissions, succeed at
 * once with the permissions asked, reported as the SDK does after its login screen: on the main looper,
 * to every status callback of the session. The granted permissions are the token; like the SDK's token
 * cache they are kept in the app's SharedPreferences, so a new Session finds them
 * (CREATED_TOKEN_LOADED) until closeAndClearTokenInformation().
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Session {
	private static Session active;

	private final SharedPreferences tokenCache;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	volatile SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;
		List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public Session(Context context) {
		tokenCache = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
		Set<String> cached = tokenCache.getStringSet("permissions", null);
		if (cached != null) {
			permissions.addAll(cached);
			state = SessionState.CREATED_TOKEN_LOADED;
		}
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	/** A new active session, opened when it has a cached token or may show the login. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/** request may be null: the session then opens with its cached token. */
	public void openForRead(OpenRequest request) {
		List<String> asked = Collections.emptyList();
		if (request != null) {
			addCallback(request.callback);
			asked = request.permissions;
		}
		grant(SessionState.OPENED, asked);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		grant(SessionState.OPENED_TOKEN_UPDATED, request.permissions);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		grant(SessionState.OPENED_TOKEN_UPDATED, request.permissions);
	}

	public void closeAndClearTokenInformation() {
		change(SessionState.CLOSED, Collections.<String>emptyList());
	}

	/** No login activity runs here, so there is no result to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** The grant arrives later, as after the SDK's login screen. */
	private void grant(final SessionState to, final List<String> asked) {
		post(new Runnable() {
			public void run() {
				change(to, asked);
			}
		});
	}

	private void change(final SessionState to, List<String> added) {
		state = to;
		if (to.isClosed()) {
			permissions.clear();
		}
		for (String permission : added) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		SharedPreferences.Editor editor = tokenCache.edit().clear();
		if (to.isOpened()) {
			editor.putStringSet("permissions", new HashSet<String>(permissions));
		}
		editor.apply();
		final List<StatusCallback> told = new ArrayList<StatusCallback>(callbacks);
		post(new Runnable() {
			public void run() {
				for (StatusCallback callback : told) {
					callback.call(Session.this, to, null);
				}
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
