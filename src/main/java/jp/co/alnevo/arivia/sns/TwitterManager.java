/*
 * Connects one activity to Twitter through TwitterFacade. login runs the facade's OAuth dialog and
 * stores the returned tokens, and logout stores an empty session. The post methods send text,
 * optionally with an image, on a single background thread and report the outcome on the UI thread.
 * mSession holds the tokens, and SessionStore persists them in private SharedPreferences.
 * initialize must run before isAuthorized or post, since it creates the executor and restores the
 * session, and onFinalize shuts that executor down. The activity is held weakly and is cast to
 * MainActivity for its callbacks.
 */
package jp.co.alnevo.arivia.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.alnevo.arivia.MainActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.twitterfacade.TwitterFacade;
import jp.co.alnevo.util.UtilityTool;

/**
 * Twitterとの連携管理クラス。 TwitterFacadeを利用して連携する。
 *
 * @see TwitterFacade
 *
 */
public class TwitterManager implements SnsManager {
	/**
	 * キャッシュとして保存する画像のファイル名
	 */
	private static final String CACHE_FILE_NAME = "twitter_manager_cache_file";

	/**
	 * 現在のSession
	 */
	private Session mSession;

	/**
	 * 非同期処理Executor
	 */
	private ExecutorService mExecutor;

	/**
	 * Activityの弱参照
	 */
	private WeakReference<Activity> mActivityReference;

	/**
	 * TwitterFacadeのインスタンス
	 */
	private TwitterFacade mTwitterFacade;

	/**
	 * タグ識別用
	 */
	private final static String TAG = TwitterManager.class.getSimpleName();

	/**
	 * Rejects a null or empty key or secret and a null activity before any field is set.
	 */
	TwitterManager(String consumerKey, String consumerSecret, Activity activity) {
		if (TextUtils.isEmpty(consumerKey)) {
			throw new IllegalArgumentException(
					"Please specify the key consumer of twitter.");
		}
		if (TextUtils.isEmpty(consumerSecret)) {
			throw new IllegalArgumentException(
					"Please specify a consumer secret of twitter.");
		}
		if (activity == null) {
			throw new IllegalArgumentException("Activity is null");
		}
		mActivityReference = new WeakReference<Activity>(activity);
		mTwitterFacade = new TwitterFacade(consumerKey, consumerSecret);
	}

	@Override
	public void initialize() {
		// reinitialize Executor
		if (mExecutor != null && !mExecutor.isShutdown())
			mExecutor.shutdown();
		// A running executor is shut down before it is replaced, so repeated initialize calls
		// leave one active executor, while tasks already queued on the old one still run.
		mExecutor = Executors.newSingleThreadExecutor();

		final Activity activity = mActivityReference.get();
		if (activity == null) {
			DebugLogger.e(TAG, "Activityの参照が消えている");
		} else {
			// Restores a fresh session from preferences; values never saved come back as null,
			// which isAuthorized treats as not authorized.
			mSession = new Session();
			SessionStore.restore(mSession, activity);
		}
	}

	@Override
	public void onFinalize() {
		// After shutdown, the executor rejects new tasks, so post needs another initialize.
		if (mExecutor != null && !mExecutor.isShutdown())
			mExecutor.shutdown();
	}

