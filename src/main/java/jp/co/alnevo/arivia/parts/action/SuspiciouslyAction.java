package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class SuspiciouslyAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		final float MAX_TURN = 1000 * velocity;
		if (data.mActionStatus == 0x100) {
			straight(data, velocity);
			// First turn is -45 to 45 degrees; later turns span -180 to 180.
			data.mMoveAngle = (int) (Math.random() * 91) - 45;
			data.mActionStatus = 0x200;
		} else if (data.mActionStatus == 0x200) {
			turn(data, velocity, MAX_TURN);
			if (data.mMoveAngle == 0) {
				// Status stays 0x200, so the ant keeps taking new random turns.
				data.mMoveAngle = (int) (Math.random() * 361) - 180;
			}
		} else {
			data.mActionStatus = 0x100;
			data.mPastFrames = 0;
		}
	}
}
