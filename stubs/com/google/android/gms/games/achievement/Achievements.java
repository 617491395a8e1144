package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for Play Games' achievements service: holds in memory the achievements handed to it by
 * setAchievements; load answers them, unlock and increment change them. Asking while signed out
 * throws IllegalStateException, as the real client does.
 */
public class Achievements {

	/** Action of the intent for the achievements screen (the stand-in has no such screen). */
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	/** Play services' status code for an achievement id it does not hold. */
	private static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;

	private static final ArrayList<Achievement> mHeld = new ArrayList<Achievement>();

	/** Replaces the achievements held (called by the start or by a test, not by the app). */
	public static void setAchievements(Achievement... achievements) {
		synchronized (mHeld) {
			mHeld.clear();
			mHeld.addAll(Arrays.asList(achievements));
		}
	}

	/**
	 * forceReload is ignored: this stub always answers the held list, where Play Games may answer
	 * cached data unless it is true.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		checkConnected(client);
		synchronized (mHeld) {
			return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(new ArrayList<Achievement>(mHeld))));
		}
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		return update(client, id, true, 0);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
		return update(client, id, false, numSteps);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	/** An achievement is unlocked once its steps reach the total (at once for a standard one). */
	private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, boolean unlock, int numSteps) {
		checkConnected(client);
		int statusCode = STATUS_ACHIEVEMENT_UNKNOWN;
		synchronized (mHeld) {
			for (Achievement achievement : mHeld) {
				if (achievement.getAchievementId().equals(id)) {
					int total = achievement.getTotalSteps();
					achievement.mCurrentSteps = unlock ? total : Math.min(achievement.mCurrentSteps + numSteps, total);
					if (achievement.mCurrentSteps >= total) {
						achievement.mState = Achievement.STATE_UNLOCKED;
					}
					statusCode = GamesStatusCodes.STATUS_OK;
				}
			}
		}
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(new Status(statusCode)));
	}

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static class LoadAchievementsResult {

		private final AchievementBuffer mAchievements;

		private LoadAchievementsResult(AchievementBuffer achievements) {
			mAchievements = achievements;
		}

		public AchievementBuffer getAchievements() {
			return mAchievements;
		}
	}

	public static class UpdateAchievementResult {

		private final Status mStatus;

		private UpdateAchievementResult(Status status) {
			mStatus = status;
		}

		public Status getStatus() {
			return mStatus;
		}
	}
}
