/*
 * Moves a textured particle by its velocity on each update and fades it in and out over its life
 * span, deactivating it when the span ends.
 */
package jp.co.alnevo.arivia.parts;

import javax.microedition.khronos.opengles.GL10;

import jp.co.alnevo.opengl.util.GraphicUtil;

public class Particle {

    /**
     * CordinateX
     * 位置
     */
    public float mX = 0.0f;

    /**
     * CordinateY
     * 位置
     */
    public float mY = 0.0f;

    /**
     * CordinateZ
     * 位置
     */
    public float mZ = 0.0f;

    /**
     * Size
     */
    public float mSize = 0.0f;

    /**
     * Velocity x-axis
     */
    public float mVx = 0.0f;

    /**
     * Velocity y-axis
     */
    public float mVy = 0.0f;

    /**
     * Velocity z-axis
     */
    public float mVz = 0.0f;

    /**
     * Activation flag
     */
    public boolean mIsActive = false;

    /**
     * Particle's life cycle
     */
    public int mLifeSpan = 100;

    /**
     * Current Frame
     */
    public int mFrameNumber = 0;

    public void draw(GL10 gl, int texture) {
        // 寿命の前半でフェードイン、後半でフェードアウトする
        float alpha = (float) mFrameNumber / (float) mLifeSpan;
        // Alpha rises from 0 to 1 over the first half of the span and falls back over the second;
        // with a span of 100, frames 25 and 75 both give 0.5.
        if (alpha < 0.5F) {
            alpha *= 2;
        } else {
            alpha = 1 - ((alpha - 0.5F) * 2);
        }
        GraphicUtil.drawTexture(gl, mX, mY, mSize, mSize, texture, 1, 1, 1, alpha);
    }

    /**
     * Update particle.
     */
    public void update() {
        mFrameNumber++;
        // At the end of its span the particle is deactivated and its frame count reset, but it
        // still moves once more in this call.
        if (mFrameNumber >= mLifeSpan) {
            mFrameNumber = 0;
            mIsActive = false;
        }
        mX += mVx;
        mY += mVy;
        mZ += mVz;
    }
}
