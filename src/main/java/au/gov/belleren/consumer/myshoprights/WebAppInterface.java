/*
 * Forwards actions to analytics: the constructor gives the shared EasyTracker a context and keeps
 * its tracker, and sendEvent logs each action and sends it under category "WebView" with an empty
 * label and value 0.
 */
package au.gov.belleren.consumer.myshoprights;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class WebAppInterface {

	private Tracker tracker;

	/** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
		EasyTracker.getInstance().setContext(c);
    	tracker = EasyTracker.getTracker();
	}

	@SuppressWarnings("deprecation")
    public void sendEvent(String action) {
		Log.e ("", "Send Event Action : " + action);
		tracker.sendEvent("WebView",action,"",0L);
	}
}
