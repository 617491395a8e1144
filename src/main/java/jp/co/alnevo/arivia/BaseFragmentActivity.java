/*
 * Base activity shared by the app's screens, built on a game-services activity. In onCreate it
 * takes user data from the launching intent, falling back to the database. It picks background
 * music from the concrete screen class and records screen start and stop with Analytics. After
 * sign-in it loads the player's achievements into a TrophyList cached in "arivia_trophy_data.inf";
 * unlockTrophy and incrementTrophy consult that list before calling the Games API and update it on
 * success. Dialogs are shown through DialogFragment subclasses that keep their dialogs in static
 * fields, and clicks and dismissals are routed back to the activity only if it implements the
 * matching callback interface.
 */
package jp.co.alnevo.arivia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.ArrayList;

import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.RecordData;
import jp.co.alnevo.arivia.data.TrophyData;
import jp.co.alnevo.arivia.data.TrophyList;
import jp.co.alnevo.arivia.data.TutorialPageData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.arivia.sns.ConnectionDialog;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.BGMPlayer;
import jp.co.alnevo.util.SoundEffect;
import jp.co.alnevo.util.UtilityTool;

/**
 * Subclasses inherit lifecycle-driven music and analytics, and may opt into dialog and
 * game-service events by implementing GameServiceCallback, CommonDialogCallback or
 * TutorialDialogCallback.
 */
public class BaseFragmentActivity extends BaseGameActivity {

	private static final String TAG = BaseFragmentActivity.class.getSimpleName();

	/**
	 * Request code that onActivityResult reacts to; a child started with any other code has its
	 * result ignored here.
	 */
	protected static final int NEXT_ACTIVITY = 100;

	protected Handler mHandler = new Handler();

	/** SoundEffect */
	protected SoundEffect mSoundEffect;

	/** Tracker */
	protected Tracker mTracker;

	protected AriviaDataBaseHelper mDb;

	protected UserData mUserData;

	protected TrophyList mTrophyList = new TrophyList();

	/**
	 * Read from the "SET_CALLED_MAIN" extra; when true, a canceled NEXT_ACTIVITY child makes this
	 * activity finish too, passing user data back up the chain.
	 */
	protected boolean mCalledMainFlag = false;

	/** BGM */
	protected static BGMPlayer mBGMPlayer;
	/**
	 * Static, so one screen can clear it through setStopBGM(false) before the next screen opens:
	 * its own onPause then leaves the shared player running and the next onResume starts no new
	 * one.
	 */
	private static boolean mStopBGM = true;

	/** ConnectionDialog */
	public static ConnectionDialog mConnectionDialog;

	/** DialogCommon */
	public static DialogCommon mCommonDialog;
	
	/** Screen Show/Hidden */
	protected boolean mIsScreenShow = true;

	/** SoundEffect for the trophy sound, loaded once and shared by every unlock and increment */
	private static SoundEffect mTrophySoundEffect;

	public static interface GameServiceCallback {
		public void finishLoadTrophyData();
	}

	public static interface CommonDialogCallback {
		public void onCommonDialogLeftButtonClicked(String editText);
		public void onCommonDialogRightButtonClicked();
		public void onCommonDialogDismiss();
	}

	public static interface TutorialDialogCallback {
		public void onTutorialDialogShow();
		public void onTutorialDialogDismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG, "onCreate start");
		long startTime = System.currentTimeMillis();

		// The flag passed here is the one that onSignInSucceeded and onSignInFailed store through
		// loginSaveGoogle.
		super.onCreate(savedInstanceState, UtilityTool.getLoginGoogleFlag(getApplicationContext()));

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mSoundEffect = new SoundEffect(getApplicationContext());

