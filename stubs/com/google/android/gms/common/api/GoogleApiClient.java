package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' GoogleApiClient: only the connected state, which BaseGameActivity's
 * stand-in sets on sign-in and clears on sign-out or stop.
 */
public class GoogleApiClient {

	private volatile boolean mConnected;

	/**
	 * Connected at once; no callbacks.
	 */
	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
