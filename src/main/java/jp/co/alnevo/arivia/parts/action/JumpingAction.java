/*
 * Drives a two-phase hop at doubled speed: the ant runs straight until mPastFrames passes 18, then
 * jumps while moving until mZAdd drops below zero, which clamps it back to zero and restarts the
 * run.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class JumpingAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		velocity *= 2;
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity);
			if (data.mPastFrames > 18) {
				data.mActionStatus = AntData.STATUS_2;
				data.mPastFrames = 0;
			}
		} else if (data.mActionStatus == AntData.STATUS_2) {
			jump(data);
			straight(data, velocity);
			if (data.mZAdd < 0) {
				data.mZAdd = 0;
				data.mPastFrames = 0;
				data.mActionStatus = AntData.STATUS_1;
			}
		} else {
			data.mActionStatus = AntData.STATUS_1;
			data.mPastFrames = 0;
		}
	}
}
