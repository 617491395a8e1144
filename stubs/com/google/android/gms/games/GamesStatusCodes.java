package com.google.android.gms.games;

/** Stand-in for Play Games' GamesStatusCodes (the real value). */
public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;

	private GamesStatusCodes() {
	}
}
