/*
 * Runs the shared drift at five times velocity, with a 180-degree turn and a 30 percent spin
 * chance.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

//ドリフト180度
public class Drift180Action extends DriftAction {

    @Override
    public void action(AntData data, float velocity) {
        drift( data, 5.0f*velocity, 180, 30 );
    }

}
