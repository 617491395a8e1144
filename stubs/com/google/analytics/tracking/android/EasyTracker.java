/*
 * activityStart and activityStop ignore their activity, unlike Analytics' EasyTracker, which
 * reports screen views.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Google Analytics v2's EasyTracker: sends nothing. */
public class EasyTracker {

	private static final EasyTracker mInstance = new EasyTracker();
	private static final Tracker mTracker = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return mInstance;
	}

	public static Tracker getTracker() {
		return mTracker;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
