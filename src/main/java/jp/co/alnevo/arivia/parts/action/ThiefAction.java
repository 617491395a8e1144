/*
 * Loops through sway, leap and dash: in STATUS_2 the ant walks at 80% speed while mAngleAdd swings
 * back once it passes ±30, for 420 frames; then it jumps with no straight call on a random
 * heading, reverses that heading on landing and dashes at five times speed for 140 frames before
 * swaying again on a heading shifted by 12 to 132 degrees.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class ThiefAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity);
			data.mPastFrames = 0;
			data.mActionStatus = AntData.STATUS_2;
			data.mMoveAngle = 1;
		} else if (data.mActionStatus == AntData.STATUS_2) {
			velocity *= 0.8f;
			straight(data, velocity, data.mAngle);
			data.mAngleAdd += data.mMoveAngle * velocity * 300;
			if (Math.abs(data.mAngleAdd) > 30) {
				data.mMoveAngle = -data.mMoveAngle;
			}
			if (data.mPastFrames >= 420) {
				data.mActionStatus = AntData.STATUS_3;
				data.mPastFrames = 0;
				data.mMoveAngle = 0;
				data.mAngleAdd = 0;
				// Stays 1 through the leap and dash; swaying restores the base value.
				data.mTexChangeFrames = 1;
				data.mAngle = (int) (Math.random() * 360);
			}
		} else if (data.mActionStatus == AntData.STATUS_3) {
			jump(data, 0.007f, -0.0003f);
			if (data.mZAdd <= 0) {
				data.mAngle = (data.mAngle + 180) % 360;
				data.mZAdd = 0;
				data.mActionStatus = AntData.STATUS_4;
				data.mPastFrames = 0;
			}
		} else if (data.mActionStatus == AntData.STATUS_4) {
			straight(data, 5 * velocity);
			if (data.mPastFrames >= 140) {
				data.mActionStatus = AntData.STATUS_2;
				data.mPastFrames = 0;
				data.mMoveAngle = 1;
				data.mTexChangeFrames = AntData.TEX_CHANGE_FRAMES_BASE;
				data.mAngle = (data.mAngle + 12 + ((int) (Math.random() * 121))) % 360;
			}
		} else {
			data.mActionStatus = AntData.STATUS_1;
			data.mPastFrames = 0;
			data.mZAdd = 0;
			data.mTexChangeFrames = AntData.TEX_CHANGE_FRAMES_BASE;
		}
	}
}
