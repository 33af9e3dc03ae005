/*
 * Stand-in for the analytics SDK's EasyTracker, which no package registry serves. It sends
 * nothing: it logs each call it gets under the tag "EasyTracker".
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * activityStart and activityStop only log the class name and send no hit, unlike the SDK's
 * versions.
 */
public class EasyTracker {
	static final String TAG = "EasyTracker";
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
		Log.i(TAG, "setContext " + context.getPackageName());
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
