/*
 * Cycles the ant through a slide: it speeds up past 66 frames, leaps with a fixed jump, then slows
 * while puffing smoke every third frame until its speed is spent, and finally turns to a random
 * heading before starting over. mVelocityAdd carries the extra speed across calls.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class SlidingAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		final float ACCEL = velocity / 15;
		final float REDUCE = -velocity / 15;
		// Holds mVelocityAdd from before this call's change, so STATUS_3 ends only once the
		// previous total speed velocity + mVelocityAdd is zero or less; with velocity 0.003 each
		// call removes 0.0002.
		float accel = data.mVelocityAdd;
		if (data.mActionStatus == AntData.STATUS_1) {
			data.mVelocityAdd += ACCEL;
			straight(data, velocity + data.mVelocityAdd);
			if (data.mPastFrames > 66) {
				data.mActionStatus = AntData.STATUS_2;
				data.mPastFrames = 0;
				// Held until the turn begins, where it returns to the base value.
				data.mTexChangeFrames = Integer.MAX_VALUE;
			}
		} else if (data.mActionStatus == AntData.STATUS_2) {
			jump(data, 0.008f, -0.0008f);
			straight(data, velocity + data.mVelocityAdd);
			if (data.mZAdd < 0) {
				data.mZAdd = 0;
				data.mActionStatus = AntData.STATUS_3;
			}
		} else if (data.mActionStatus == AntData.STATUS_3) {
			data.mVelocityAdd += REDUCE;
			straight(data, velocity + data.mVelocityAdd);
			if (data.mPastFrames % 3 == 0) {
				smoke(data);
			}
			if (accel <= -velocity) {
				data.mVelocityAdd = 0;
				data.mMoveAngle = (int) (Math.random() * 180) - 90;
				data.mTexChangeFrames = AntData.TEX_CHANGE_FRAMES_BASE;
				data.mActionStatus = AntData.STATUS_4;
			}
		} else if (data.mActionStatus == AntData.STATUS_4) {
			turn(data, velocity, 2);
			if (data.mMoveAngle == 0) {
				data.mPastFrames = 0;
				data.mActionStatus = AntData.STATUS_1;
			}
		} else {
			data.mPastFrames = 0;
			data.mActionStatus = AntData.STATUS_1;
		}
	}
}
