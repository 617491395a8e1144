/*
 * Provides the shared base for ant movement behaviours. It holds a fixed table of shared action
 * objects, looked up by number, and helpers that change an AntData's position, heading and height
 * in place on each frame. Subclasses implement action() and usually switch on data.mActionStatus,
 * using mPastFrames as the time within the current state. The pending turn lives in mMoveAngle,
 * which rotate uses up until it reaches 0. The particle system is static, so it is shared by every
 * action, and smoke does nothing until it is set.
 */
package jp.co.alnevo.arivia.parts.action;

import android.util.FloatMath;

import java.io.Serializable;

import jp.co.alnevo.arivia.parts.AntData;
import jp.co.alnevo.arivia.parts.ParticleSystem;
import jp.co.alnevo.opengl.util.Vector2D;

public abstract class AntAction  implements Serializable {
    private static final long serialVersionUID = 4054803336912636083L;

    /**
     * Shared by all action instances; it stays null until setParticleSystem or setParticle is
     * called.
     */
    protected static ParticleSystem sParticle;

    /**
     * The array index is the action number passed to getInstance, so reordering entries changes
     * which behaviour a number selects. Each entry is one instance shared by every ant with that
     * number, so per-ant state must live in AntData.
     */
    private static final AntAction[] sActions = new AntAction[] { 
        //ジグザグ
        new ZigzagAction(),
        //透明
        new InvisibleAction(),
        //浮遊
        new FloatingAction(),
        //波
        new WaveAction(),
        //横歩き
        new SlidingAction(),
        //後ずさり
        new BackStepAction(), 
        //タイヤ
        new TireAction(),
        //ジャンピング
        new JumpingAction(),
        //直角
        new RightAngleAction(),
        //ダッシュ
        new DashAction(), 
        //ドリフト180度
        new Drift180Action(),
        //ドリフト360度
        new Drift360Action(),
        //渦巻き
        new SpiralAction(),
        //ワインディング
        new WindingAction(),
        new WindingEasyAction(),
        new SuspiciouslyAction(),
        new BlowAction(),
        new DualAction(),
        new SkipAction(),
        new UnsteadyAction(),
        new ThiefAction(),
        new JaggedAction(),
        new MilitaryParadeAction(),
    };

    /**
     * Out-of-range numbers return null rather than throwing, so callers must check the result.
     * With the 23 entries here, only 0 to 22 are valid.
     */
    public static AntAction getInstance( int ACTION_NUMBER ){
        if( ACTION_NUMBER < 0 || ACTION_NUMBER >= sActions.length )
            return null;
        return sActions[ACTION_NUMBER];
    }

    public static void setParticleSystem( ParticleSystem particle ){
        sParticle = particle;
    }

    public abstract void action( AntData data, float velocity );

    /**
     * Adds a random offset in [-3.5, 3.5) degrees to mAngle and keeps it, so the heading drifts as
     * a random walk over the frames.
     */
    protected void zigzag( AntData data, float velocity ){
        float zigzag = (float)(Math.random()*7) - 3.5f;
        data.mAngle += zigzag;
        straight( data, velocity );
    }

    /**
     * Moves along the displayed heading mAngle+mAngleAdd, so a nonzero mAngleAdd also changes the
     * direction of travel.
     */
    public void straight( AntData data, float velocity ){
        straight( data, velocity, data.mAngle+data.mAngleAdd );
    }

    /**
     * An angle of 0 degrees points along +x and angles grow toward +y. velocity is the distance
     * moved per call, and a negative value moves the ant backwards.
     */
    protected void straight( AntData data, float velocity, float degree ){
        float radian = (float)Math.toRadians( degree );
        data.mX += FloatMath.cos( radian )*velocity;
        data.mY += FloatMath.sin( radian )*velocity;
    }

    public void jump( AntData data ){
        jump( data, 0.007f, -0.0005f );
    }

    /**
     * Sets a ballistic height from mPastFrames. With the defaults the peak is at t = 0.007/0.0005
     * = 14, where the height is 0.098 - 0.049 = 0.049. The height is back to 0 at t = 28 and
     * negative after that, so callers clamp it.
     */
    protected void jump( AntData data, float v0, float gravity ){
        float time = data.mPastFrames;
        data.mZAdd = (v0*time + 0.5f*gravity*time*time);
    }

