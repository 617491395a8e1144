/*
 * Sets an added angle of 180 and negates velocity. The two flips cancel in the movement, so the
 * ant travels along mAngle while facing backwards.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

//後ずさり
public class BackStepAction extends AntAction {

    @Override
    public void action(AntData data, float velocity) {
        data.mAngleAdd = 180;
        straight( data, -velocity );
    }

}
