/*
 * Alternates a zigzag walk with a turnaround trip. After 300 frames, each frame has a 1-in-120
 * chance of starting it. The ant turns 180 degrees, pauses 60 frames, walks with a bobbing gait
 * for 300 frames, turns back five times faster, pauses again, and then zigzags again.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class DualAction extends AntAction {

    @Override
    public void action(AntData data, float velocity) {
        if( data.mActionStatus == AntData.STATUS_1 ){
            zigzag( data, velocity );
            if( data.mPastFrames > 60*5 && (int)(Math.random()*60*2) == 0 ){
                data.mActionStatus = AntData.STATUS_2;
                data.mPastFrames = 0;
                data.mMoveAngle = 180;
            }
        }else if( data.mActionStatus == AntData.STATUS_2 ){
            // Turns 180 degrees, then walks in states that carry bit STATUS_5 as a pause marker.
            rotate( data, velocity*1000 );
            if( data.mMoveAngle == 0 ){
                // pause, then continue with STATUS_3
                data.mActionStatus = AntData.STATUS_5 | AntData.STATUS_3;
                data.mPastFrames = 0;
                data.mTexChangeFrames = Integer.MAX_VALUE;
            }
        }else if( data.mActionStatus == AntData.STATUS_3 ){
            walk( data, velocity*0.8f );

            // This is the same test as mPastFrames >= 300.
            if( data.mPastFrames/100.0f >= 3 ){
                data.mActionStatus = AntData.STATUS_4;
                data.mMoveAngle = 180;
            }
        }else if( data.mActionStatus == AntData.STATUS_4 ){
            rotate( data, velocity*5000 );
            if( data.mMoveAngle == 0 ){
                // pause, then continue with STATUS_1
                data.mActionStatus = AntData.STATUS_5 | AntData.STATUS_1;
                data.mPastFrames = 0;
                data.mTexChangeFrames = Integer.MAX_VALUE;
            }
        }else if( ( data.mActionStatus & AntData.STATUS_5 ) == AntData.STATUS_5 ){
            if( data.mPastFrames >= 60 ){
                data.mActionStatus ^= AntData.STATUS_5;
                data.mPastFrames = 0;
                data.mTexChangeFrames = AntData.TEX_CHANGE_FRAMES_BASE;
            }
        }else{
            data.mActionStatus = AntData.STATUS_1;
            data.mPastFrames = 0;
        }
    }
}
