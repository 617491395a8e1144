package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class MilitaryParadeAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		if (data.mActionStatus == 0x100) {
			straight(data, velocity);
			if (data.mPastFrames >= 240) {
				// After 240 frames it moves to 0x600, which carries the 0x400 bit, so the pause
				// branch handles it.
				data.mActionStatus = 0x600;
				data.mMoveAngle = (int) (Math.random() * 2) == 0 ? -90 : 90;
				data.mPastFrames = 0;
			}
		} else if (data.mActionStatus == 0x200) {
			// Rotates in place until mMoveAngle reaches 0, then pauses again via 0x500.
			rotate(data, velocity * 2000);
			if (data.mMoveAngle == 0) {
				data.mActionStatus = 0x500;
				data.mPastFrames = 0;
			}
		} else if ((data.mActionStatus & 0x400) == 0x400) {
			if (data.mPastFrames >= 30) {
				// Clearing the 0x400 bit turns 0x600 into 0x200 (rotate) and 0x500 into 0x100
				// (march).
				data.mActionStatus ^= 0x400;
				data.mPastFrames = 0;
				data.mTexChangeFrames = 5;
			}
		} else {
			data.mActionStatus = 0x100;
			data.mPastFrames = 0;
		}
	}
}