    /**
     * Spawns a particle half a body length behind the ant along its displayed heading. The
     * particle's size is between 0.03 and 0.11, and its drift is at most 0.0005 per axis.
     */
    protected void smoke( AntData data ){
        if( sParticle != null ){
            float size = (float)Math.random()*0.08f + 0.03f;
            float vx = (float)(Math.random() - 0.5)*0.001f;
            float vy = (float)(Math.random() - 0.5)*0.001f;
            float radian = (float)Math.toRadians( data.mAngle+data.mAngleAdd );
            float x = data.mSize*-0.5f * FloatMath.cos( radian );
            float y = data.mSize*-0.5f * FloatMath.sin( radian );
            sParticle.add( data.mX+x, data.mY+y, size, vx, vy );
        }
    }

    public void turn( AntData data, float velocity, float maxTurn ){
        rotate( data, maxTurn );
        straight( data, velocity );
    }

    /**
     * Takes up to maxTurn degrees from mMoveAngle each call. When what remains fits, all of it is
     * applied and mMoveAngle becomes 0, which callers test to detect that the turn is complete.
     * For example, a turn of 90 with maxTurn 40 takes steps of 40, 40 and 10. Stepped headings are
     * wrapped into [0, 360).
     */
    protected void rotate( AntData data, float maxTurn ){
        float changeAngle = data.mMoveAngle;
        if( Math.abs(changeAngle) <= maxTurn ){
            data.mAngle += changeAngle;
            data.mMoveAngle = 0;
        }else{
            float angle;
            if( changeAngle > 0 ){
                angle = maxTurn;
            }else{
                angle = -maxTurn;
            }
            data.mMoveAngle -= angle;
            angle = data.mAngle + angle;
            while( angle < 0 ) angle += 360;
            data.mAngle = angle % 360;
        }
    }

    /**
     * The speed falls linearly with mPastFrames but never goes below velocity/2. The turn limit is
     * v*200 degrees, with a minimum of 1.5. For example, with velocity 0.05 and reduce -0.05/150,
     * v reaches the 0.025 floor at t = 75, giving a 5-degree limit. mAngleAdd is cleared here so
     * that callers can set it again afterwards.
     */
    protected void turnReduce( AntData data, float velocity, float reduce ){
        float time = data.mPastFrames;
        final float v = Math.max( velocity+reduce*time , velocity/2 );
        data.mAngleAdd = 0;
        float maxRotate = v*200;
        if( maxRotate < 1.5f ) maxRotate = 1.5f;

        rotate( data, maxRotate );
        straight( data, v );
    }

    protected void driftTurn( AntData data, float velocity, int angle ){
        final float REDUCE = -velocity/150;
        turnReduce( data, velocity, REDUCE );

        // The skid offset is derived from the turn still pending. Up to 90 degrees it is the
        // remainder plus or minus 10. Beyond 90 it is scaled by (angle-remainder)/(angle-90), so
        // it is 0 at the full drift angle. For example, with angle 180 and 135 remaining:
        // 135*45/90 = 67.5.
        final float DELTA = 10;
        float changeAngle = data.mMoveAngle;
        if( changeAngle >= 0 ){
            if( changeAngle > 90 ){
                float sub = angle - changeAngle;
                data.mAngleAdd = changeAngle*sub/(angle-90);
            }else{
                data.mAngleAdd = changeAngle+DELTA;
            }
        }else{
            if( changeAngle < -90 ){
                float sub = angle + changeAngle;
                data.mAngleAdd = changeAngle*sub/(angle-90);
            }else{
                data.mAngleAdd = changeAngle-DELTA;
            }
        }
    }

