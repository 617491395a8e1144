/*
 * After one straight step the ant turns toward a random target within ±45 degrees, then keeps
 * taking new targets within ±90, each turn capped at 50 × velocity per call.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class WindingEasyAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		final float MAX_TURN = 50 * velocity;
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity);
			data.mMoveAngle = (int) (Math.random() * 91) - 45;
			data.mActionStatus = AntData.STATUS_2;
		} else if (data.mActionStatus == AntData.STATUS_2) {
			turn(data, velocity, MAX_TURN);
			if (data.mMoveAngle == 0) {
				data.mMoveAngle = (int) (Math.random() * 181) - 90;
			}
		} else {
			data.mActionStatus = AntData.STATUS_1;
			data.mPastFrames = 0;
		}
	}
}
