/*
 * Makes the ant float. Its height bobs between 0.03 and 0.05 over 36 frames. A 0.3*velocity push,
 * along a heading that swings ±360 degrees over 180 frames, is added to a forward move of
 * 1.1*velocity.
 */
package jp.co.alnevo.arivia.parts.action;

import android.util.FloatMath;

import jp.co.alnevo.arivia.parts.AntData;

//浮遊
//無条件
public class FloatingAction extends AntAction {

    @Override
    public void action(AntData data, float velocity) {
        final float swing = 360*FloatMath.sin( (float)Math.toRadians( 2*data.mPastFrames % 360 ) );
        data.mZAdd = 0.01f*FloatMath.sin( (float)Math.toRadians( 10*data.mPastFrames % 360 ) ) + 0.04f;
        straight( data, 0.3f*velocity, data.mAngle+swing );
        straight( data, velocity*1.1f );
        data.mTexChangeFrames = Integer.MAX_VALUE;
    }

}
