package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class DashAction extends AntAction {

    @Override
    public void action(AntData data, float velocity) {
        // Cruise, a 7x dash, a linear slowdown until speed falls below 3x, then a random ±90
        // degree turn.
        final float DASH = velocity*7.0f;
        final float DRIFT = velocity*3;
        final float REDUCE = -velocity/10;

        if( data.mActionStatus == 256 ){
            straight( data, velocity );

            if( data.mPastFrames % 5 == 0 ) smoke(data);

            if( data.mPastFrames > 30 ){
                data.mActionStatus = 512;
                data.mPastFrames = 0;
            }
        }else if( data.mActionStatus == 512 ){
            // Set every frame of the dash phase.
            data.mTexChangeFrames = 3;

            straight( data, DASH );
            if( data.mPastFrames % 3 == 0 ) smoke(data);
            if( data.mPastFrames > 30 ){
                data.mActionStatus = 1024;
                data.mPastFrames = 0;
            }
        }else if( data.mActionStatus == 1024 ){
            //十分遅くなるまで待つ
            final float SLOW_DOWN = DASH + (REDUCE*data.mPastFrames);
            straight( data, SLOW_DOWN );
            if( data.mPastFrames % 10 == 0 ) smoke(data);
            if( SLOW_DOWN < DRIFT ){
                data.mActionStatus = 2048;
                data.mMoveAngle = (int)(Math.random()*2)==0 ?90:-90;
            }
        }else if( data.mActionStatus == 2048 ){
            final float DRIFT_TURN = DRIFT*150;
            turn( data, DRIFT, DRIFT_TURN );
            if( data.mMoveAngle == 0 ){
                data.mActionStatus = 256;
                data.mPastFrames = 0;
            }
        }else{
            data.mActionStatus = 256;
            data.mPastFrames = 0;
        }
    }

}
