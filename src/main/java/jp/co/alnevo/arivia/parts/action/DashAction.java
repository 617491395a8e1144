/*
 * Runs a dash cycle driven by mActionStatus: a 30-frame walk, then a 30-frame burst at seven times
 * velocity with smoke, a linear slowdown, and a random 90-degree turn left or right before
 * looping. An unknown status resets to the walk.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class DashAction extends AntAction {

    @Override
    public void action(AntData data, float velocity) {
        final float DASH = velocity*7.0f;
        final float DRIFT = velocity*3;
        final float REDUCE = -velocity/10;

        if( data.mActionStatus == AntData.STATUS_1 ){
            straight( data, velocity );

            if( data.mPastFrames % 5 == 0 ) smoke(data);

            if( data.mPastFrames > 30 ){
                data.mActionStatus = AntData.STATUS_2;
                data.mPastFrames = 0;
            }
        }else if( data.mActionStatus == AntData.STATUS_2 ){
            data.mTexChangeFrames = 3;

            straight( data, DASH );
            if( data.mPastFrames % 3 == 0 ) smoke(data);
            if( data.mPastFrames > 30 ){
                data.mActionStatus = AntData.STATUS_3;
                data.mPastFrames = 0;
            }
        }else if( data.mActionStatus == AntData.STATUS_3 ){
            //十分遅くなるまで待つ
            final float SLOW_DOWN = DASH + (REDUCE*data.mPastFrames);
            straight( data, SLOW_DOWN );
            if( data.mPastFrames % 10 == 0 ) smoke(data);
            // SLOW_DOWN starts at 7*velocity and loses velocity/10 per frame, so it drops below
            // DRIFT (3*velocity) once mPastFrames reaches 41: 7 - 4.1 = 2.9.
            if( SLOW_DOWN < DRIFT ){
                data.mActionStatus = AntData.STATUS_4;
                data.mMoveAngle = (int)(Math.random()*2)==0 ?90:-90;
            }
        }else if( data.mActionStatus == AntData.STATUS_4 ){
            // This allows 450*velocity degrees per frame. For example, velocity 0.01 gives 4.5
            // degrees, so the 90-degree turn takes 20 frames.
            final float DRIFT_TURN = DRIFT*150;
            turn( data, DRIFT, DRIFT_TURN );
            if( data.mMoveAngle == 0 ){
                data.mActionStatus = AntData.STATUS_1;
                data.mPastFrames = 0;
            }
        }else{
            data.mActionStatus = AntData.STATUS_1;
            data.mPastFrames = 0;
        }
    }

}
