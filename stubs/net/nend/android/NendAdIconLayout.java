package net.nend.android;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for nend's icon ad layout: an empty LinearLayout, with no ad to show. */
public class NendAdIconLayout extends LinearLayout {

	public NendAdIconLayout(Context context, int spotId, String apiKey, int iconCount) {
		super(context);
	}

	public void setTitleVisible(boolean visible) {
	}

	public void loadAd() {
	}

	public void pause() {
	}

	public void resume() {
	}
}