    protected void driftTurnSpin( AntData data, float velocity, int angle ){
        final float REDUCE = -velocity/120;
        // The speed is halved once less than 90 degrees remain. Within that range the offset is c
        // - 8c = -7c, so the body spins hard against the turn. For example, 45 remaining gives
        // -315.
        turnReduce( data, Math.abs(data.mMoveAngle)<90?velocity*0.5f:velocity, REDUCE );

        final float DELTA = 720f;
        float changeAngle = data.mMoveAngle;
        if( changeAngle >= 0 ){
            if( changeAngle > 90 ){
                float sub = angle - changeAngle;
                data.mAngleAdd = changeAngle*sub/(angle-90);
            }else{
                data.mAngleAdd = changeAngle-changeAngle*DELTA/90;
            }
        }else{
            if( changeAngle < -90 ){
                float sub = angle + changeAngle;
                data.mAngleAdd = changeAngle*sub/(angle-90);
            }else{
                data.mAngleAdd = changeAngle-changeAngle*DELTA/90;
            }
        }
    }

    protected void walk( AntData data, float velocity ){
        final float MAX_HEIGHT = 0.025f;

        // The phase is (2*t) % 200 degrees, which repeats every 100 frames. The sine peaks at t =
        // 45, giving a height of 0.025 at full speed. From 180 to 198 degrees the sine is at or
        // below 0, and it is floored at 0.01 so the ant keeps creeping forward.
        float angle = 2 * data.mPastFrames % 200;
        float a = Math.max( FloatMath.sin( (float)Math.toRadians( angle ) ), 0.01f );
        data.mZAdd = MAX_HEIGHT*a;
        straight( data, velocity*a );
    }

    protected float spiral( AntData data, float velocity, Vector2D vCenter, boolean rightTurn, float centripetalForce ){
        Vector2D vAnt = data.getVector2D();
        float r;
        // An ant exactly on the centre has no angle to orbit by, so it is pushed along +x by
        // 0.9*centripetalForce instead.
        if( vAnt.equals(vCenter) ){
            data.mX += 0.9f*centripetalForce;
            r = data.mX - vCenter.mX;
        }else{
            Vector2D vSub = data.getVector2D().subtract( vCenter );
            r = FloatMath.sqrt( vSub.getSquareLength() );
            final double PI2 = 2*Math.PI;

            float rad = vSub.getRadians();

            // The 2π factors cancel, leaving velocity/r radians, which is an arc length equal to
            // velocity. rightTurn negates it, giving clockwise motion.
            float moveRadian = (float)(PI2*velocity / (PI2*r));
            if( rightTurn ) moveRadian = -moveRadian;
            rad += moveRadian;

            // Scales the radius by (1+force) and adds 0.3*force, so a negative force spirals
            // inwards. For example, r = 1 with force -0.01 gives 0.987. The new radius is returned
            // to the caller.
            r += centripetalForce*r + 0.3f*centripetalForce;

            Vector2D vPos = new Vector2D( FloatMath.cos( rad )*r, FloatMath.sin( rad )*r );
            vPos = vPos.add( vCenter );
            // The heading is set to the direction of this step, then wrapped into [0, 360).
            data.mAngle = (float)Math.toDegrees(vPos.subtract( data.getVector2D() ).getRadians());
            data.mAngle = data.mAngle < 0 ? data.mAngle + 360 : data.mAngle % 360;
            data.mX = vPos.mX;
            data.mY = vPos.mY;
        }
        return r;
    }

    protected void blow( AntData data, float velocity, float radian ){
        final float INITIAL_VELOCITY = velocity*1.8f;
        final float REDUCE = -velocity/7.0f;
        final float TIME = data.mPastFrames;
        // The height grows as 0.03*v*t² while it stays under 0.1, with a fast spin. For example,
        // with v = 0.01 this lasts until t = 18, when the height is 0.0972. After that the ant
        // sinks by v/3 per frame, and on landing it returns before moving, with mZAdd at exactly
        // 0.
        float height = 0.03f*velocity*TIME*TIME;
        if( height < 0.1f ){
            data.mZAdd = height;
            data.mAngle += 10000.0f*velocity;
        }else{
            data.mZAdd -= velocity / 3.0f;
            if( data.mZAdd < 0 ){
                data.mZAdd = 0;
                return;
            }
            data.mAngle += 1000.0f*velocity;
        }
        // The step per frame is a quadratic in t along the given radian, but it never falls below
        // 1.2*velocity.
        float vector = INITIAL_VELOCITY*TIME + 0.5f*REDUCE*TIME*TIME;
        vector = Math.max( vector, 1.2f*velocity );

        data.mX += FloatMath.cos( radian )*vector;
        data.mY += FloatMath.sin( radian )*vector;
    }

