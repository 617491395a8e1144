package com.google.android.gms.games.achievement;

/**
 * Stand-in for Play Games' Achievement (constants keep their real values). The start or a test
 * builds these and hands them to Achievements.setAchievements.
 */
public class Achievement {

	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mAchievementId;
	private final String mDescription;
	private final int mType;
	private final int mTotalSteps;
	int mState = STATE_REVEALED;
	int mCurrentSteps;

	/** A revealed, locked achievement; totalSteps above 0 makes it incremental. */
	public Achievement(String achievementId, String description, int totalSteps) {
		mAchievementId = achievementId;
		mDescription = description;
		mType = totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
		mTotalSteps = totalSteps;
	}

	public String getAchievementId() {
		return mAchievementId;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getType() {
		return mType;
	}

	public int getState() {
		return mState;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}

	public int getTotalSteps() {
		return mTotalSteps;
	}
}
