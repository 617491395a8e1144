/*
 * Turns continually, up to 150 × velocity per call, taking a new -60..60 target whenever the last
 * is reached.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class WindingAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		final float MAX_TURN = 150 * velocity;
		turn(data, velocity, MAX_TURN);
		if (data.mMoveAngle == 0) {
			data.mMoveAngle = (int) (Math.random() * 121) - 60;
		}
	}
}
