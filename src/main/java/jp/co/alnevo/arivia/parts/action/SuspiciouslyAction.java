/*
 * Makes the ant wander by chasing random turn targets: a first target within ±45 degrees, then a
 * new one within ±180 each time turn brings mMoveAngle to zero.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class SuspiciouslyAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		// Caps each call's turn at 1000 × velocity.
		final float MAX_TURN = 1000 * velocity;
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity);
			data.mMoveAngle = (int) (Math.random() * 91) - 45;
			data.mActionStatus = AntData.STATUS_2;
		} else if (data.mActionStatus == AntData.STATUS_2) {
			turn(data, velocity, MAX_TURN);
			if (data.mMoveAngle == 0) {
				// Status stays STATUS_2, so the ant keeps taking new random turns.
				data.mMoveAngle = (int) (Math.random() * 361) - 180;
			}
		} else {
			data.mActionStatus = AntData.STATUS_1;
			data.mPastFrames = 0;
		}
	}
}
