package net.metaps.sdk;

import android.app.Activity;

/** Stand-in for metaps' offer-wall Factory: no offer wall, so no reward is ever reported. */
public class Factory {

	public static void initialize(Activity activity, Receiver receiver, String appId, int mode) {
	}

	public static void launchOfferWall(Activity activity, String userId, String scenario) {
	}

	public static void runInstallReport() {
	}
}
