/*
 * Steps an ant from noticing a sweet to carrying it, using flags in mStatus on each call to find.
 * The ant first hops while the listener is told. It then either turns by mMoveAngle and arcs
 * around mMovePoint[0] to mMovePoint[1], or heads straight to mMovePoint[1]. Finally it walks to
 * mMovePoint[2], where it is placed and handed to the sweet. Speed and turn rate grow with
 * speedLevel.
 */
package jp.co.alnevo.arivia.parts.action;

import android.util.FloatMath;

import jp.co.alnevo.arivia.fragment.AntMainFragment;
import jp.co.alnevo.arivia.parts.AntData;
import jp.co.alnevo.arivia.parts.Sweet;
import jp.co.alnevo.opengl.util.Vector2D;

public class FindAction extends AntAction {

    @Override
    public void action(AntData data, float velocity) {
    }

    public void find( AntData data, Sweet sweet, float speedLevel, AntMainFragment.AriviaListener listener ){
        // For example, speedLevel 3 gives a velocity of 0.012 and a turn limit of 10 degrees.
        final float velocity = 0.009f + 0.001f*speedLevel;
        final int MAX_TURN = (int)(7.0f + 1.0f*speedLevel);

        if( (data.mStatus & AntData.STATUS_1 ) == AntData.STATUS_1 ){
            // STATUS_1 stays set while STATUS_2 is added, and it is tested first, so this branch
            // repeats and calls listener.find on every frame for 60 frames. The clamp keeps the
            // ant grounded once the hop goes negative after frame 28.
            if( data.mPastFrames < 60 ){
                data.mStatus |= AntData.STATUS_2;
                listener.find( data );
                jump( data );
                if( data.mZAdd < 0 ) data.mZAdd = 0;
            }else{
                listener.deleteEmotion( data.mId );
                data.mStatus = AntData.STATUS_2 | AntData.STATUS_CARRY_READY;
                data.mZAdd = 0;
                // mMoveAngle set to Float.MAX_VALUE selects the straight approach (STATUS_4) instead
                // of turning first.
                if( data.mMoveAngle == Float.MAX_VALUE ){
                    data.mStatus = AntData.STATUS_4 | AntData.STATUS_CARRY_READY;
                }
            }
        }else if( (data.mStatus & AntData.STATUS_2 ) == AntData.STATUS_2 ){
            turn( data, velocity, MAX_TURN );
            if( data.mMoveAngle == 0 ){
                data.mStatus = AntData.STATUS_3 | AntData.STATUS_CARRY_READY;
            }
        }else if( (data.mStatus & AntData.STATUS_3) == AntData.STATUS_3 ){
            final Vector2D vSweetsCenter = data.mMovePoint[0];
            final Vector2D vTargetPoint = data.mMovePoint[1];
            arcToPoint( data, velocity, vTargetPoint, vSweetsCenter );
            // The ant has arrived when its squared distance is below (mSize/2)², that is, within
            // half a body length, which avoids a square root.
            if( Math.pow(data.mSize/2,2) > data.getVector2D().subtract( vTargetPoint ).getSquareLength() ){
                data.mStatus = AntData.STATUS_5 | AntData.STATUS_CARRY_READY;
            }
        }else if( (data.mStatus & AntData.STATUS_4) == AntData.STATUS_4 ){
            final Vector2D vTargetPoint = data.mMovePoint[1];
            pointToPoint( data, velocity, vTargetPoint, MAX_TURN+3 );
            if( Math.pow(data.mSize/2,2) > data.getVector2D().subtract( vTargetPoint ).getSquareLength() ){
                data.mStatus = AntData.STATUS_5 | AntData.STATUS_CARRY_READY;
            }
        }else if( (data.mStatus & AntData.STATUS_5) == AntData.STATUS_5 ){
            final Vector2D vTargetPoint = data.mMovePoint[2];
            pointToPoint( data, velocity, vTargetPoint, MAX_TURN );
            if( Math.pow(data.mSize/2,2) > data.getVector2D().subtract( vTargetPoint ).getSquareLength() ){
                data.mStatus = AntData.STATUS_CARRY;
                // Fixes the heading along mMovePoint[1]→[2] and places the ant a third of its size
                // behind mMovePoint[2] before telling the sweet.
                data.mAngle = (float)Math.toDegrees(data.mMovePoint[2].subtract( data.mMovePoint[1] ).getRadians());
                data.mAngle = data.mAngle < 0 ? data.mAngle + 360 : data.mAngle;
                data.mX = data.mMovePoint[2].mX - data.mSize*FloatMath.cos((float)Math.toRadians(data.mAngle)) / 3;
                data.mY = data.mMovePoint[2].mY - data.mSize*FloatMath.sin((float)Math.toRadians(data.mAngle)) / 3;
                sweet.setAntArreived( data );
            }
        }
    }
}
