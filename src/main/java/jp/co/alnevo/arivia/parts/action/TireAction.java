/*
 * Runs straight at 1.5× speed past 180 frames, then stands still with mTexChangeFrames at
 * Integer.MAX_VALUE, then turns by a random -60..60 degrees and starts over.
 */
package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class TireAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		if (data.mActionStatus == AntData.STATUS_1) {
			straight(data, velocity * 1.5f);
			if (data.mPastFrames > 180) {
				data.mActionStatus = AntData.STATUS_2;
				data.mTexChangeFrames = Integer.MAX_VALUE;
			}
		} else if (data.mActionStatus == AntData.STATUS_2) {
			// mPastFrames was not reset on entering STATUS_2, so this 480 threshold counts from
			// the start of the run, not from the start of the rest.
			if (data.mPastFrames > 480) {
				data.mMoveAngle = 120 * (float) Math.random() - 60;
				data.mTexChangeFrames = AntData.TEX_CHANGE_FRAMES_BASE;
				data.mActionStatus = AntData.STATUS_3;
			}
		} else if (data.mActionStatus == AntData.STATUS_3) {
			turn(data, velocity, velocity * 1000);
			if (data.mMoveAngle == 0) {
				data.mPastFrames = 0;
				data.mActionStatus = AntData.STATUS_1;
			}
		} else {
			data.mPastFrames = 0;
			data.mActionStatus = AntData.STATUS_1;
		}
	}
}
