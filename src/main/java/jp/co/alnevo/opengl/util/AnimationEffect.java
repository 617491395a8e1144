/*
 * Applies frame-driven OpenGL ES transforms to the current matrix to animate a model: two scale
 * curves and a hop along the z axis. Each call multiplies onto whatever matrix is current, so the
 * caller manages the matrix stack around it. jampTranslate waits for the same 40% turn frame that
 * boundScale uses, then hands the remaining frames to jamp, so the hop starts as the scale begins
 * to shrink.
 */
package jp.co.alnevo.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class AnimationEffect {
	private AnimationEffect() {}
	
	/**
	 * スケールの表現による、アニメーション（跳ねるような感じ）
	 * 
	 * jampTranslateとセットで利用
	 * @param gl
	 * @param pastFrames
	 * @param cycleTime
	 */
	public static void boundScale(GL10 gl, int pastFrames, int cycleTime){
		float scale;
		int turnFrame;
		int time;
		// With cycleTime 50, turnFrame is 20. The scale grows from 0 to 1.3 by frame 20, then
		// falls linearly to 1.3 - 0.5 = 0.8 at frame 50.
		turnFrame = (int)(cycleTime * 0.4);
		if (pastFrames < turnFrame)
			scale = pastFrames * 1.3f / turnFrame;
		else {
			time = cycleTime - turnFrame;
			scale = 1.3f - (0.5f * ((float) pastFrames - turnFrame)) / time;
		}
		gl.glScalef(scale, scale, scale);
	}
	
	/**
	 * スケールの表現による、アニメーション（上から降ってくるような感じ）
	 * 
	 * @param gl
	 * @param pastFrames
	 * @param cycleTime
	 */
	public static void fallScale(GL10 gl, int pastFrames, int cycleTime){
		float maxScale = 2.5f;
		float minScale = 1.0f;
		// Shrinks linearly from 2.5 at frame 0 to 1.0 at frame cycleTime. For example, cycleTime
		// 30 gives ratio 0.05 and a scale of 2.0 at frame 10; past cycleTime it keeps falling
		// below 1.
		float ratio = (maxScale - minScale) / cycleTime;
		float scale = maxScale - (pastFrames * ratio);
		gl.glScalef(scale, scale, scale);
	}
	
	/**
	 * 動きの表現によるアニメーション（跳ねる感じ）
	 * 
	 * boundScaleとセットで利用
	 * @param gl
	 * @param pastFrames
	 * @param cycleTime
	 * @param gravity
	 * @param velocity
	 */
	public static void jampTranslate(GL10 gl, int pastFrames, int cycleTime, float gravity, float velocity) {
		int turnFrame;
		turnFrame = (int)(cycleTime * 0.4);
		if (pastFrames >= turnFrame) {
			jamp(gl, pastFrames - turnFrame, gravity, velocity);
		}
	}
	
	public static void jamp(GL10 gl, int pastFrames, float gravity, float velocity) {
		float z;
		// Height is velocity*t + gravity*t². With velocity 0.5 and gravity -0.05: t=5 gives 1.25
		// and t=10 gives 0. Values below 0 are clamped so the model never sinks under its base.
		z = pastFrames * velocity + pastFrames * gravity * pastFrames;
		if (z < 0)
			z = 0;
		
		gl.glTranslatef(0, 0, z);
	}	
}
