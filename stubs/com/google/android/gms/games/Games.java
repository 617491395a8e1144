package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/** Stand-in for Play Games' Games: the entry points the app calls. */
public final class Games {

	public static final Achievements Achievements = new Achievements();

	public static final Leaderboards Leaderboards = new Leaderboards();

	public static final Players Players = new Players();

	private Games() {
	}
}
