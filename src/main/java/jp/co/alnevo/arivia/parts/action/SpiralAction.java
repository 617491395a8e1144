/*
 * Picks a random center point, turns the ant onto a heading perpendicular to the line toward it,
 * then spirals inward until the value spiral returns falls below half of mSize and outward until
 * it exceeds 1.2, then repeats. The center in mMovePoint[0] and the direction in isRightTurn are
 * shared by all phases.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;
import jp.co.alnevo.opengl.util.Vector2D;

public class SpiralAction extends AntAction {

	@Override
	public void action(AntData data, float velocity) {
		velocity *= 1.3f;
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity);
			// x falls in -0.5..0.9 and y in -0.7..0.3, in steps of 0.1.
			data.mMovePoint[0] = new Vector2D((((int) (Math.random() * 15)) - 5) * 0.1f,
					(((int) (Math.random() * 11)) - 7) * 0.1f);
			data.mActionStatus = AntData.STATUS_2;
			data.isRightTurn = ((int) (Math.random() * 2)) == 0;

			Vector2D vSub = data.mMovePoint[0].subtract(data.getVector2D());
			float targetAngle = (float) Math.toDegrees(vSub.getRadians());
			if (data.isRightTurn) {
				targetAngle += 90;
			} else {
				targetAngle -= 90;
			}
			if (targetAngle < 0) {
				targetAngle += 360;
			}

			// Java's % keeps the sign, so the difference is folded into -180..180 to take the
			// shorter turn: target 350 with mAngle 10 gives 340, then -20.
			float changeAngle = (targetAngle - data.mAngle) % 360;
			if (changeAngle > 180) {
				changeAngle -= 360;
			} else if (changeAngle < -180) {
				changeAngle += 360;
			}
			data.mMoveAngle = changeAngle;
		} else if (data.mActionStatus == AntData.STATUS_2) {
			turn(data, velocity, velocity * 1500);
			if (data.mMoveAngle == 0) {
				data.mActionStatus = AntData.STATUS_3;
			}
		} else if (data.mActionStatus == AntData.STATUS_3) {
			float size = spiral(data, velocity, data.mMovePoint[0], data.isRightTurn, -velocity / 3);
			if (size < data.mSize / 2) {
				data.mActionStatus = AntData.STATUS_4;
			}
		} else if (data.mActionStatus == AntData.STATUS_4) {
			float size = spiral(data, velocity, data.mMovePoint[0], data.isRightTurn, velocity / 3);
			if (size > 1.2f) {
				data.mActionStatus = AntData.STATUS_1;
				data.mPastFrames = 0;
			}
		} else {
			data.mActionStatus = AntData.STATUS_1;
			data.mPastFrames = 0;
		}
	}

}
