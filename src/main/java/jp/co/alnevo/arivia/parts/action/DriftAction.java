/*
 * Provides the shared drift state machine. The ant walks for 79 frames, then skids through a
 * random left or right turn, with jitter and smoke. After a plain skid it walks again; after a
 * spinning skid it first speeds up gradually. During a skid mTexChangeFrames is set to
 * Integer.MAX_VALUE, and it is restored to TEX_CHANGE_FRAMES_BASE afterwards.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

//ドリフト
public abstract class DriftAction extends AntAction {

    /**
     * The drift angle goes into mMoveAngle. spin is the percent chance of the spinning variant
     * (STATUS_3), which ends in a re-acceleration phase (STATUS_4). Otherwise the plain drift (STATUS_2) is
     * used.
     */
    protected void drift( AntData data, float velocity, int driftTurn, int spin ){
        if( data.mActionStatus == AntData.STATUS_1 ){
            data.mTexChangeFrames = 2;
            straight( data, velocity );
            if( data.mPastFrames > 78 ){
                // The random value is 0 to 99, and values below spin choose the spinning skid, so
                // spin = 30 means 30 of the 100 outcomes.
                data.mActionStatus = (int)(Math.random()*100) >= spin ? AntData.STATUS_2 : AntData.STATUS_3;
                data.mPastFrames = 0;
                data.mTexChangeFrames = Integer.MAX_VALUE;
                data.mMoveAngle = (int)(Math.random()*2)==0 ? -driftTurn : driftTurn;
            }
        }else if( data.mActionStatus == AntData.STATUS_2 ){
            driftTurn( data, velocity, driftTurn );
            // driftTurn rewrites mAngleAdd every frame, so this jitter must come after it, and it
            // never builds up across frames.
            data.mAngleAdd += (float)(Math.random()*5) - 2.5f;
            if( data.mPastFrames % 3 == 0 ) smoke(data);
            if( data.mMoveAngle == 0 ){
                data.mActionStatus = AntData.STATUS_1;
                data.mPastFrames = 0;
                data.mAngleAdd = 0;
                data.mTexChangeFrames = AntData.TEX_CHANGE_FRAMES_BASE;
            }
        }else if( data.mActionStatus == AntData.STATUS_3 ){
            driftTurnSpin( data, velocity, driftTurn );
            data.mAngleAdd += (float)(Math.random()*10) - 5.0f;
            if( data.mPastFrames % 3 == 0 ) smoke(data);
            if( data.mMoveAngle == 0 ){
                data.mActionStatus = AntData.STATUS_4;
                data.mPastFrames = 0;
                data.mAngleAdd = 0;
                data.mTexChangeFrames = AntData.TEX_CHANGE_FRAMES_BASE;
            }
        }else if( data.mActionStatus == AntData.STATUS_4 ){
            final float DRIFT_STOP = velocity;
            final float DRIFT_START = DRIFT_STOP/5;
            final float ADJUST = DRIFT_STOP/40;

            // The speed starts at velocity/5 and rises by velocity/40 per frame, passing velocity
            // after roughly 32 frames.
            final float DRIFT_ACCEL = DRIFT_START + (ADJUST*data.mPastFrames);
            straight( data, DRIFT_ACCEL );
            if( DRIFT_ACCEL > DRIFT_STOP ){
                data.mActionStatus = AntData.STATUS_1;
                data.mPastFrames = 0;
                data.mAngleAdd = 0;
                data.mTexChangeFrames = AntData.TEX_CHANGE_FRAMES_BASE;
            }
        }else{
            data.mActionStatus = AntData.STATUS_1;
            data.mPastFrames = 0;
        }
    }

}
