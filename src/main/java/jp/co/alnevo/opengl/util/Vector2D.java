/*
 * Holds a 2D float vector with public fields. Arithmetic methods return new instances and leave
 * this one unchanged, except in the zero-divisor cases of divide and unitVector, which return this
 * instance itself.
 */
package jp.co.alnevo.opengl.util;

import android.util.FloatMath;

import java.io.Serializable;

public class Vector2D implements Serializable{
	private static final long serialVersionUID = 4370010459048928028L;
	public float mX = 0.0f, mY = 0.0f;
	
    public Vector2D() {
        mY = 0.0f;
        mX = 0.0f;
    }
	
	public Vector2D(float x, float y) {
		mX = x;
		mY = y;
	}
	
	public Vector2D(Vector2D vector) {
		mX = vector.mX;
		mY = vector.mY;
	}
	
	public Vector2D add(Vector2D v) {
		return new Vector2D(mX + v.mX, mY + v.mY);
	}
	
	public Vector2D subtract(Vector2D v) {
		return new Vector2D(mX - v.mX, mY - v.mY);
	}
	
	public Vector2D mulitiply(float v) {
		return new Vector2D(mX * v, mY * v);
	}
	
	/**
	 * Dividing by zero returns this same object, not a copy, so later changes to the result also
	 * change the original.
	 */
	public Vector2D divide(float v) {
		if (v != 0)
			return new Vector2D(mX * (1 / v), mY * (1 / v));
		else
			return this;
	}
	
	public float getSquareLength() {
		return mX * mX + mY * mY;
	}
	
	/**
	 * A zero vector has length 0, so divide hands back this same zero vector.
	 */
	public Vector2D unitVector() {
		float length = FloatMath.sqrt(getSquareLength());
		return divide(length);
	}
	
	/**
	 * 内積
	 * @param v
	 * this・v = |this||v|cosθ
	 * @return
	 */
	public float dotProduct(Vector2D v) {
		return this.mX * v.mX + this.mY * v.mY;
	}
	
	/**
	 * 外積
	 * @param v
	 * this*v = |this||v|sinθ
	 * @return
	 */
	public float crossProduct(Vector2D v) {
		// Returns the z component of the 3D cross product; it is positive when v lies
		// counterclockwise from this, e.g. (1,0)×(0,1) = 1.
		return this.mX * v.mY - this.mY * v.mX;
	}
	
	public float getRadians() {
		// Result lies in -π..π; for example (0,-1) gives -π/2.
		return (float)Math.atan2(mY, mX);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (!(o instanceof Vector2D))	return false;
		float x = ((Vector2D)o).mX;
		float y = ((Vector2D)o).mY;
		if (mX == x && mY == y)
			return true;
		return false;
	}
}
