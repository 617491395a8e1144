package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Play Games' Players: the stand-in has one player. */
public class Players {

	private final Player mPlayer = new Player("Player");

	public Player getCurrentPlayer(GoogleApiClient client) {
		return mPlayer;
	}
}
