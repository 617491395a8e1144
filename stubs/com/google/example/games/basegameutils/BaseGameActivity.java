package com.google.example.games.basegameutils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play Games' BaseGameUtils helper activity: signs in to the Play services stand-in
 * at each start when asked to, or when the user asks, and reports the outcome through the two
 * callbacks on the main thread.
 */
public abstract class BaseGameActivity extends FragmentActivity {

	private final GoogleApiClient mClient = new GoogleApiClient();
	private final Handler mSignInHandler = new Handler(Looper.getMainLooper());
	private boolean mConnectOnStart;

	/**
	 * Runs FragmentActivity's onCreate(Bundle). connectOnStart: sign in at every start; otherwise
	 * each start reports "not signed in" through onSignInFailed.
	 */
	protected void onCreate(Bundle savedInstanceState, boolean connectOnStart) {
		super.onCreate(savedInstanceState);
		mConnectOnStart = connectOnStart;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mConnectOnStart) {
			signIn();
		} else {
			mSignInHandler.post(new Runnable() {
				@Override
				public void run() {
					onSignInFailed();
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSignInHandler.removeCallbacksAndMessages(null);
		mClient.disconnect();
	}

	protected GoogleApiClient getApiClient() {
		return mClient;
	}

	protected boolean isSignedIn() {
		return mClient.isConnected();
	}

	protected void beginUserInitiatedSignIn() {
		mConnectOnStart = true;
		signIn();
	}

	protected void signOut() {
		mConnectOnStart = false;
		mClient.disconnect();
	}

	/** Connects on the next turn of the main looper, as the service answers later. */
	private void signIn() {
		mSignInHandler.post(new Runnable() {
			@Override
			public void run() {
				mClient.connect();
				// Sign-in always succeeds here; the real helper can fail and call onSignInFailed.
				onSignInSucceeded();
			}
		});
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
