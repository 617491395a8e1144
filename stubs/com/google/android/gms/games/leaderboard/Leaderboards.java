package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

/**
 * Stand-in for Play Games' leaderboards service: keeps each leaderboard's best score in memory;
 * the leaderboard intent carries it (the stand-in has no leaderboard screen).
 */
public class Leaderboards {

	/** Action of the intent for a leaderboard screen; extras: EXTRA_LEADERBOARD_ID, EXTRA_SCORE. */
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
	public static final String EXTRA_SCORE = "score";

	private static final HashMap<String, Long> mScores = new HashMap<String, Long>();

	/**
	 * Unlike Play Games, which throws IllegalStateException for a client that is not connected,
	 * this stub keeps the score without checking.
	 */
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		synchronized (mScores) {
			Long best = mScores.get(leaderboardId);
			if (best == null || score > best.longValue()) {
				mScores.put(leaderboardId, Long.valueOf(score));
			}
		}
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
		intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		synchronized (mScores) {
			Long best = mScores.get(leaderboardId);
			if (best != null) {
				intent.putExtra(EXTRA_SCORE, best.longValue());
			}
		}
		return intent;
	}
}
