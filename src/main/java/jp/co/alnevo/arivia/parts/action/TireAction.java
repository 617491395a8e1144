package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

public class TireAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		if (data.mActionStatus == 0x100) {
			straight(data, velocity * 1.5f);
			if (data.mPastFrames > 180) {
				data.mActionStatus = 0x200;
				// Freezes the texture while stopped, from frame 181 to frame 480.
				data.mTexChangeFrames = Integer.MAX_VALUE;
			}
		} else if (data.mActionStatus == 0x200) {
			if (data.mPastFrames > 480) {
				// New heading offset from -60 to 60 degrees.
				data.mMoveAngle = 120 * (float) Math.random() - 60;
				data.mTexChangeFrames = 5;
				data.mActionStatus = 0x400;
			}
		} else if (data.mActionStatus == 0x400) {
			turn(data, velocity, velocity * 1000);
			if (data.mMoveAngle == 0) {
				data.mPastFrames = 0;
				data.mActionStatus = 0x100;
			}
		} else {
			data.mPastFrames = 0;
			data.mActionStatus = 0x100;
		}
	}
}
