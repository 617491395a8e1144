package com.metaps;

import android.app.Activity;

/** Stand-in for metaps' ExchangerListener: what an Exchanger screen reports. */
public interface ExchangerListener {

	public void onStartWaiting(Activity activity);

	/** Returns true when the caller handles it; false leaves it to the Exchanger. */
	public boolean onShowNotPossible(Activity activity, int cause);

	public void onShow(Activity activity);

	public void onDismiss(Activity activity, int cause);
}
