package net.app_c.cloud.sdk;

import android.app.Activity;

/** Stand-in for appC Cloud's SDK: no ad list to open. */
public class AppCCloud {

	public final Ad Ad = new Ad();

	public AppCCloud(Activity activity) {
	}

	public AppCCloud start() {
		return this;
	}

	public void finish() {
	}

	public static class Ad {

		public void callWebActivity() {
		}
	}
}
