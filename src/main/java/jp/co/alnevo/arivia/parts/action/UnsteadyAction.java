/*
 * Staggers the ant: in STATUS_2 it zigzags while drifting sideways, at mMoveAngle ±90 from mAngle,
 * at a speed growing 0.0001 per frame until it reaches mVelocityAdd; in STATUS_3 it keeps drifting
 * with that speed shrinking 0.0002 per frame while it hops, then picks a new side and target.
 */
package jp.co.alnevo.arivia.parts.action;

import android.util.FloatMath;

import jp.co.alnevo.arivia.parts.AntData;

public class UnsteadyAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity);

			data.mActionStatus = AntData.STATUS_2;
			// This first target lies in [velocity, 2 × velocity); later ones lie in [velocity, 3 ×
			// velocity).
			data.mVelocityAdd = velocity * (float) Math.random() + velocity;

			data.mMoveAngle = (int) (Math.random() * 2) == 0 ? -90 : 90;

			data.mActionStatus = AntData.STATUS_2;
			data.mPastFrames = 0;
		} else if (data.mActionStatus == AntData.STATUS_2) {
			zigzag(data, velocity);

			final float TIME = data.mPastFrames;

			final float v = 0.0001f * TIME;
			final float rad = (float) Math.toRadians(data.mAngle
					+ data.mMoveAngle);
			data.mX += FloatMath.cos(rad) * v;
			data.mY += FloatMath.sin(rad) * v;

			// For example, mVelocityAdd 0.0045 is reached at frame 45, and STATUS_3 then brings it
			// to zero by frame 23.
			if (v >= data.mVelocityAdd) {
				data.mActionStatus = AntData.STATUS_3;
				data.mPastFrames = 0;
			}
		} else if (data.mActionStatus == AntData.STATUS_3) {
			final float TIME = data.mPastFrames;
			final float v = data.mVelocityAdd + (-0.0002f * TIME);
			final float rad = (float) Math.toRadians(data.mAngle
					+ data.mMoveAngle);
			data.mX += FloatMath.cos(rad) * v;
			data.mY += FloatMath.sin(rad) * v;
			// The hop repeats every 18 frames, since 10 × TIME wraps at 180.
			data.mZAdd = 0.008f * FloatMath.sin((float) Math.toRadians(10 * TIME % 180));
			if (v <= 0) {
				data.mVelocityAdd = 2 * velocity * (float) Math.random() + velocity;

				data.mMoveAngle = (int) (Math.random() * 2) == 0 ? -90 : 90;

				data.mActionStatus = AntData.STATUS_2;
				data.mPastFrames = 0;
				data.mZAdd = 0;
			}
		} else {
			data.mActionStatus = AntData.STATUS_1;
			data.mPastFrames = 0;
			data.mZAdd = 0;
		}
	}
}
