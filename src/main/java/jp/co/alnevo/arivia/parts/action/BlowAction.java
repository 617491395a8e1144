package jp.co.alnevo.arivia.parts.action;

import android.util.FloatMath;

import jp.co.alnevo.arivia.parts.AntData;

//スカイロケット
public class BlowAction extends AntAction {

    @Override
    public void action(AntData data, float velocity) {
        // STATUS_1 walks. After 240 frames, each frame has a 1/120 chance to move to STATUS_2.
        if(data.mActionStatus == AntData.STATUS_1 ){
            straight( data, velocity );
            if( data.mPastFrames > 60*4 && (int)(Math.random()*60*2) == 0 ){
                data.mActionStatus = AntData.STATUS_2;
                data.mPastFrames = 0;
            }
        }else if( data.mActionStatus == AntData.STATUS_2 ){
            // STATUS_2 drifts sideways, perpendicular to the heading, with jitter for 120 frames. The
            // sideways angle is stored in mMoveAngle as the launch direction for STATUS_3.
            final float BLOW_ANGLE = data.mAngle+90;
            final float ADJUST = velocity/2;
            data.mX += ADJUST * FloatMath.cos( (float)Math.toRadians( BLOW_ANGLE ) );
            data.mY += ADJUST * FloatMath.sin( (float)Math.toRadians( BLOW_ANGLE ) );
            data.mX += (int)(Math.random()*6) * 0.002f - 0.005f;
            data.mY += (int)(Math.random()*6) * 0.002f - 0.005f;
            if( data.mPastFrames > 60*2 ){
                data.mActionStatus = AntData.STATUS_3;
                data.mPastFrames = 0;
                data.mMoveAngle = BLOW_ANGLE;
            }
        }else if( data.mActionStatus == AntData.STATUS_3 ){
            blow( data, velocity, (float)Math.toRadians( data.mMoveAngle ) );
            // blow() leaves mZAdd at exactly 0 on landing, which ends the flight.
            if( data.mZAdd == 0 ){
                data.mActionStatus = AntData.STATUS_1;
                data.mPastFrames = 0;
                data.mMoveAngle = 0;
            }
        }else{
            data.mActionStatus = AntData.STATUS_1;
            data.mPastFrames = 0;
        }
    }
}
