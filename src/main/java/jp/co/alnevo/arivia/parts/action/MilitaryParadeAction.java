package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class MilitaryParadeAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity);
			if (data.mPastFrames >= 240) {
				// After 240 frames it moves to STATUS_3 | STATUS_2, which carries the STATUS_3 bit, so the pause
				// branch handles it.
				data.mActionStatus = AntData.STATUS_3 | AntData.STATUS_2;
				data.mMoveAngle = (int) (Math.random() * 2) == 0 ? -90 : 90;
				data.mPastFrames = 0;
			}
		} else if (data.mActionStatus == AntData.STATUS_2) {
			// Rotates in place until mMoveAngle reaches 0, then pauses again via STATUS_3 | STATUS_1.
			rotate(data, velocity * 2000);
			if (data.mMoveAngle == 0) {
				data.mActionStatus = AntData.STATUS_3 | AntData.STATUS_1;
				data.mPastFrames = 0;
			}
		} else if ((data.mActionStatus & AntData.STATUS_3) == AntData.STATUS_3) {
			if (data.mPastFrames >= 30) {
				// Clearing the STATUS_3 bit turns STATUS_3 | STATUS_2 into STATUS_2 (rotate) and STATUS_3 | STATUS_1 into STATUS_1
				// (march).
				data.mActionStatus ^= AntData.STATUS_3;
				data.mPastFrames = 0;
				data.mTexChangeFrames = AntData.TEX_CHANGE_FRAMES_BASE;
			}
		} else {
			data.mActionStatus = AntData.STATUS_1;
			data.mPastFrames = 0;
		}
	}
}
