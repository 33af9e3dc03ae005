/*
 * Stand-in for the analytics SDK's Tracker, which no package registry serves. It sends nothing:
 * it logs each event under the tag "EasyTracker".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * sendEvent logs its fields rather than dispatching a hit.
 */
public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.TAG, "sendEvent " + category + ", " + action + ", " + label + ", " + value);
	}
}
