package jp.co.alnevo.arivia.parts.action;

import android.util.FloatMath;

import jp.co.alnevo.arivia.parts.AntData;

//スカイロケット
public class BlowAction extends AntAction {

    @Override
    public void action(AntData data, float velocity) {
        // 256 walks. After 240 frames, each frame has a 1/120 chance to move to 512.
        if(data.mActionStatus == 256 ){
            straight( data, velocity );
            if( data.mPastFrames > 60*4 && (int)(Math.random()*60*2) == 0 ){
                data.mActionStatus = 512;
                data.mPastFrames = 0;
            }
        }else if( data.mActionStatus == 512 ){
            // 512 drifts sideways, perpendicular to the heading, with jitter for 120 frames. The
            // sideways angle is stored in mMoveAngle as the launch direction for 1024.
            final float BLOW_ANGLE = data.mAngle+90;
            final float ADJUST = velocity/2;
            data.mX += ADJUST * FloatMath.cos( (float)Math.toRadians( BLOW_ANGLE ) );
            data.mY += ADJUST * FloatMath.sin( (float)Math.toRadians( BLOW_ANGLE ) );
            data.mX += (int)(Math.random()*6) * 0.002f - 0.005f;
            data.mY += (int)(Math.random()*6) * 0.002f - 0.005f;
            if( data.mPastFrames > 60*2 ){
                data.mActionStatus = 1024;
                data.mPastFrames = 0;
                data.mMoveAngle = BLOW_ANGLE;
            }
        }else if( data.mActionStatus == 1024 ){
            blow( data, velocity, (float)Math.toRadians( data.mMoveAngle ) );
            // blow() leaves mZAdd at exactly 0 on landing, which ends the flight.
            if( data.mZAdd == 0 ){
                data.mActionStatus = 256;
                data.mPastFrames = 0;
                data.mMoveAngle = 0;
            }
        }else{
            data.mActionStatus = 256;
            data.mPastFrames = 0;
        }
    }
}
