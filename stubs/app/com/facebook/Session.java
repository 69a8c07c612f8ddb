package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's session and feed post (sign-in services are not rebuilt here).
 * It signs in without a network, keeps the signed-in state for the process, and keeps every post
 * in posts so that a run can read it back. A post is cancelled or fails only when a test's own call
 * to failNextPost asks for it.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session);
	}

	public interface PostCallback {
		/** postId is set when the post went up; postId and error are both null when it was cancelled. */
		void onComplete(String postId, Exception error);
	}

	public static final ArrayList<Bundle> posts = new ArrayList<Bundle>();
	private static final Session active = new Session();
	private static Boolean nextFailureCancelled;
	private boolean opened;

	public static Session getActiveSession() {
		return active;
	}

	public static void openActiveSession(Activity activity, StatusCallback callback) {
		active.opened = true;
		callback.call(active);
	}

	public boolean isOpened() {
		return opened;
	}

	public void closeAndClearTokenInformation() {
		opened = false;
	}

	public void publishFeed(Bundle params, PostCallback callback) {
		Boolean cancelled = nextFailureCancelled;
		nextFailureCancelled = null;
		if (!opened)
			callback.onComplete(null, new IllegalStateException("Session is closed"));
		else if (cancelled != null)
			callback.onComplete(null, cancelled ? null : new Exception("Post failed"));
		else {
			posts.add(params);
			callback.onComplete(String.valueOf(posts.size()), null);
		}
	}

	/** For tests: the next post is cancelled by the user (true) or fails (false). */
	public static void failNextPost(boolean cancelled) {
		nextFailureCancelled = cancelled;
	}
}
