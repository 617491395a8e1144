/*
 * Walks straight until mPastFrames exceeds 90, then takes a random quarter turn left or right and
 * resumes walking once turn has brought mMoveAngle down to zero.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class RightAngleAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity);
			// mPastFrames is not reset here, only after the turn completes.
			if (data.mPastFrames > 90) {
				data.mActionStatus = AntData.STATUS_2;
				data.mMoveAngle = (int) (Math.random() * 2) == 0 ? 90 : -90;
			}
		} else if (data.mActionStatus == AntData.STATUS_2) {
			turn(data, velocity, velocity * 100);
			if (data.mMoveAngle == 0) {
				data.mActionStatus = AntData.STATUS_1;
				data.mPastFrames = 0;
			}
		} else {
			data.mActionStatus = AntData.STATUS_1;
			data.mPastFrames = 0;
		}
	}
}