		// DemoActivity opens no database and loads no user data, so mDb and mUserData stay null
		// there; getUserData covers the null mDb case.
		if (!getClass().getSimpleName().equals(DemoActivity.class.getSimpleName())) {
			mDb = AriviaDataBaseHelper.getInstance(getApplicationContext());

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// User data passed in the intent takes precedence; the database is read only when
				// the extra is missing or null.
				mUserData = (UserData) bundle.getSerializable("SET_USER_DATA");
				mCalledMainFlag = bundle.getBoolean("SET_CALLED_MAIN", false);
			}
			if (mUserData == null) {
				mUserData = mDb.getUserData();
			}
		}

		// Analytics
		EasyTracker.getInstance().setContext(this);
		mTracker = EasyTracker.getTracker();

		long endTime = System.currentTimeMillis();
		// Logs how many milliseconds onCreate took, measured from startTime.
		DebugLogger.i(TAG, "onCreate\u3000\u51e6\u7406\u6642\u9593:" + (endTime - startTime) + "ms");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mIsScreenShow = true;
		
		// Start BGM
		setOnResumeBGM();
	}

	/**
	 * For subclasses that must not start music on resume: this calls the parent activity's
	 * onResume directly, skipping this class's onResume, and starts BGM only when asked.
	 */
	protected void onResume(boolean isStartBGM) {
		super.onResume();

		mIsScreenShow = true;
		
		if (isStartBGM) {
			// Start BGM
			setOnResumeBGM();
		}
	}

	/**
	 * Starts music only when the previous screen did not ask to keep it running, then re-arms
	 * mStopBGM so the next pause stops the music again.
	 */
	private void setOnResumeBGM() {
		if (mStopBGM) {
			setBGM();
		}
		mStopBGM = true;
	}

	protected void setDb(AriviaDataBaseHelper db) {
		mDb = db;
	}

	/**
	 * Chooses a track by the runtime class's simple name, so a subclass is matched only if it is
	 * one of the listed classes; any other screen sets the shared player to null and plays
	 * nothing.
	 */
	private void setBGM() {
		String name = getClass().getSimpleName();

		// Pick the BGM for the current screen
		if (name.equals(DemoActivity.class.getSimpleName())
				|| name.equals(MainActivity.class.getSimpleName())) {
			mBGMPlayer = new BGMPlayer(getApplicationContext(), R.raw.bgm_colony);
		} else if (name.equals(ShopMapActivity.class.getSimpleName())) {
			mBGMPlayer = new BGMPlayer(getApplicationContext(), R.raw.bgm_shop);
		} else if (name.equals(BookTopActivity.class.getSimpleName())
				|| name.equals(TriviaDetailActivity.class.getSimpleName())) {
			mBGMPlayer = new BGMPlayer(getApplicationContext(), R.raw.bgm_book);
		} else if (name.equals(CutinAriviaActivity.class.getSimpleName())) {
			mBGMPlayer = new BGMPlayer(getApplicationContext(), R.raw.bgm_add_friend);
		} else {
			mBGMPlayer = null;
		}

		if (mBGMPlayer != null) {
			mBGMPlayer.start();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			setOnWindowFocusChangedBGM();
		}
	}

	/**
	 * Lets a subclass suppress the focus-gained music check, just as onResume(boolean) does on
	 * resume.
	 */
	protected void onWindowFocusChanged(boolean hasFocus, boolean isStartBGM) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && isStartBGM) {
			setOnWindowFocusChangedBGM();
		}
	}

	/**
	 * Runs each time the window gains focus: silent mode stops any playing track, and otherwise
	 * music is restarted only when no player exists or it has stopped.
	 */
	private void setOnWindowFocusChangedBGM() {
		if (UtilityTool.isSilentMode(getApplicationContext())) {
			if (mBGMPlayer != null) {
				mBGMPlayer.stop();
			}
		} else {
			if (mBGMPlayer == null || !mBGMPlayer.isPlaying()) {
				setBGM();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		mIsScreenShow = false;
		
		// Stops the music only if no screen has cleared mStopBGM, which keeps one track playing
		// from one screen into the next.
		if (mStopBGM && mBGMPlayer != null) {
			mBGMPlayer.stop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Google Analytics
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		DebugLogger.i(TAG, "onDestroy start");
		super.onDestroy();

		// Closes the helper and releases this screen's sound effects; the trophy sound is held
		// separately so that trophy callbacks can still play it afterwards.
		if (mDb != null) {
			mDb.close();
		}

		if (mSoundEffect != null) {
			mSoundEffect.releaseSoundEffect();
		}
	}

	/**
	 * Returns the user data cached in this activity; if none is cached, it reads a fresh copy from
	 * the database on every call and does not store it.
	 */
	public UserData getUserData() {
		UserData data;
		if (mUserData != null) {
			data = mUserData;
		} else {
			if (mDb == null) {
				mDb = AriviaDataBaseHelper.getInstance(getApplicationContext());
			}
			data = mDb.getUserData();
		}
		return data;
	}

	/**
	 * Rereads the cached trophy file on every call and replaces mTrophyList; when the read yields
	 * null, an empty list is used instead.
	 */
	public TrophyList getTrophyList() {
		mTrophyList = (TrophyList) UtilityTool.readData(getApplicationContext(),
				"arivia_trophy_data.inf");
		if (mTrophyList == null) {
			mTrophyList = new TrophyList();
		}

		return mTrophyList;
	}

	public boolean getCalledMainFlag() {
		return mCalledMainFlag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only NEXT_ACTIVITY results are handled; user data sent back by the child replaces the
		// local copy only when it is non-null.
		switch (requestCode) {
		case NEXT_ACTIVITY:
			if (data != null && data.getExtras() != null) {
				UserData setData = (UserData) data.getExtras().get("SET_USER_DATA");
				if (setData != null) {
					mUserData = setData;
				}
			}

			// Example: A was opened with SET_CALLED_MAIN true and started B with NEXT_ACTIVITY;
			// when B is canceled, A puts its user data on its own intent and finishes with
			// RESULT_OK.
			if (resultCode == RESULT_CANCELED && mCalledMainFlag) {
				Intent intent = getIntent();
				intent.putExtra("SET_USER_DATA", mUserData);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Call with false just before moving to another screen so the current track keeps playing; the
	 * next onResume resets it to true.
	 */
	public static void setStopBGM(boolean isStop) {
		mStopBGM = isStop;
	}

	// Game Service
	/** The trophy SoundEffect, loaded on first use */
	private SoundEffect getTrophySoundEffect() {
		// Loaded once into a static field and reused by every later unlock or increment.
		if (mTrophySoundEffect == null) {
			mTrophySoundEffect = new SoundEffect(getApplicationContext());
			mTrophySoundEffect.loadSoundEffect(R.raw.se_trophy);
		}
		return mTrophySoundEffect;
	}

	/**
	 * Sends an unlock only for a trophy that is in the cached list and not yet unlocked, so
	 * nothing is sent before the list has loaded. On STATUS_OK the callback plays the sound, marks
	 * the trophy unlocked and saves the whole list; any exception from the lookup or the request
	 * is logged and dropped.
	 */
	public void unlockTrophy(final String trophyId) {
		DebugLogger.i(TAG, "unlockTrophy start. trophyId=" + trophyId);
		try{
			final TrophyData data = mTrophyList.get(trophyId);
			if (data != null && (data.getState() != Achievement.STATE_UNLOCKED)) {
				// The shared trophy SoundEffect lets the callback play the sound without relying
				// on mSoundEffect, which onDestroy releases.
				final SoundEffect se = getTrophySoundEffect();

				PendingResult<UpdateAchievementResult> result = Games.Achievements.unlockImmediate(getApiClient(), trophyId);
				result.setResultCallback(new ResultCallback<UpdateAchievementResult>() {
					@Override
					public void onResult(UpdateAchievementResult result) {
						DebugLogger.i(TAG, "unlockImmediate onResult. trophyId=" + trophyId + ", result=" + result.getStatus());
						if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							se.playOnce(R.raw.se_trophy);
							data.setState(Achievement.STATE_UNLOCKED);
							UtilityTool.saveData(getApplicationContext(), "arivia_trophy_data.inf", mTrophyList);
						}
					}
				});
			} else {
				DebugLogger.i(TAG, "\u30c8\u30ed\u30d5\u30a3\u30fc\u53d6\u5f97\u6e08\u307f. trophyId=" + trophyId);
			}
		} catch (Exception e) {
			DebugLogger.e(TAG, e.getMessage());
		}
	}

	/**
	 * Adds one step to an incremental trophy that is cached and not yet unlocked. After each
	 * successful step the local count goes up by one; example: total 5 and current 4 becomes 5, so
	 * the trophy is marked unlocked and the list is saved. Steps that stay below the total change
	 * only the in-memory list.
	 */
	protected void incrementTrophy(final String trophyId) {
		DebugLogger.i(TAG, "incrementTrophy start. trophyId=" + trophyId);
		try{
			final TrophyData data = mTrophyList.get(trophyId);
			if (data != null && (data.getState() != Achievement.STATE_UNLOCKED)) {
				final SoundEffect se = getTrophySoundEffect();

				PendingResult<UpdateAchievementResult> result = Games.Achievements.incrementImmediate(getApiClient(), trophyId, 1);
				result.setResultCallback(new ResultCallback<UpdateAchievementResult>() {
					@Override
					public void onResult(UpdateAchievementResult result) {
						DebugLogger.i(TAG, "incrementImmediate onResult. trophyId=" + trophyId + ", result=" + result.getStatus());
						if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							data.incrementCurrentSteps();
							if (data.getCurrentSteps() >= data.getTotalSteps()) {
								// All steps reached: treat the trophy as unlocked
								se.playOnce(R.raw.se_trophy);
								data.setState(Achievement.STATE_UNLOCKED);
								UtilityTool.saveData(getApplicationContext(), "arivia_trophy_data.inf", mTrophyList);
							}
						}
					}
				});
			} else {
				DebugLogger.i(TAG, "\u30c8\u30ed\u30d5\u30a3\u30fc\u53d6\u5f97\u6e08\u307f. trophyId=" + trophyId);
			}
		} catch (Exception e) {
			DebugLogger.e(TAG, e.getMessage());
		}
	}

	/**
	 * Reads and writes the database on a new thread. The score counts only if it is strictly above
	 * the stored record: stored 120 with score 120 changes nothing, while 121 is written and, when
	 * the API client is connected, posted to the leaderboard. A missing record always takes the
	 * score.
	 */
	public void submitHighScore(final String rankingId, final String recordTypeMax, final long score) {
		DebugLogger.i(TAG, "submitHighScore start. rankingId=" + rankingId + ", recordTypeMax=" + recordTypeMax + ", score=" + score);
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RecordData data = mDb.getRecord(recordTypeMax);
					if (data == null || score > data.getRecord()) {
						DebugLogger.i(TAG, "\u30e9\u30f3\u30ad\u30f3\u30b0\u66f4\u65b0\uff01 rankingId=" + rankingId + ", score=" + score);
						mDb.updateRecord(recordTypeMax, score);

						if (getApiClient() != null && getApiClient().isConnected()) {
							Games.Leaderboards.submitScore(getApiClient(), rankingId, score);
						}
					} else {
						DebugLogger.i(TAG, "\u30e9\u30f3\u30ad\u30f3\u30b0\u66f4\u65b0\u306a\u3089\u305a\uff01 rankingId=" + rankingId + ", score=" + score + ", highScore=" + data.getRecord());
					}
				}
			}).start();
		} catch (Exception e) {
			DebugLogger.e(TAG, e.getMessage());
		}
	}

	/**
	 * Same as the three-argument form, with nothing run afterwards.
	 */
	public void submitNextScore(final String rankingId, final String recordType) {
		submitNextScore(rankingId, recordType, null);
	}

	/**
	 * Treats the stored record as a counter and adds one on a background thread: stored 7 becomes
	 * 8, and a missing record becomes 1. The new value is saved, sent to the leaderboard if the
	 * client is connected, and then the optional runnable is posted to mHandler so that it runs on
	 * the thread that created the activity.
	 */
	public void submitNextScore(final String rankingId, final String recordType, final Runnable runnable) {
		DebugLogger.i(TAG, "submitNextScore start. rankingId=" + rankingId + ", recordType=" + recordType);
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RecordData data = mDb.getRecord(recordType);
					long highScore = 0;
					if (data != null) {
						highScore = data.getRecord();
					}
					long nextScore = highScore + 1;
					DebugLogger.i(TAG, "\u30e9\u30f3\u30ad\u30f3\u30b0\u66f4\u65b0\uff01 rankingId=" + rankingId + ", nextScore=" + nextScore);

					mDb.updateRecord(recordType, nextScore);

					if (getApiClient() != null && getApiClient().isConnected()) {
						Games.Leaderboards.submitScore(getApiClient(), rankingId, nextScore);
					}

					if (runnable != null) {
						mHandler.post(runnable);
					}
				}
			}).start();
		} catch (Exception e) {
			DebugLogger.e(TAG, e.getMessage());
		}
	}

	// DialogFragment
	public static class ConnectionDaialogFragment extends BaseDialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			mConnectionDialog = new ConnectionDialog(getActivity(), getString(R.string.sns_now_posting), false);
			return mConnectionDialog;
		}
	}

	public static void connectionDaialogFragmentDismiss() {
		if (mConnectionDialog != null) {
			mConnectionDialog.dismiss();
		}
	}

	/**
	 * Returns false without showing anything if a connection dialog is already showing or this
	 * activity is finishing; the dialog cannot be canceled by the user.
	 */
	public boolean showConnectionDialog() {
		boolean ready = false;
		if (mConnectionDialog == null || !mConnectionDialog.isShowing()) {
			ConnectionDaialogFragment connectionDialog = new ConnectionDaialogFragment();
			connectionDialog.setCancelable(false);
			if (!isFinishing()) {
				connectionDialog.show(getSupportFragmentManager(), "ConnectionDialog");
				ready = true;
			}
		}
		return ready;
	}

	/**
	 * Reads its tutorial number and pages from the fragment arguments in onCreate, so it must be
	 * given arguments before it is shown, as showTutorialDialog does.
	 */
	public static class TutorialDaialogFragment extends BaseDialogFragment {

		private int mTutorialNo;
		private ArrayList<TutorialPageData> mPageList;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle bundle = getArguments();
			mTutorialNo = bundle.getInt("SET_TUTORIAL_NO");
			mPageList = (ArrayList<TutorialPageData>) bundle.getSerializable("SET_TUTORIAL_PAGE_LIST");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new DialogTutorial(getActivity(), mTutorialNo, mPageList);
		}

		/**
		 * Hands the tutorial number to the host activity, which records it and may chain the next
		 * tutorial.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			DebugLogger.i(TAG, "TutorialDaialogFragment onDismiss start.");
			Activity activity = getActivity();
			if (activity != null && activity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) activity).tutorialDialogDismiss(mTutorialNo);
			}
		}

		/**
		 * Example: on a 1080x1920 screen the dialog window becomes 1026 by 1728 pixels, because
		 * the width is scaled by 0.95 and the height by 0.9, then truncated to int.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Size the dialog relative to the screen
			Dialog dialog = getDialog();
			if (dialog != null && dialog.getWindow() != null) {
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int tutorialWidth = (int)(metrics.widthPixels * 0.95);
				int tutorialHeight = (int)(metrics.heightPixels * 0.9);
				lp.width = tutorialWidth;
				lp.height = tutorialHeight;
				dialog.getWindow().setAttributes(lp);
			}
		}
	}

	protected boolean showTutorialDialog(int tutorialNo) {
		return showTutorialDialog(tutorialNo, 0);
	}

	/**
	 * Loads the pages for this tutorial from the database; with no pages it returns false and
	 * shows nothing. Otherwise the show is posted after the given delay while onTutorialDialogShow
	 * fires at once, so with a positive delay the callback comes before the dialog appears. A true
	 * result means only that the show was scheduled.
	 */
	protected boolean showTutorialDialog(final int tutorialNo, long delay) {
		boolean ready = false;
		final ArrayList<TutorialPageData> pageList = mDb.getTutorialPageList(tutorialNo);
		if (pageList.size() != 0) {
			final TutorialDaialogFragment eventDialog = new TutorialDaialogFragment();
			eventDialog.setCancelable(false);

			Bundle bundle = new Bundle();
			bundle.putInt("SET_TUTORIAL_NO", tutorialNo);
			bundle.putSerializable("SET_TUTORIAL_PAGE_LIST", pageList);
			eventDialog.setArguments(bundle);

			if (!isFinishing()) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						eventDialog.show(getSupportFragmentManager(), "event_dialog");
					}
				}, delay);
				if (this instanceof TutorialDialogCallback) {
					((TutorialDialogCallback) this).onTutorialDialogShow();
				}

				ready = true;
			}
		}
		return ready;
	}

	/**
	 * Notifies the callback, marks the tutorial in the database and only then checks for a
	 * follow-up tutorial, which is shown without delay.
	 */
	public void tutorialDialogDismiss(int tutorialNo) {
		if (this instanceof TutorialDialogCallback) {
			((TutorialDialogCallback) this).onTutorialDialogDismiss();
		}
		mDb.updateTutorial(tutorialNo);
		// Tutorial 3 is followed by tutorial 8
		if (tutorialNo == Consts.TUTORIAL_NO_TRIVAI) {
			showTutorialDialog(Consts.TUTORIAL_NO_SNS);
		}
	}

	/**
	 * Builds a DialogCommon from the fragment arguments and stores it in the static mCommonDialog,
	 * which the static dismiss and SNS helpers act on.
	 */
	public static class CommonDaialogFragment extends BaseDialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle bundle = getArguments();
			String title = bundle.getString("SET_COMMON_DIALOG_TITLE");
			String message = bundle.getString("SET_COMMON_DIALOG_MESSAGE");
			String positive = bundle.getString("SET_COMMON_DIALOG_POSITIVE");
			String negative = bundle.getString("SET_COMMON_DIALOG_NEGATIVE");
			boolean visibleSns = bundle.getBoolean("SET_COMMON_DIALOG_SNS", false);
			boolean snsLogin = bundle.getBoolean("SET_COMMON_DIALOG_SNS_LOGIN", false);
			String editText = bundle.getString("SET_COMMON_DIALOG_SNS_NOTE");

			// An empty or null title selects the message-only DialogCommon constructor.
			if (TextUtils.isEmpty(title)) {
				mCommonDialog = new DialogCommon(getActivity(), message);
			} else {
				mCommonDialog = new DialogCommon(getActivity(), title, message);
			}
			// A button is added only when its label is non-empty; a click goes to a
			// CommonDialogCallback host, and otherwise the dialog simply closes.
			if (!TextUtils.isEmpty(positive)) {
				mCommonDialog.setButtonLeft(positive, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentActivity activity = getActivity();
						if (activity != null && activity instanceof CommonDialogCallback) {
							((CommonDialogCallback) getActivity()).onCommonDialogLeftButtonClicked(mCommonDialog.getEditText());
						} else {
							commonDaialogFragmentDismiss();
						}
					}
				});
			}
			if (!TextUtils.isEmpty(negative)) {
				mCommonDialog.setButtonRight(negative, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentActivity activity = getActivity();
						if (activity != null && activity instanceof CommonDialogCallback) {
							((CommonDialogCallback) activity).onCommonDialogRightButtonClicked();
						} else {
							commonDaialogFragmentDismiss();
						}
					}
				});
			}

			// The logout button works only when the host is MainActivity, where it logs out and
			// then hides itself; on other screens a click closes the dialog.
			if (visibleSns) {
				// Logout button
				mCommonDialog.visibleSnsButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentActivity activity = getActivity();
						if (activity != null && activity instanceof MainActivity) {
							((MainActivity) activity).logout();
							mCommonDialog.visibleSnsButton(View.GONE);
						} else {
							commonDaialogFragmentDismiss();
						}
					}
				});

				// Show the logout button only while logged in
				int status = snsLogin ? View.VISIBLE : View.GONE;
				mCommonDialog.visibleSnsButton(status);
			}

			// A null note leaves the edit field hidden; any non-null string, empty included, shows
			// it, and the left button passes its text on.
			if (editText != null) {
				mCommonDialog.visibleEditText(editText);
			}

			return mCommonDialog;
		}

		/**
		 * Forwards every dismissal to the host through commonDialogDismiss, whatever closed the
		 * dialog.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			DebugLogger.i(TAG, "CommonDaialogFragment onDismiss start.");
			super.onDismiss(dialog);
			FragmentActivity activity = getActivity();
			if (activity != null && activity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) activity).commonDialogDismiss();
			}
		}
	}

	/**
	 * Checks the static field, so it reports the most recent common dialog built by any fragment,
	 * not one tied to this activity.
	 */
	public boolean isShowingCommonDialog() {
		return (mCommonDialog != null && mCommonDialog.isShowing());
	}

	public static void commonDaialogFragmentDismiss() {
		if (mCommonDialog != null) {
			mCommonDialog.dismiss();
		}
	}

	public static void setSnsButton(int visible) {
		if (mCommonDialog != null) {
			mCommonDialog.visibleSnsButton(visible);
		}
	}

	/**
	 * Convenience overloads: an omitted title or negative label is null, an omitted cancelable is
	 * true, and no SNS button or edit field is shown.
	 */
	public boolean showCommonDialog(String message, String positive) {
		return showCommonDialog(null, message, positive, null, true, false, false, null);
	}

	protected boolean showCommonDialog(String message, String positive, boolean cancelable) {
		return showCommonDialog(null, message, positive, null, cancelable, false, false, null);
	}

	protected boolean showCommonDialog(String title, String message, String positive, boolean cancelable) {
		return showCommonDialog(title, message, positive, null, cancelable, false, false, null);
	}

	protected boolean showCommonDialog(String title, String message, String positive, String negative) {
		return showCommonDialog(title, message, positive, negative, true, false, false, null);
	}

	public boolean showCommonDialog(String title, String message, String positive, String negative, boolean cancelable) {
		return showCommonDialog(title, message, positive, negative, cancelable, false, false, null);
	}

	protected boolean showCommonDialog(String title, String message, String positive, String negative, boolean visibleSns, boolean snsLogin, String editText) {
		return showCommonDialog(title, message, positive, negative, true, visibleSns, snsLogin, editText);
	}

	/**
	 * Builds a fragment without showing it, so the caller can keep it and show it later with
	 * showCommonDialog(fragment).
	 */
	public CommonDaialogFragment createCommonDialog(String message, String positive) {
		return createCommonDialog(null, message, positive, null, true, false, false, null);
	}

	public CommonDaialogFragment createCommonDialog(String message, String positive, String negative, boolean cancelable) {
		return createCommonDialog(null, message, positive, negative, cancelable, false, false, null);
	}

	/**
	 * All options travel in the fragment arguments, which the fragment reads in onCreateDialog;
	 * that keeps them available if the framework re-creates the fragment.
	 */
	public CommonDaialogFragment createCommonDialog(String title, String message, String positive, String negative, boolean cancelable, boolean visibleSns, boolean snsLogin, String editText) {
		final CommonDaialogFragment commonDialog = new CommonDaialogFragment();
		commonDialog.setCancelable(cancelable);

		Bundle bundle = new Bundle();
		bundle.putString("SET_COMMON_DIALOG_TITLE", title);
		bundle.putString("SET_COMMON_DIALOG_MESSAGE", message);
		bundle.putString("SET_COMMON_DIALOG_POSITIVE", positive);
		bundle.putString("SET_COMMON_DIALOG_NEGATIVE", negative);
		bundle.putBoolean("SET_COMMON_DIALOG_SNS", visibleSns);
		bundle.putBoolean("SET_COMMON_DIALOG_SNS_LOGIN", snsLogin);
		bundle.putString("SET_COMMON_DIALOG_SNS_NOTE", editText);
		commonDialog.setArguments(bundle);

		return commonDialog;
	}

	public boolean showCommonDialog(String title, String message, String positive, String negative, boolean cancelable, boolean visibleSns, boolean snsLogin, String editText) {
		final CommonDaialogFragment commonDialog = createCommonDialog(title, message, positive, negative, cancelable, visibleSns, snsLogin, editText);
		return showCommonDialog(commonDialog);
	}

	/**
	 * Posts the show to mHandler instead of showing at once; the result only means the activity
	 * was not finishing when the show was posted.
	 */
	public boolean showCommonDialog(final CommonDaialogFragment commonDialog) {
		boolean ready = false;
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					commonDialog.show(getSupportFragmentManager(), "common_dialog");
				}
			});

			ready = true;
		}

		return ready;
	}

	/**
	 * Does nothing unless the activity implements CommonDialogCallback.
	 */
	public void commonDialogDismiss() {
		if (this instanceof CommonDialogCallback) {
			((CommonDialogCallback) this).onCommonDialogDismiss();
		}
	}

	// GameHelper callbacks
	@Override
	public void onSignInFailed() {
		// Records the login as failed and writes null over the cached trophy file, dropping trophy
		// states from an earlier session.
		UtilityTool.loginSaveGoogle(getApplicationContext(), false);
		UtilityTool.saveData(getApplicationContext(), "arivia_trophy_data.inf", null);
	}

	@Override
	public void onSignInSucceeded() {
		onSignInSucceeded(false);
	}

	/**
	 * Stores the login as successful and loads achievements without forcing a server reload. The
	 * callback rebuilds the trophy list, saves it and assigns it to mTrophyList before any unlock
	 * runs, because unlockTrophy reads that field.
	 */
	public void onSignInSucceeded(final boolean isCheckTrophy) {
		DebugLogger.i(TAG, "onSignInSucceeded start.");
		UtilityTool.loginSaveGoogle(getApplicationContext(), true);

		// Load the achievements and cache them as the trophy list
		PendingResult<LoadAchievementsResult> achievements = Games.Achievements.load(getApiClient(), false);
		achievements.setResultCallback(new ResultCallback<LoadAchievementsResult>() {
			@Override
			public void onResult(LoadAchievementsResult result) {
				TrophyList list = new TrophyList();
				AchievementBuffer buf = result.getAchievements();
				for (Achievement data : buf) {
					// Standard achievements are stored without steps; every other type also stores
					// current and total steps, which incrementTrophy relies on.
					if (data.getType() == Achievement.TYPE_STANDARD) {
						list.add(data.getAchievementId(), new TrophyData(data.getAchievementId(), data.getDescription(), data.getState(), data.getType()));
					} else {
						list.add(data.getAchievementId(), new TrophyData(data.getAchievementId(), data.getDescription(), data.getState(), data.getType(), data.getCurrentSteps(), data.getTotalSteps()));
					}
				}
				// The achievement buffer has to be released once it has been copied into the list.
				buf.release();
				UtilityTool.saveData(getApplicationContext(), "arivia_trophy_data.inf", list);
				mTrophyList = list;

				// Challenge
				unlockTrophy(getString(R.string.trophy_challenge));

				// Unlock trophies already earned by the saved progress
				if (isCheckTrophy) {
					// Thresholds add up: a colony level of 10 requests levels 1 to 3 but not 4,
					// and a sugar count of 600000 requests the first two calory trophies. This
					// block reads mUserData, so it needs user data to be present when
					// isCheckTrophy is true.
					if (mUserData.getSugarCountCurrent() >= 50000) {
						unlockTrophy(getString(R.string.trophy_calory_lv1));
					}
					if (mUserData.getSugarCountCurrent() >= 530000) {
						unlockTrophy(getString(R.string.trophy_calory_lv2));
					}
					if (mUserData.getSugarCountCurrent() >= 1000000) {
						unlockTrophy(getString(R.string.trophy_calory_lv3));
					}
					if (mUserData.getColonyLevel() >= 3) {
						unlockTrophy(getString(R.string.trophy_colony_lv1));
					}
					if (mUserData.getColonyLevel() >= 7) {
						unlockTrophy(getString(R.string.trophy_colony_lv2));
					}
					if (mUserData.getColonyLevel() >= 10) {
						unlockTrophy(getString(R.string.trophy_colony_lv3));
					}
					if (mUserData.getColonyLevel() >= 11) {
						unlockTrophy(getString(R.string.trophy_colony_lv4));
					}
					if (mUserData.getColonyLevel() >= 20) {
						unlockTrophy(getString(R.string.trophy_colony_lv5));
					}
					if (mUserData.getColonyLevel() >= 50) {
						unlockTrophy(getString(R.string.trophy_colony_lv6));
					}
					// Database checks run on a separate thread; trophies already unlocked are
					// skipped inside unlockTrophy.
					new Thread(new Runnable() {
						@Override
						public void run() {
							RecordData data = mDb.getRecord("OMIKUJI_LOG");
							if (data != null) {
								long record = data.getRecord();
								DebugLogger.i(TAG, "record=" + record);
								// Only an exact match with this stored value unlocks the trophy.
								if (record == 63L) {
									unlockTrophy(getString(R.string.trophy_omikuji_comp));
								}
							}

							ArrayList<String> itemIdList = mDb.getUseItemIdList();
							ArrayList<String> wallpaperIdList = new ArrayList<String>();
							wallpaperIdList.add("wallpaper1");
							wallpaperIdList.add("wallpaper2");
							wallpaperIdList.add("wallpaper3");
							// The trophy needs all three wallpaper IDs in the used-item list;
							// owning only some of them is not enough.
							if (itemIdList.containsAll(wallpaperIdList)) {
								unlockTrophy(getString(R.string.trophy_wallpaper_comp));
							}

							if (mDb.checkTriviaComplete()) {
								unlockTrophy(getString(R.string.trophy_master_trivia));
							}

							if (mDb.checkAriviaComplete()) {
								unlockTrophy(getString(R.string.trophy_master_arivia));
							}
						}
					}).start();
				}

				// Called once the new list is in place, while unlock requests and the background
				// checks may still be pending.
				if (BaseFragmentActivity.this instanceof GameServiceCallback) {
					((GameServiceCallback) BaseFragmentActivity.this).finishLoadTrophyData();
				}
			}
		});
	}
}
