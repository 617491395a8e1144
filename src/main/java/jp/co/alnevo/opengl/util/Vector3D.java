/*
 * Holds a mutable 3D float vector. The set methods overwrite it in place, while the arithmetic
 * methods return new instances. As with the 2D version, divide by zero and unitVector of a zero
 * vector return this same object.
 */
package jp.co.alnevo.opengl.util;

import android.util.FloatMath;

public class Vector3D {
    public float mX = 0.0f, mY = 0.0f, mZ = 0.0f;

    public Vector3D() {
    }

    public Vector3D(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3D(Vector3D v) {
        set(v);
    }

    public void set(Vector3D v) {
        mX = v.mX;
        mY = v.mY;
        mZ = v.mZ;
    }

    public void set(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public float dotProduct(Vector3D v) {
        return mX * v.mX + mY * v.mY + mZ * v.mZ;
    }

    /**
     * Dot product against raw components, without creating a Vector3D for the other operand.
     */
    public float dotProduct(float x, float y, float z) {
        return mX * x + mY * y + mZ * z;
    }

    /**
     * Right-handed cross product: (1,0,0)×(0,1,0) = (0·0−0·1, 0·0−1·0, 1·1−0·0) = (0,0,1).
     */
    public Vector3D crossProduct(Vector3D v) {
        return new Vector3D(mY * v.mZ - mZ * v.mY, mZ * v.mX - mX * v.mZ, mX * v.mY -mY * v.mX);
    }

    public Vector3D add(Vector3D v) {
        return new Vector3D(mX + v.mX, mY + v.mY, mZ + v.mZ);
    }

    public Vector3D sub(Vector3D v) {
        return new Vector3D(mX - v.mX, mY - v.mY, mZ - v.mZ);
    }

    public Vector3D mulitiply(float v) {
        return new Vector3D(mX * v, mY * v, mZ * v);
    }

    /**
     * A zero divisor returns this instance itself, so the result aliases the original.
     */
    public Vector3D divide(float v) {
        if (v != 0)
            return new Vector3D(mX * (1 / v), mY * (1 / v), mZ * (1 / v));
        else
            return this;
    }

    public float getSquareLength() {
        return mX * mX + mY * mY + mZ * mZ;
    }

    public Vector3D unitVector() {
        float len = FloatMath.sqrt(getSquareLength());
        return divide(len);
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof and yields false; components are compared with exact
        // float ==.
        if (!(o instanceof Vector3D)) return false;
        Vector3D v = (Vector3D)o;

        return v.mX == mX && v.mY == mY && v.mZ == mZ;
    }
}
