package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class JaggedAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		// Any status other than STATUS_1, STATUS_2 or STATUS_3 falls to the last branch, which resets to
		// STATUS_1 on the next call.
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity);
			data.mMoveAngle = 1;
			data.mActionStatus = AntData.STATUS_2;
		} else if (data.mActionStatus == AntData.STATUS_2) {
			straight(data, velocity);

			// Accumulates sideways drift, flipping direction once its magnitude passes 35.
			data.mAngleAdd += data.mMoveAngle * velocity * 1000;
			if (Math.abs(data.mAngleAdd) > 35) {
				data.mMoveAngle = -data.mMoveAngle;
				data.mActionStatus = AntData.STATUS_3;
				data.mPastFrames = 0;
			}
		} else if (data.mActionStatus == AntData.STATUS_3) {
			straight(data, velocity);
			// Holds a straight run for 90 frames before drifting again.
			if (data.mPastFrames >= 90)
				data.mActionStatus = AntData.STATUS_2;
		} else {
			data.mActionStatus = AntData.STATUS_1;
			data.mPastFrames = 0;
		}
	}
}
