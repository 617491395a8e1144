package com.metaps;

import android.app.Activity;

/**
 * Stand-in for metaps' Exchanger (full-screen and finish-screen ads). It has no ad to show, so it
 * tells the listener so; a finish screen the listener leaves to it (false) closes the activity,
 * which is what the finish screen is for.
 */
public class Exchanger {

	/** Cause passed to onShowNotPossible: there is no ad. */
	public static final int CAUSE_NO_AD = 0;

	public static void start(Activity activity, String appId, int mode, boolean test) {
	}

	public static void showFullScreen(Activity activity, ExchangerListener listener, boolean test) {
		listener.onShowNotPossible(activity, CAUSE_NO_AD);
	}

	public static void showFinishScreen(Activity activity, ExchangerListener listener, boolean test) {
		if (!listener.onShowNotPossible(activity, CAUSE_NO_AD)) {
			activity.finish();
		}
	}
}
