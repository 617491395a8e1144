/*
 * Makes the ant hop while walking straight, with its height taken from a sine of mPastFrames.
 */
package jp.co.alnevo.arivia.parts.action;

import android.util.FloatMath;

import jp.co.alnevo.arivia.parts.AntData;

public class SkipAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		float angle = data.mPastFrames * 3 % 180;
		// The 0.01 floor keeps mZAdd at least 0.00025; frame 30 gives angle 90 and mZAdd 0.025.
		float sin = Math.max(FloatMath.sin((float) Math.toRadians(angle)), 0.01f);

		data.mZAdd = 0.025f * sin;

		straight(data, velocity);
	}
}
