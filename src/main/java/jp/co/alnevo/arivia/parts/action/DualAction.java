package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class DualAction extends AntAction {

    @Override
    public void action(AntData data, float velocity) {
        if( data.mActionStatus == 256 ){
            zigzag( data, velocity );
            if( data.mPastFrames > 60*5 && (int)(Math.random()*60*2) == 0 ){
                data.mActionStatus = 512;
                data.mPastFrames = 0;
                data.mMoveAngle = 180;
            }
        }else if( data.mActionStatus == 512 ){
            // Turns 180 degrees, then walks in states that carry bit 0x1000 as a pause marker.
            rotate( data, velocity*1000 );
            if( data.mMoveAngle == 0 ){
                // pause, then continue with 1024
                data.mActionStatus = 5120;
                data.mPastFrames = 0;
                data.mTexChangeFrames = Integer.MAX_VALUE;
            }
        }else if( data.mActionStatus == 1024 ){
            walk( data, velocity*0.8f );

            // Walks for 300 frames. mPastFrames is not reset here, so the following turn starts
            // from there.
            if( data.mPastFrames/100.0f >= 3 ){
                data.mActionStatus = 2048;
                data.mMoveAngle = 180;
            }
        }else if( data.mActionStatus == 2048 ){
            rotate( data, velocity*5000 );
            if( data.mMoveAngle == 0 ){
                // pause, then continue with 256
                data.mActionStatus = 4352;
                data.mPastFrames = 0;
                data.mTexChangeFrames = Integer.MAX_VALUE;
            }
        }else if( ( data.mActionStatus & 0x1000 ) == 0x1000 ){
            if( data.mPastFrames >= 60 ){
                data.mActionStatus ^= 0x1000;
                data.mPastFrames = 0;
                data.mTexChangeFrames = 5;
            }
        }else{
            data.mActionStatus = 256;
            data.mPastFrames = 0;
        }
    }
}
