package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Play Games' AchievementBuffer: the achievements a load answered. */
public class AchievementBuffer implements Iterable<Achievement> {

	private final List<Achievement> mAchievements;

	AchievementBuffer(List<Achievement> achievements) {
		mAchievements = achievements;
	}

	@Override
	public Iterator<Achievement> iterator() {
		return mAchievements.iterator();
	}

	/** Frees the buffer's data (the stand-in holds a plain list, so there is nothing to free). */
	public void release() {
	}
}
