package com.google.android.gms.games;

/** Stand-in for Play Games' Player: the signed-in player's name. */
public class Player {

	private final String mDisplayName;

	Player(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