    /**
     * Travels around vCenter toward the target. It finds the remaining angle in the turn
     * direction, the arc length at the current radius and the number of frames needed at velocity,
     * then advances 1/frames of both the angle and the radius gap. For example, 90 degrees at
     * radius 1 with velocity 0.05 takes 31 frames of about 2.9 degrees each. Under one frame left,
     * it snaps to the target.
     */
    public void arcToPoint( AntData data, float velocity, Vector2D vTargetPoint, Vector2D vCenter ) {
        Vector2D vAnt = data.getVector2D();
        float distAntToSweets = (float)Math.sqrt( vAnt.subtract(vCenter).getSquareLength() );
        float disttarToSweets = (float)Math.sqrt( vTargetPoint.subtract(vCenter).getSquareLength() );
        float distAntSubTarget =  distAntToSweets - disttarToSweets;
        float antAngle = (float)Math.toDegrees( vAnt.subtract( vCenter ).getRadians() );
        if( antAngle < 0 ) antAngle += 360;
        float targetAngle = (float)Math.toDegrees( vTargetPoint.subtract( vCenter ).getRadians() );
        if( targetAngle < 0 ) targetAngle += 360;

        float angle;
        if( data.isRightTurn )
            angle = antAngle - targetAngle;
        else
            angle = targetAngle - antAngle;
        // Wraps the difference into [0, 360) for either sign, so -30 becomes 330.
        angle = (360.0f + angle) % 360;

        float way = (float)( 2.0f*Math.PI*distAntToSweets ) * (angle / 360.0f);
        int frames = (int)(way/velocity);

        float r, a;
        if( frames >= 1 ){
            float anglePerFrame = angle/frames;
            if( data.isRightTurn ) anglePerFrame = -anglePerFrame;
            float radiusPerFrame = distAntSubTarget/frames;
            
            r = distAntToSweets - radiusPerFrame;
            a = antAngle + anglePerFrame;
        }else{
            r = disttarToSweets;
            a = targetAngle;
        }

        Vector2D vPos = new Vector2D( FloatMath.cos( (float)Math.toRadians(a) )*r, FloatMath.sin( (float)Math.toRadians(a) )*r );
        vPos = vPos.add(vCenter);
        data.mAngle = (float)Math.toDegrees(
            vPos.subtract( data.getVector2D() ).getRadians() );
        data.mAngle = data.mAngle < 0 ? data.mAngle + 360 : data.mAngle % 360;
        data.mX = vPos.mX;
        data.mY = vPos.mY;
    }

    public void pointToPoint( AntData data, float velocity, Vector2D vTargetPoint, float maxTurn ){
        Vector2D vAnt = data.getVector2D();
        float targetAngle = (float)Math.toDegrees( vTargetPoint.subtract( vAnt ).getRadians() );
        if( targetAngle < 0 ){
            targetAngle += 360;
        }else{
            targetAngle %= 360;
        }
        float sub = data.mAngle - targetAngle;
        if( Math.abs(sub) <= maxTurn ){
            data.mAngle = targetAngle;
        }else{
            float angle;
            // Chooses the shorter way around. For example, a heading of 10 with a target of 350
            // gives sub = -340, so the heading decreases and wraps toward 350.
            if( sub > 180 || (sub < 0 && sub >= -180) ){
                angle = data.mAngle + maxTurn;
            }else{
                angle = data.mAngle - maxTurn;
            }
            while( angle < 0 ) angle += 360;
            data.mAngle = angle % 360;
        }
        this.straight( data, velocity );
    }

    /**
     * Writes the same static field as setParticleSystem, so it affects every action, not only this
     * instance.
     */
    public void setParticle( ParticleSystem particle ){
        sParticle = particle;
    }
}
