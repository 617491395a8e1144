package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class JaggedAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		// Any status other than 0x100, 0x200 or 0x400 falls to the last branch, which resets to
		// 0x100 on the next call.
		if (data.mActionStatus == 0x100) {
			straight(data, velocity);
			data.mMoveAngle = 1;
			data.mActionStatus = 0x200;
		} else if (data.mActionStatus == 0x200) {
			straight(data, velocity);

			// Accumulates sideways drift, flipping direction once its magnitude passes 35.
			data.mAngleAdd += data.mMoveAngle * velocity * 1000;
			if (Math.abs(data.mAngleAdd) > 35) {
				data.mMoveAngle = -data.mMoveAngle;
				data.mActionStatus = 0x400;
				data.mPastFrames = 0;
			}
		} else if (data.mActionStatus == 0x400) {
			straight(data, velocity);
			// Holds a straight run for 90 frames before drifting again.
			if (data.mPastFrames >= 90)
				data.mActionStatus = 0x200;
		} else {
			data.mActionStatus = 0x100;
			data.mPastFrames = 0;
		}
	}
}
