/*
 * Runs the shared drift at 5.5 times velocity, with a 360-degree turn and a 20 percent spin
 * chance.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

//ドリフト360度
public class Drift360Action extends DriftAction {

    @Override
    public void action(AntData data, float velocity) {
        drift( data, 5.5f*velocity, 360, 20 );
    }

}
