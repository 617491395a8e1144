package com.google.android.gms.common.api;

/** Stand-in for Play services' ResultCallback: receives a PendingResult's result. */
public interface ResultCallback<R> {
	public void onResult(R result);
}
