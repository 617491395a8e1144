/*
 * Walks at 1.2× speed while mAngleAdd sways ±30 degrees, one full swing every 180 frames.
 */
package jp.co.alnevo.arivia.parts.action;

import android.util.FloatMath;

import jp.co.alnevo.arivia.parts.AntData;

public class WaveAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		data.mAngleAdd = 30 * FloatMath.sin((float) Math.toRadians(
				data.mPastFrames * 2 % 360));
		straight(data, velocity * 1.2f);
	}
}
