/*
 * Checks that InvisibleAction sets an ant's alpha from its elapsed frames, 1 up to frame 119, 0.5
 * at 150, 0 at 210 and back to 1 at 300. Each call also moves the ant exactly the given distance.
 */
package jp.co.alnevo.arivia.parts.action;

import static org.junit.Assert.assertEquals;

import jp.co.alnevo.arivia.parts.AntData;

import org.junit.Test;

public class InvisibleActionTest {

	@Test
	public void fadesOutAndBackInWhileMoving() {
		AntData data = new AntData(0);
		float[] frames = { 0, 119, 150, 210, 270, 300 };
		float[] alphas = { 1, 1, 0.5f, 0, 0.5f, 1 };
		for (int i = 0; i < frames.length; i++) {
			data.mPastFrames = frames[i];
			float x = data.mX;
			float y = data.mY;
			new InvisibleAction().action(data, 0.01f);
			assertEquals(alphas[i], data.mAlpha, 1e-5f);
			assertEquals(0.01f, (float) Math.hypot(data.mX - x, data.mY - y), 1e-5f);
		}
	}
}