	/**
	 * Nothing is handled here; login results arrive through the facade callback instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean isAuthorized() {
		// Relies on mSession having been set by initialize or login.
		return mSession.isAuthorized();
	}

	@Override
	public void login() {
		final Activity activity = mActivityReference.get();
		if (activity == null) {
			DebugLogger.e(TAG, "Activityの参照が消えている");
		} else {
			// Resets the facade flag before each OAuth dialog, as logout also does.
			mTwitterFacade.initTwitterApiFlag();
			mTwitterFacade.startOAuthDialog(activity,
					new TwitterFacade.AuthCallbackListener() {

						@Override
						public void onError() {
							showErrorMessage();
						}

						@Override
						public void onComplete(Bundle bundle) {
							// Builds a new session from the bundle's three keys, persists it,
							// toasts success, and then calls MainActivity; the activity must be a
							// MainActivity or the cast fails.
							mSession = new Session();
							mSession.setAccessToken(bundle
									.getString("access_token"));
							mSession.setAccessTokenSecret(bundle
									.getString("access_token_secret"));
							mSession.setScreenName(bundle
									.getString("screen_name"));
							SessionStore.save(mSession, activity);
							UtilityTool.showLongToast(activity, activity.getString(R.string.sns_login_success));
							((MainActivity)activity).loginAfterSnsButton();
						}

						// A cancelled dialog leaves the previous session untouched and shows
						// nothing.
						@Override
						public void onCancelled() {
						}

						// Shows the error message on the UI thread, where the error callback arrives.
						private void showErrorMessage() {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											activity.getApplicationContext(),
											activity.getString(R.string.sns_login_error),
											Toast.LENGTH_LONG).show();
								}
							});
						}

					});
		}
	}

	@Override
	public void logout() {
		final Activity activity = mActivityReference.get();
		if (activity == null) {
			DebugLogger.e(TAG, "Activityの参照が消えている");
		} else {
			// Saving an empty session makes all three stored values read back as null, so a later
			// restore reports not authorized.
			mSession = new Session();
			SessionStore.save(mSession, activity);
			mTwitterFacade.initTwitterApiFlag();
			UtilityTool.showLongToast(activity,activity.getString(R.string.sns_logout_success));
		}
	}

	@Override
	public void post(final String postMessage) {
		// A null message is posted as empty text.
		final String validatedMessage = postMessage == null ? ""
				: postMessage;
		final Activity activity = mActivityReference.get();
		if (activity == null) {
			DebugLogger.e(TAG, "Activityの参照が消えている");
		} else {
			((MainActivity)activity).showConnectionDialog();
			// The update runs on the single executor thread, so posts are sent one at a time in
			// call order, while the connection dialog is already showing.
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					final boolean result = mTwitterFacade.update(
							validatedMessage, mSession.getAccessToken(),
							mSession.getAccessTokenSecret());

					// Results return to the UI thread for the toast and MainActivity callbacks:
					// completeSNSPost with TWITTER on success, errorSNSPost otherwise.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result) {
								UtilityTool.showLongToast(activity, activity
										.getString(R.string.sns_post_success));
								((MainActivity)activity).completeSNSPost(SnsKind.TWITTER);
							} else {
								UtilityTool.showLongToast(activity, activity
										.getString(R.string.sns_post_fail));
								((MainActivity)activity).errorSNSPost();
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void post(final String postMessage, final Bitmap postImage) {
		final String validatedMessage = postMessage == null ? ""
				: postMessage;
		// A null image ends the call with only a log entry, so MainActivity receives no result
		// callback.
		if (postImage == null) {
			DebugLogger.e(TAG, "画像がnull");
			return;
		}
		final Activity activity = mActivityReference.get();
		if (activity == null) {
			DebugLogger.e(TAG, "Activityの参照が消えている");
		} else {
			// Writing the PNG and uploading it both run on the executor thread, keeping file work
			// off the UI thread.
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// The facade receives the cache file's path string rather than the bitmap.
					final File imageCache = outputImageToCache();
					final boolean result = mTwitterFacade.update(
							validatedMessage, imageCache.toString(),
							mSession.getAccessToken(),
							mSession.getAccessTokenSecret());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result) {
								UtilityTool.showLongToast(activity, activity.getString(R.string.sns_post_success));
								((MainActivity)activity).completeSNSPost(SnsKind.TWITTER);
							} else {
								UtilityTool.showLongToast(activity, activity.getString(R.string.sns_post_fail));
								((MainActivity)activity).errorSNSPost();
							}
						}
					});
				}

				// Every image post reuses one file name in the app cache directory; since the
				// executor is single-threaded, the next task overwrites the file only after the
				// previous update has returned.
				private File outputImageToCache() {
					File cacheDir = activity.getCacheDir();
					File cache = new File(cacheDir, CACHE_FILE_NAME);
					OutputStream stream = null;
					try {
						stream = new FileOutputStream(cache);
						// PNG is lossless, so the quality value 100 has no effect for this format.
						postImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
					} catch (FileNotFoundException e) {
						DebugLogger.e(TAG, e.toString());
					} finally {
						// Close errors are ignored, and the file is returned in every case.
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException e) {
							}
						}
					}
					return cache;
				}
			});
		}
	}

	/**
	 * Twitterの認証情報を保持するセッション
	 *
	 */
	private static class Session {
		/**
		 * 認証用
		 */
		private String accessToken;

		/**
		 * 認証用
		 */
		private String accessTokenSecret;

		private String screenName;

		/**
		 * 現在認証されているかを返す
		 *
		 * @return 認証されているか
		 */
		public boolean isAuthorized() {
			// Only the access token is checked; a null or empty token means not authorized,
			// whatever the secret and screen name hold.
			return !TextUtils.isEmpty(accessToken);
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getAccessTokenSecret() {
			return accessTokenSecret;
		}

		public void setAccessTokenSecret(String accessTokenSecret) {
			this.accessTokenSecret = accessTokenSecret;
		}

		public String getScreenName() {
			return screenName;
		}

		public void setScreenName(String screenName) {
			this.screenName = screenName;
		}
	}

	/**
	 * Twitterのセッションの保存と復元を行う
	 *
	 */
	private static class SessionStore {

		/** 保存キー */
		private static final String KEY = "twitter_session";

		//Token関係のキー
		private static final String TOKEN = "access_token";

		private static final String TOKEN_SECRET = "access_token_secret";

		private static final String SCREEN_NAME = "screen_name";
		/**
		 * セッションを保存する
		 *
		 * @param session
		 * @param context
		 * @return
		 */
		public static boolean save(Session session, Context context) {
			// All three values go to one private preferences file named by KEY; commit writes
			// synchronously and returns whether it succeeded, which login and logout ignore.
			SharedPreferences.Editor editor = context.getSharedPreferences(KEY,
					Context.MODE_PRIVATE).edit();
			editor.putString(TOKEN, session.getAccessToken());
			editor.putString(TOKEN_SECRET, session.getAccessTokenSecret());
			editor.putString(SCREEN_NAME, session.getScreenName());
			return editor.commit();
		}

		/**
		 * セッションを復元する
		 *
		 * @param session
		 * @param context
		 */
		public static void restore(Session session, Context context) {
			SharedPreferences preference = context.getSharedPreferences(KEY,
					Context.MODE_PRIVATE);
			// Entries that are missing default to null.
			session.setAccessToken(preference.getString(TOKEN, null));
			session.setAccessTokenSecret(preference.getString(TOKEN_SECRET,
					null));
			session.setScreenName(preference.getString(SCREEN_NAME, null));
		}
	}
}
