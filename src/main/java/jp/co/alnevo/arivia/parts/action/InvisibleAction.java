package jp.co.alnevo.arivia.parts.action;

import jp.co.alnevo.arivia.parts.AntData;

//透明
public class InvisibleAction extends AntAction {
	@Override
	public void action(AntData data, float velocity) {
		// 300-frame cycle while zigzagging: visible for 120 frames, fades out over 60, stays
		// invisible for 60, then fades back in over 60.
		float frame = data.mPastFrames % 300;
		if (frame < 120) {
			data.mAlpha = 1f;
		} else if (frame < 180) {
			// At frame 150 the alpha is (180 - 150) / 60 = 0.5. The float frame keeps the
			// fraction.
			data.mAlpha = (180 - frame) / 60;
		} else if (frame < 240) {
			data.mAlpha = 0f;
		} else {
			data.mAlpha = (frame - 240) / 60;
		}
		zigzag(data, velocity);
	}
}
