/*
 * Runs the main raising screen. It hosts the ant, parameter and header fragments, turns sugar
 * pickups into calories and combo displays, keeps a motivation value that a handler timer lowers,
 * and plays the omikuji fever sequence. Most state lives in mUserData and the database helper mDb
 * from the base activity. Worker threads do the database work and hand UI changes back through
 * mHandler or runOnUiThread. stopGame and releaseGame pause and resume the ant fragment and the
 * combo bar around dialogs, cut-ins and full-screen ads. Arivia cut-ins, trivia dialogs and SNS
 * posts are chained through the common-dialog callbacks and onActivityResult, so a pending id or
 * flag set in one step is used up in a later one.
 */
package jp.co.alnevo.arivia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.achievement.Achievement;
import com.metaps.Exchanger;
import com.metaps.ExchangerListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.ConstsArivia;
import jp.co.alnevo.arivia.data.RecordData;
import jp.co.alnevo.arivia.data.TriviaData;
import jp.co.alnevo.arivia.data.TrophyData;
import jp.co.alnevo.arivia.data.TrophyList;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.arivia.fragment.AntMainFragment;
import jp.co.alnevo.arivia.fragment.AppHeaderFragment;
import jp.co.alnevo.arivia.fragment.ParamFragment;
import jp.co.alnevo.arivia.parts.SweetData;
import jp.co.alnevo.arivia.sns.SnsKind;
import jp.co.alnevo.arivia.sns.SnsManager;
import jp.co.alnevo.arivia.sns.SnsManagerFactory;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.BGMPlayer;
import jp.co.alnevo.util.SoundEffect;
import jp.co.alnevo.util.UtilityTool;

/**
 * 育成画面（メイン画面）
 *
 */
public class MainActivity extends BaseFragmentActivity implements BaseFragmentActivity.CommonDialogCallback, BaseFragmentActivity.TutorialDialogCallback, BaseFragmentActivity.GameServiceCallback {
	
    /* ログ出力用タグ */
    private final static String TAG = MainActivity.class.getSimpleName();
    
    /* 再生する効果音 */
    private static final int SE_ARRAY[] = new int[]{R.raw.se_user_help, R.raw.se_sweet_trivia, R.raw.se_sweet_big, R.raw.se_sweet_mideum, R.raw.se_sweet_small};
    /**
     * Index 0 plays when a revealed omikuji result is at or below Consts.OMIKUJI_BLESSING and
     * index 1 for any other result. Both sounds are loaded into mSoundOmikuji only when the
     * omikuji image is drawn.
     */
    private static final int SE_OMIKUJI_ARRAY[] = new int[]{R.raw.se_omikuji_kiti, R.raw.se_omikuji_kyou};

    /* 再生するBGM */
    private static final int BGM = R.raw.bgm_colony;
    
    /**
     * Length of the combo window in milliseconds. ComboAnimation advances its counter by
     * COMBO_INTERVAL_TIME per tick, so the bar empties after 5000 / 100 = 50 ticks unless recovery
     * resets the counter.
     */
    private final static int COMBO_TIME = 5000;
    private final static int COMBO_INTERVAL_TIME = 100;
    
    /* フラグ */
    private boolean mTutorialGameFlag = false;
    /**
     * Each of these two flags makes its tutorial show at most once per activity instance. Neither
     * is written in onSaveInstanceState.
     */
    private boolean mTutorialSweetFlag = false;
    private boolean mTutorialTriviaFlag = false;
    /**
     * Result constant of the running omikuji fever, or 0 when none is active. startOmikuji sets it
     * and endOmikuji clears it. onResume, onPause and onWindowFocusChanged read it to restart or
     * stop the omikuji BGM and to choose the boolean overloads of the base class callbacks.
     */
    private int mOmikujiEffect = 0;
    /**
     * Set on the first touch of the kinoko image, so further touches in the 2 s before it hides do
     * not fire the event again.
     */
    private boolean mGetKinokoFlag = false;
    
    /* 経過時間（分） */
    private int mPastMinutes;
    
    /* シュガーカウント加算用 */
    private int mFuncGetCal = 1;
    
    /**
     * True while the trivia-complete yes/no dialog is up, so onCommonDialogLeftButtonClicked opens
     * the store page. onCommonDialogDismiss clears it.
     */
    private boolean mTriviaCompFlag = false;
    private TextView mMultiple;
    /**
     * Calories passed in by the launching intent. droviaCal applies them once and then zeroes the
     * field.
     */
    private long mDroviaGetCal = 0;
    
    /* コンボ表示 */
    private ComboAnimation mComboAnime;
    /**
     * mComboLayout shows the running count and the gain of each pickup. mComboTotalLayout briefly
     * shows the summed total when the combo ends.
     */
    private View mComboLayout;
    private View mComboTotalLayout;
    private TextView mComboText;
    private TextView mPlusCal;
    /**
     * The tag of this view holds the running Long total of multiplied calories for the current
     * combo. addCalory seeds or grows it and endComboAnimation reads it back, so it must be set
     * before a combo can end.
     */
    private TextView mPlusTotalCal;
    
    /**
     * Count of consecutive launch days from the intent, submitted as a high score in
     * onSignInSucceeded. It stays 0 when no extras were passed.
     */
    private long mRunCount = 0;

    private AppHeaderFragment mAppHeaderFragment;	//ヘッダフラグメント

	/**
	 * Randomly picked share text offered in the SNS dialog. It is kept between dialogs and cleared
	 * after a successful post, so the next dialog draws a new one.
	 */
	private String mSnsPostTrivia;
	
	/**
	 * Replaced for each post in snsPost(String). completeSNSPost and errorSNSPost forward to the
	 * latest instance.
	 */
	private SnsPostObserver mSnsPostObserver;

	private AntMainFragment mAntMainFragment;
	private ParamFragment mParamFragment;
	private AdView mAdView;
	
	/**
	 * Player for the omikuji music chosen by setOmikujiBGM. It is recreated on each resume while a
	 * fever runs.
	 */
	private BGMPlayer mBGMOmikuji;
	private SoundEffect mSoundOmikuji;
    
    
    /**
     * Pickups in the current combo. addCalory pre-increments it, forces it to 1 when a new combo
     * starts, and endComboAnimation resets it to 0.
     */
    private int mCombo = 0;
    
    /**
     * 期限切れアイテムとSNS投稿のおまけを5分ごとに確認する
     */
    Runnable itemCheckRunnable = new Runnable() {
		// Runs on mHandler. The database work goes to a fresh thread while the re-post at the end
		// happens at once, so the cycle does not wait for that thread. onResume starts the cycle
		// and onPause removes it.
		public void run() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					//有効期限切れの状態異常の効果を削除
					mDb.checkExpireItems(mUserData);
					// usedItemDisplay touches views, so it is sent back to the UI thread after the
					// expiry check.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mParamFragment.usedItemDisplay();
						}
					});
					
					// The age of the last SNS post decides the bonus. Under 10 minutes nothing
					// changes. From 10 to 59 minutes the multiplier returns to mFuncGetCal. From
					// 60 on, the post date is cleared so a new bonus can be earned. Because checks
					// come every 5 minutes, the multiplier is first restored at a check 10 to 14
					// minutes after the post.
					String postDate = mUserData.getSnsPostDate();
					if (!TextUtils.isEmpty(postDate)) {
						Date paseDate = UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", postDate);
						Date nowDate = new Date();
						// Integer division truncates, so 9 minutes 59 seconds counts as 9.
						long minutes = (nowDate.getTime() - paseDate.getTime()) / 1000 / 60;
						DebugLogger.i(TAG, "SNS投稿からの経過時間（分）:" + minutes);
						//オマケが切れた
						if (minutes >= 60) {
							mUserData.setSnsPostDate("");
						} else if (minutes >= 10){
							// mFuncGetCal holds the multiplier read from user data in onCreate, or
							// restored from saved state, not the 3 that a successful post sets.
							mUserData.setFuncGetCal(mFuncGetCal);
						}
					}
				}
			}).start();
			// 30 * 1000 * 10 = 300,000 ms between runs.
			mHandler.postDelayed(this, 30 * 1000 * 10);
		}
	};
    
    /**
     * Wires the fragments, applies the launch extras, shows the first tutorial, prepares the SNS
     * managers, counts launches for the full-screen ad and starts loading the banner. mUserData
     * must already be set when super.onCreate returns, because it is used right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* 最初にactivity_main.xmlを設定 */
    	super.onCreate(savedInstanceState);
    	DebugLogger.i(TAG, "onCreate start. savedInstanceState:" + savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Loads the sounds that addCalory, addMotivation and getTrivia play by index into
        // SE_ARRAY.
        mSoundEffect.loadSoundEffect(SE_ARRAY);
        
        /* XMLからそれぞれのFragmentを取得 */
        mAntMainFragment = (AntMainFragment)this.getSupportFragmentManager().findFragmentById(R.id.main_fragment_ant);
        mParamFragment = (ParamFragment)this.getSupportFragmentManager().findFragmentById(R.id.main_fragment_param);
        mAppHeaderFragment = (AppHeaderFragment)this.getSupportFragmentManager().findFragmentById(R.id.main_fragment_header);
        
        mTrophyList = getTrophyList();
        
        /* ログインから渡されたデータをセット */
        mAntMainFragment.setUserData(mUserData);
        
        // The extras are optional. Without them, past minutes, drovia calories and the run count
        // keep their defaults and no kinoko is placed.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
	        mPastMinutes = bundle.getInt("SET_PAST_MINUTES", 0);
	        
	        mDroviaGetCal = bundle.getLong("SET_ADD_CALORY");
	        // With the flag set, the OBAKE arivia is shown first and droviaCal runs when that
	        // cut-in returns in onActivityResult. Otherwise the calorie dialog appears at once.
	        if (bundle.getBoolean("SET_SHOW_ARIVIA_FLAG", false)) {
	        	showArivia(ConstsArivia.NO_EVENT_OBAKE);
	        } else {
	        	droviaCal();
	        }
	        
	        boolean getKinoko = bundle.getBoolean("SET_GET_KINOKO_FLAG", false);
	        // The kinoko image is placed only from colony level 6 upward, and only when the
	        // launching screen did not report it as already taken.
	        if (mUserData.getColonyLevel() >= 6 && !getKinoko) {
	        	setKinoko();
	        }
	        
	        mRunCount = bundle.getLong("SET_RUN_COUNT", 0);
	        DebugLogger.i(TAG, "アプリ起動連続日数=" + mRunCount);
        }
        
    	// Players who already have a normal trivia see the SNS tutorial and the others get the
    	// game tutorial. When the game tutorial is actually shown, mTutorialGameFlag makes
    	// onTutorialDialogDismiss start the ant tutorial.
    	if (mUserData.getGetNormalTriviaCount() > 0) {
    		showTutorialDialog(Consts.TUTORIAL_NO_SNS);
    	} else {
	    	if (showTutorialDialog(Consts.TUTORIAL_NO_GAME)) {
	    		mTutorialGameFlag = true;
	    	}
    	}
    	
    	/* 共有アイコン関連の初期化処理 */
        mSnsManagerFactory = new SnsManagerFactory();
        // Only the Twitter manager is created, which matches getSnsManager mapping only
        // SnsKind.TWITTER. The loop below initialises each manager the factory created, and
        // onDestroy finalises them.
        mTwitterManager = mSnsManagerFactory.createTwitterManager(this);
        
        List<SnsManager> snsManagerList = mSnsManagerFactory.getCreatedManagerList();
        for (SnsManager snsManager : snsManagerList) {
            snsManager.initialize();
        }
        
        // Baseline multiplier kept for the periodic SNS bonus check. It is read after the extras
        // were handled, so droviaCal above used the user data value directly.
        mFuncGetCal = mUserData.getFuncGetCal();

		Exchanger.start(this, "YOUR_METAPS_APP_ID", 2, false);
		// AD_RUN_TIME counts launches. When it equals Consts.AD_RUN_COUNT, a full-screen ad is
		// shown and the counter goes back to 0. The listener pauses the game while the ad is
		// visible and resumes it on dismiss.
		mDb.addRecord("AD_RUN_TIME", 1);
		RecordData runCount = mDb.getRecord("AD_RUN_TIME");
		if (runCount.getRecord() == Consts.AD_RUN_COUNT) {
			Exchanger.showFullScreen(this, new ExchangerListener() {
				@Override
				public void onStartWaiting(Activity activity) {
				}

				@Override
				public boolean onShowNotPossible(Activity activity, int cause) {
					return false;
				}

				@Override
				public void onShow(Activity activity) {
					stopGame();
				}

				@Override
				public void onDismiss(Activity activity, int cause) {
					releaseGame();
				}
			}, false);
			mDb.updateRecord("AD_RUN_TIME", 0);
		}
		
		// Picked once here, so the SNS dialog offers the same text until a post succeeds.
		mSnsPostTrivia = getSnsPostTrivia();
		
        /* コンボ表示用のビューを取得 */
        mComboLayout = findViewById(R.id.main_layout_combo);
        mComboTotalLayout = findViewById(R.id.main_layout_combo_total);
        mComboText = (TextView)findViewById(R.id.main_text_combo);
        mPlusCal = (TextView)findViewById(R.id.main_text_plus_cal);
        mMultiple = (TextView)findViewById(R.id.main_text_multiple);
        mPlusTotalCal = (TextView)findViewById(R.id.main_text_plus_total_cal);
        
        // The banner is paused, resumed and destroyed together with the activity in onPause,
        // onResume and onDestroy.
        mAdView = (AdView)findViewById(R.id.main_adView);
        AdRequest adRequest = new AdRequest.Builder()
        			.build();
		
		//Start loading the ad in the background.
		mAdView.loadAd(adRequest);
    }

	/**
	 * Freezes the ant fragment and halts the combo bar countdown, and releaseGame undoes both. The
	 * combo bar reposts its tick on release only when it was stopped and is still running.
	 */
	public void stopGame() {
    	mAntMainFragment.setStopFlag(true);
    	if (mComboAnime != null) {
    		mComboAnime.stop(true);
    	}
	}

	public void releaseGame() {
		mAntMainFragment.setStopFlag(false);
    	if (mComboAnime != null) {
    		mComboAnime.stop(false);
    	}
	}

	/**
	 * Credits the intent's calories once, times the current multiplier, and shows a dialog with
	 * the unmultiplied amount. The game stays stopped until onCommonDialogDismiss releases it, and
	 * zero does nothing. Example: 200 calories with multiplier 3 adds 600, but the dialog shows
	 * 200.
	 */
	private void droviaCal() {
		if (mDroviaGetCal != 0) {
			DebugLogger.i(TAG, "ドロビアがGETしてきたｶﾛﾘ:" + mDroviaGetCal);
        mUserData.addSugarCountCurrent(mDroviaGetCal * mUserData.getFuncGetCal());
			stopGame();
			showCommonDialog(getString(R.string.main_get_sugar_auto, mDroviaGetCal), getString(R.string.common_word_ok));
			mDroviaGetCal = 0;
		}
	}
	
	/**
	 * Adds a touchable kinoko image to the main frame, 100 dp from the left and 50 dp below the
	 * header. The first ACTION_DOWN shows the KINOKO arivia and hides the image 2 s later. The
	 * listener returns false, so the touch is not consumed.
	 */
	private void setKinoko() {
		final ImageView imageKinoko = new ImageView(this.getApplicationContext());
		UtilityTool.setImageBitmap(getResources(), imageKinoko, R.drawable.kinoco);
		imageKinoko.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!mGetKinokoFlag) {
						mGetKinokoFlag = true;
						showArivia(ConstsArivia.NO_EVENT_KINOKO);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								imageKinoko.setVisibility(View.GONE);
							}
						}, 2000);
					}
				}
				return false;
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.main_fragment_header);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(UtilityTool.convertPxFromDip(getResources(), 100), 
				UtilityTool.convertPxFromDip(getResources(), 50), 0, 0);
		imageKinoko.setLayoutParams(params);
		RelativeLayout parentView = (RelativeLayout)this.findViewById(R.id.main_layout_frame);
		parentView.addView(imageKinoko);
	}
	
	/**
	 * Shows the sweet tutorial on the first call only. The flag is set whether or not
	 * showTutorialDialog actually showed it, so later calls do nothing.
	 */
	public void showTutorialSweet() {
    	if (!mTutorialSweetFlag) {
    		showTutorialDialog(Consts.TUTORIAL_NO_SWEET);
    		mTutorialSweetFlag = true;
    	}
	}
	
	/**
	 * Same once-only rule as showTutorialSweet, for the trivia tutorial.
	 */
	public void showTutorialTrivia() {
    	if (!mTutorialTriviaFlag) {
    		showTutorialDialog(Consts.TUTORIAL_NO_TRIVAI);
    		mTutorialTriviaFlag = true;
    	}
	}
	
	/**
	 * On regaining focus, motivation is redrawn through mHandler. If the activity was paused with
	 * motivation left, the value is recomputed by UtilityTool.getFullness from the pause time to
	 * now and the pause time is cleared. Otherwise the stored value is drawn again. During a fever
	 * the base class is called through its two-argument form.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		  long start = System.currentTimeMillis();
		if (mOmikujiEffect != 0) {
			super.onWindowFocusChanged(hasFocus, false);
		} else {
			super.onWindowFocusChanged(hasFocus);
		}
		
	    DebugLogger.i(TAG, "MainActivity onWindowFocusChanged start.");
	    if (hasFocus) {
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (mUserData.getTemporaryTime() != null) {
								setMotivation(UtilityTool.getFullness(mUserData, mUserData.getTemporaryTime(), new Date()));
					    		mUserData.setTemporaryTime(null);
					    		
					    	} else {
					    		setMotivation(mUserData.getMotivation());
					    	}
							
						}
					});
				
				}
			}).start();
	    }
	    long end = System.currentTimeMillis();
	    DebugLogger.i(TAG, "onWindowFocusChanged　処理時間:" + (end - start)
				+ "ms");
	}
	
	/**
	 * Resumes the game, the omikuji music if a fever was running, the banner and keep-screen-on,
	 * then restarts the five-minute item check. A worker thread applies elapsed minutes, checks
	 * for a stored omikuji result, schedules the motivation decay, refreshes the calorie display
	 * and cancels the alarm set in onPause.
	 */
	@Override
	protected void onResume() {
		releaseGame();
		
		if (mOmikujiEffect != 0) {
			setOmikujiBGM(mOmikujiEffect);
			mBGMOmikuji.start();
			super.onResume(false);
		} else {
			super.onResume();
		}
		mAdView.resume();
		
		//ゲーム画面が表示されているときはスリープにさせない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mAntMainFragment.setUserData(mUserData);
		mPauseFlag = false;
		
		 long start = System.currentTimeMillis();
	    
	    DebugLogger.i(TAG, "onResume start");
	    mHandler.post(itemCheckRunnable);
	    
	    // onPause saves mNowColonyLv, and it is 0 before the first pause. The background is
	    // redrawn only when the level changed while the screen was away.
	    if (mNowColonyLv != 0 && mNowColonyLv != mUserData.getColonyLevel()) {
	    	mAntMainFragment.changeBackGround(mUserData);
	    }
	    
	    new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Minutes from the launching intent are applied once and then zeroed, so a later
				// resume does not add them again.
				if (mPastMinutes != 0) {
				    mAntMainFragment.setPastMinutes(mPastMinutes);
				    mPastMinutes = 0;
				}
				
			    // Whole minutes since onPause recorded the time. onPause records it only when
			    // motivation was non-zero.
			    if (mUserData.getTemporaryTime() != null) {
			    	Date latestTime = new Date();
			    	Date lastTime = mUserData.getTemporaryTime();
			    	long pTime = (latestTime.getTime() - lastTime.getTime()) / 1000 / 60;
			    	DebugLogger.i(TAG, "pauseしていた分:" + pTime);
			    	mAntMainFragment.setPastMinutes(pTime);
			    }
			    
			    final int omikuji = UtilityTool.getOmikuji(getApplicationContext());
			    DebugLogger.i(TAG, "おみくじ効果:" + omikuji);
				// drawBeforeOmikujiBackground gives the omikuji image id 1. Finding it here means
				// the image is already on screen, so it is not added twice. A zero result means no
				// omikuji is pending.
				View huriImageView = findViewById(R.id.main_layout_frame).findViewById(1);
				if (omikuji != 0 && huriImageView == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						    stopGame();
						    drawBeforeOmikujiBackground(omikuji);
						}
					});
				}
				
			    // Starts the motivation decay loop, and onPause removes fullnessRunnable again.
			    postMotivationDownRunnable();
			    
			    mHandler.post(new Runnable() {
					@Override
					public void run() {
					    mParamFragment.setCal(mUserData.getSugarCountCurrent());
					}
				});
			    
			    // Cancels the all-sweets notification alarm while the screen is in use, and
			    // onPause sets it again.
			    resetSweetAllCreateAlarm();
			}
		}).start();
	    long end = System.currentTimeMillis();
	    DebugLogger.i(TAG, "MainActivity onresume　処理時間:" + (end - start)
				+ "ms");
	}

	public void touchUsedItemIcon() {
		stopGame();
	}
	
	/**
	 * Shows a tappable omikuji image with a caption under it, disables the parameter and billing
	 * buttons, and prepares the result music. A tap removes both views, plays the result sound and
	 * starts the fever. When the OMIKUJI_LOG record equals 63, it also unlocks the completion
	 * trophy from a worker thread.
	 */
	private void drawBeforeOmikujiBackground(final int omikuji) {
		setOmikujiBGM(omikuji);
		
		mSoundOmikuji = new SoundEffect(this.getApplicationContext());
		mSoundOmikuji.loadSoundEffect(SE_OMIKUJI_ARRAY);
		final RelativeLayout parentView = (RelativeLayout)findViewById(R.id.main_layout_frame);
		final ImageView imageOmikuji = new ImageView(this.getApplicationContext());
		final TextView textOmikuji = new TextView(this.getApplicationContext());
		UtilityTool.setImageBitmap(getResources(), imageOmikuji, R.drawable.anim_written_oracle);
		imageOmikuji.setPadding(30, 30, 30, 30);
		imageOmikuji.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.omikuji_image));
		
		android.widget.RelativeLayout.LayoutParams paramsImageOmikui = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsImageOmikui.setMargins(0, UtilityTool.convertPxFromDip(getResources(), 50), 0, 0);
		paramsImageOmikui.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageOmikuji.setLayoutParams(paramsImageOmikui);
		
		// Id 1 marks the image for the duplicate check in onResume and anchors the caption's BELOW
		// rule.
		imageOmikuji.setId(1);
		
		imageOmikuji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setAnimation(null);
				textOmikuji.setAnimation(null);
				parentView.removeView(v);
				parentView.removeView(textOmikuji);
				
				if (omikuji <= Consts.OMIKUJI_BLESSING) {
					mSoundOmikuji.playOnce(SE_OMIKUJI_ARRAY[0]);
				} else {
					mSoundOmikuji.playOnce(SE_OMIKUJI_ARRAY[1]);
				}
				
				startOmikuji(omikuji);
				// The record is read only while the trophy is still locked.
				TrophyData trophyOmikujiComp = mTrophyList.get(getString(R.string.trophy_omikuji_comp));
				if (trophyOmikujiComp != null &&
						trophyOmikujiComp.getState() != Achievement.STATE_UNLOCKED) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							RecordData omikuji = mDb.getRecord("OMIKUJI_LOG");
							if (omikuji != null
									&& omikuji.getRecord() == 63) {
								unlockTrophy(getString(R.string.trophy_omikuji_comp));
							}
							
						}
					}).start();
				}
			}
		});

		textOmikuji.setText(getString(R.string.main_before_omikuji));
		textOmikuji.setTextSize(20);
		textOmikuji.setTextColor(Color.WHITE);
		textOmikuji.setShadowLayer(3, 2, 2, Color.DKGRAY);
		textOmikuji.setPadding(20, 20, 20, 20);
		textOmikuji.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.omikuji_text));
		
		android.widget.RelativeLayout.LayoutParams paramsTextOmikui = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTextOmikui.addRule(RelativeLayout.BELOW, imageOmikuji.getId());
		paramsTextOmikui.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textOmikuji.setLayoutParams(paramsTextOmikui);
		
		parentView.addView(imageOmikuji);
		parentView.addView(textOmikuji);

		// The buttons stay disabled until endOmikuji enables them again.
		mParamFragment.setEnabledButton(false);
		mAppHeaderFragment.setEnabledBillingButton(false);
	}

	/**
	 * Chooses a track by comparing the result with the constants. At or below
	 * OMIKUJI_SMALL_BLESSING gives one track, exactly OMIKUJI_BLESSING another, and anything else
	 * the third. The player is created but not started.
	 */
	private void setOmikujiBGM(final int omikuji) {
		if (omikuji <= Consts.OMIKUJI_SMALL_BLESSING) {
			mBGMOmikuji = new BGMPlayer(
					this.getApplicationContext(), R.raw.bgm_omikuji_syokiti);
		} else if (omikuji == Consts.OMIKUJI_BLESSING) {
			mBGMOmikuji = new BGMPlayer(this.getApplicationContext(), R.raw.bgm_omikuji_kiti);
		} else {
			mBGMOmikuji = new BGMPlayer(
					this.getApplicationContext(), R.raw.bgm_omikuji_kyou);
		}
	}
	
	/**
	 * Runs the fever as chained animations: first the ant cut-in, then the start bursts (skipped
	 * for both curses), an 800 ms flash and the falling ant. The music, speed change and fever
	 * mark come only at the end of the fall. mOmikujiEffect is set first, so a pause or resume
	 * during the animations already sees the fever.
	 */
	private void startOmikuji(final int omikuji) {
		DebugLogger.i("test", "doOmikuji start.");
		
		mOmikujiEffect = omikuji;
		mDb.addRecord("OMIKUJI_COUNT", 1);
		findViewById(R.id.main_layout_fever).setVisibility(View.VISIBLE);
		
		//おみくじ画面のカットイン画像を付替える
		ImageView feverCutinImage = (ImageView)findViewById(R.id.main_image_fever_cutin);
		// Each result maps to its own image, which is reused later for the fever mark. Any other
		// value leaves the id at 0.
		final int imageOmikujiId;
		if (omikuji == Consts.OMIKUJI_GREAT_BLESSING) {
			imageOmikujiId = R.drawable.sacredlot_great_blessing;
		} else if (omikuji == Consts.OMIKUJI_MIDDLE_BLESSING) {
			imageOmikujiId = R.drawable.sacredlot_middle_blessing;
		} else if (omikuji == Consts.OMIKUJI_SMALL_BLESSING) {
			imageOmikujiId = R.drawable.sacredlot_small_blessing;
		} else if (omikuji == Consts.OMIKUJI_BLESSING) {
			imageOmikujiId = R.drawable.sacredlot_blessing;
		} else if (omikuji == Consts.OMIKUJI_CURSE) {
			imageOmikujiId = R.drawable.sacredlot_curse;
		} else if (omikuji == Consts.OMIKUJI_GREAT_CURSE) {
			imageOmikujiId = R.drawable.sacredlot_great_curse;
		} else {
			imageOmikujiId = 0;
		}
		UtilityTool.setImageBitmap(getResources(), feverCutinImage, imageOmikujiId);
		//アリがカットインに被さるアニメーション開始
		Animation cutinAntAnime = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fever_cutin_ari);
		cutinAntAnime.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				if (omikuji != Consts.OMIKUJI_CURSE &&
						omikuji != Consts.OMIKUJI_GREAT_CURSE) {
					animationStart(R.id.main_image_fever_start1, R.anim.fever_cutin_start1);
					animationStart(R.id.main_image_fever_start2, R.anim.fever_cutin_start2);
					animationStart(R.id.main_image_fever_start3, R.anim.fever_cutin_start3);
					animationStart(R.id.main_image_fever_start4, R.anim.fever_cutin_start4);
					
				}
				
				View flashView = findViewById(R.id.main_image_fever_flash);
				flashView.setVisibility(View.VISIBLE);
				AlphaAnimation flashAnime = new AlphaAnimation(1f, 0f);
				flashAnime.setDuration(800);
	            flashAnime.setFillAfter(true);
	            flashView.setAnimation(flashAnime);
				
				Animation fallAntAnime = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fever_cutin_ari_fall);
				fallAntAnime.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The normal BGM is stopped before the omikuji track starts. mBGMOmikuji
						// is created here when it is still null.
						if (mBGMPlayer != null) {
							mBGMPlayer.stop();
						}
						
						if (mBGMOmikuji == null) {
							setOmikujiBGM(omikuji);
						}
						
						mBGMOmikuji.start();
						
						releaseGame();
						mAntMainFragment.setUserData(mUserData);
						
						// The old speed is passed along with the new one. Great blessing sets 40,
						// middle 20, small 10, curse 0.5 and great curse 0.25. For motivation up
						// to 100, postMotivationDownRunnable divides its interval by this level,
						// so 40 makes decay 40 times faster and 0.25 four times slower.
						float beforeLevel = mUserData.getSpeedLevl();
						if (omikuji == Consts.OMIKUJI_GREAT_BLESSING) {
							mUserData.setSpeedLevl(40f);
							mAntMainFragment.setSpeedLevel(mUserData, beforeLevel);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									showArivia(ConstsArivia.NO_EVENT_DAIKITI);
								}
							}, 2000);
							
							useBillingOmikuji("blessing_great");
							submitNextScore(getString(R.string.ranking_good), "GREAT_BLESSING");
						} else if (omikuji == Consts.OMIKUJI_MIDDLE_BLESSING) {
							mUserData.setSpeedLevl(20f);
							mAntMainFragment.setSpeedLevel(mUserData, beforeLevel);
						} else if (omikuji == Consts.OMIKUJI_SMALL_BLESSING) {
							mUserData.setSpeedLevl(10f);
							mAntMainFragment.setSpeedLevel(mUserData, beforeLevel);
						} else if (omikuji == Consts.OMIKUJI_CURSE) {
							ariviaAppearance();
							mUserData.setSpeedLevl(0.5f);
							mAntMainFragment.setSpeedLevel(mUserData, beforeLevel);
						} else if (omikuji == Consts.OMIKUJI_GREAT_CURSE) {
							ariviaAppearance();
							mUserData.setSpeedLevl(0.25f);
							mAntMainFragment.setSpeedLevel(mUserData, beforeLevel);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									showArivia(ConstsArivia.NO_EVENT_DAIKYO);
								}
							}, 2000);
							
							useBillingOmikuji("curse_great");

								submitNextScore(getString(R.string.ranking_bad), "GREAT_CURSE");
						} else if (omikuji == Consts.OMIKUJI_BLESSING) {
							// Picks two formation patterns from 1 to
							// Consts.FORMATION_PATTERN_COUNT. The first is removed from the list,
							// so the second always differs. Example with a count of 4: if the
							// first draw takes 3, the second draws from 1, 2 and 4.
							int afterCount = 1;
							int beforeCount = 1;
							int max = Consts.FORMATION_PATTERN_COUNT;
							int[] execFormationPattern = new int[afterCount + beforeCount];
							
							ArrayList<Integer> formationList = new ArrayList<Integer>();
							
							for (int i = 0; i < max; i++) {
								formationList.add(i + 1);
							}
							
							int num;
							for (int i = 0; i < beforeCount; i++) {
								num = (int)Math.floor(Math.random() * formationList.size());
								execFormationPattern[i] = formationList.remove(num);
							}
							
							for (int i = 0; i < afterCount; i++) {
								num = (int) Math.floor(Math.random() * formationList.size());
								execFormationPattern[beforeCount + i] = formationList.get(num);
							}
							
							mAntMainFragment.setFormationPattern(execFormationPattern);
						}

						//フィーバー突入エフェクト開始
						final ImageView imageMark = (ImageView)findViewById(R.id.main_image_fever_mark);
						imageMark.setVisibility(View.VISIBLE);
						UtilityTool.setImageBitmap(getResources(), imageMark, imageOmikujiId);
						

						// Blessing grades run 60 s and curses 30 s. The mark slides across its
						// parent for that long, and endOmikuji is posted with the same delay.
						// OMIKUJI_BLESSING keeps 0, so it gets neither the slide nor a timed end
						// here.
						long time = 0;
						if (omikuji == Consts.OMIKUJI_GREAT_BLESSING ||
								omikuji == Consts.OMIKUJI_MIDDLE_BLESSING ||
								omikuji == Consts.OMIKUJI_SMALL_BLESSING) {
							time = 60 * 1000;
						} else if (omikuji == Consts.OMIKUJI_CURSE ||
								omikuji == Consts.OMIKUJI_GREAT_CURSE) {
							time = 30 * 1000;
						}
						final AnimationSet animationSet = (AnimationSet)AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fever_mark_weave);
						if (time != 0) {
							TranslateAnimation translateAnimation = new TranslateAnimation(
									Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
									1f, Animation.RELATIVE_TO_SELF, 0f,
									Animation.RELATIVE_TO_SELF, 0f);
							translateAnimation.setDuration(time);
							animationSet.addAnimation(translateAnimation);

							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									endOmikuji(omikuji);
								}
							},
							time);
						}
						
			            imageMark.startAnimation(animationSet);
			            
			            if (omikuji != Consts.OMIKUJI_CURSE &&
			            		omikuji != Consts.OMIKUJI_GREAT_CURSE) {
				            RelativeLayout feverKiraLeft = (RelativeLayout)findViewById(R.id.main_layout_fever_left);
							RelativeLayout feverKiraRight = (RelativeLayout)findViewById(R.id.main_layout_fever_right);
							feverKiraLeft.setVisibility(View.VISIBLE);
							feverKiraRight.setVisibility(View.VISIBLE);
							
							// Fourteen sparkle start offsets in milliseconds. The first seven
							// sparkles go to the left layout and the rest to the right.
							long[] offsetArray = new long[14];
							offsetArray[0] = 0;
							offsetArray[1] = 50;
							offsetArray[2] = 80;
							offsetArray[3] = 300;
							offsetArray[4] = 470;
							offsetArray[5] = 500;
							offsetArray[6] = 550;
							offsetArray[7] = 400;
							offsetArray[8] = 450;
							offsetArray[9] = 480;
							offsetArray[10] = 650;
							offsetArray[11] = 800;
							offsetArray[12] = 850;
							offsetArray[13] = 900;
							
							for (int i = 0; i < offsetArray.length; i++) {
								
								// changeLayoutIndex is 14 / 2 = 7, so i % 7 == 3 picks the kira
								// image at i = 3 and i = 10, and all others use kira2.
								int changeLayoutIndex = offsetArray.length / 2;
								ImageView brilliantlyStart = new ImageView(getApplicationContext());
								if (i % changeLayoutIndex == changeLayoutIndex - 4) {
									brilliantlyStart.setImageBitmap(UtilityTool.setScaleBitmap(
											getResources(), R.drawable.kira, 0.5f, 0.5f));
								} else {
									brilliantlyStart.setImageBitmap(UtilityTool.setScaleBitmap(
											getResources(), R.drawable.kira2, 0.5f, 0.5f));
								}
								if (i < changeLayoutIndex) {
									feverKiraLeft.addView(brilliantlyStart);
								} else {
									feverKiraRight.addView(brilliantlyStart);
								}
								Animation brilliantlyAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fever_brilliantly);
								brilliantlyAnimation.setStartOffset(offsetArray[i]);
								brilliantlyStart.startAnimation(brilliantlyAnimation);
							}
			            }
			            
			            // Clears the stored result, so the next onResume does not draw the omikuji
			            // image again.
			            UtilityTool.saveOmikuji(getApplicationContext(), 0);
					}

					// Writes 0 for the named billing item on a worker thread. Only the two great
					// results call it.
					private void useBillingOmikuji(final String productId) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								mDb.updateBillingItem(productId, 0);
								
							}
						}).start();
					}
				});
				feverCutinImage.startAnimation(fallAntAnime);
			}

			// Makes a start image visible and plays its animation. endOmikuji hides and clears the
			// same four views.
			private void animationStart(final int imageId, final int animationId) {
				View startView = findViewById(imageId);
				startView.setVisibility(View.VISIBLE);
				startView.startAnimation(AnimationUtils
						.loadAnimation(getApplicationContext(), animationId));
			}
		});
		
        feverCutinImage.startAnimation(cutinAntAnime);
	}

	/**
	 * Undoes the fever on the UI thread, so the handler timer or any thread may call it. It clears
	 * mOmikujiEffect and swaps in a new normal BGM, started only while the screen is shown. It
	 * removes the curse overlay or calls afterFever for a blessing, resets speed from motivation,
	 * removes the sparkles and re-enables the buttons.
	 */
	public void endOmikuji(final int omikuji) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebugLogger.i(TAG, "おみくじ終了");
				mOmikujiEffect = 0;
				mBGMOmikuji.stop();
				if (mBGMPlayer != null) {
					mBGMPlayer.stop();
				}
				mBGMPlayer = new BGMPlayer(getApplicationContext(), BGM);
				if (mIsScreenShow) {
					mBGMPlayer.start();
				}
				if (omikuji == Consts.OMIKUJI_BLESSING) {
					showArivia(ConstsArivia.NO_EVENT_KITI);
					mAntMainFragment.afterFever();
					View imageMark = findViewById(R.id.main_image_fever_mark);
					imageMark.setAnimation(null);
				} else if (omikuji == Consts.OMIKUJI_CURSE || omikuji == Consts.OMIKUJI_GREAT_CURSE) {
					clearAriAriBack();
				}
				
				// Speed after the fever follows motivation: above 200 uses getFuncMotivation3,
				// above 100 uses getFuncMotivation2, and otherwise 1. Example: motivation 150
				// takes the second value.
				float beforeLevel = mUserData.getSpeedLevl();
				int speedLv = 1;
				if (mUserData.getMotivation() > 200) {
					speedLv = mUserData.getFuncMotivation3();
				} else if (mUserData.getMotivation() > 100) {
					speedLv = mUserData.getFuncMotivation2();
				}
				mUserData.setSpeedLevl(speedLv);
				
				mAntMainFragment.setSpeedLevel(mUserData, beforeLevel);
				findViewById(R.id.main_image_fever_mark).setVisibility(View.GONE);
				
				RelativeLayout feverKiraLeft = (RelativeLayout)findViewById(R.id.main_layout_fever_left);
				feverKiraLeft.removeAllViewsInLayout();
				feverKiraLeft.setVisibility(View.GONE);
				
				RelativeLayout feverKiraRight = (RelativeLayout)findViewById(R.id.main_layout_fever_right);
				feverKiraRight.removeAllViews();
				feverKiraRight.setVisibility(View.GONE);
				
				
				endStartAnimation(R.id.main_image_fever_start1);
				endStartAnimation(R.id.main_image_fever_start2);
				endStartAnimation(R.id.main_image_fever_start3);
				endStartAnimation(R.id.main_image_fever_start4);
				
				mAntMainFragment.setUserData(mUserData);
				mParamFragment.setEnabledButton(true);
				mAppHeaderFragment.setEnabledBillingButton(true);
			}
			
			private void endStartAnimation(int imageId) {
				View startView = findViewById(imageId);
				startView.setAnimation(null);
				startView.setVisibility(View.GONE);
			}

		});
	}
	
	/*********************************************************************
	 * おみくじ判定
	 *********************************************************************/
	
	public int getOmikujiFlag() {
		// 0 means no fever. Any other value is the running result constant.
		return mOmikujiEffect;
	}

	/*********************************************************************
	 * 画面の更新方法
	 *********************************************************************/
    /**
     * ユーザーの所持カロリーを更新
     */
	public void addCalory(final long calory, final int sweetSize, final boolean isTrivia) {
	    // Trivia pickups play no sound here because getTrivia plays its own. The index counts back
	    // from the end of the five sounds: sweetSize 1 gives index 4, 2 gives 3 and 3 gives 2, so
	    // sweetSize must lie from 1 to 5.
	    if (!isTrivia) {
		    mSoundEffect.playOnce(SE_ARRAY[SE_ARRAY.length - sweetSize]);
	    }
	    
	    addCalory(calory);
	}
	
	/**
	 * Multiplies the gain by the current multiplier and credits the sugar count. It unlocks at
	 * most one calorie trophy per call, by the highest threshold reached (50,000, 530,000 or
	 * 1,000,000), then updates the combo display on the UI thread.
	 */
	public void addCalory(final long addCalory) {
		final long addCaloryFunc = addCalory * mUserData.getFuncGetCal();
		mUserData.addSugarCountCurrent(addCaloryFunc);
		if (mUserData.getSugarCountCurrent() >= 1000000) {
			unlockTrophy(getString(R.string.trophy_calory_lv3));
		} else if (mUserData.getSugarCountCurrent() >= 530000) {
			unlockTrophy(getString(R.string.trophy_calory_lv2));
		} else if (mUserData.getSugarCountCurrent() >= 50000) {
			unlockTrophy(getString(R.string.trophy_calory_lv1));
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mComboLayout.setVisibility(View.VISIBLE);
				// The count is pre-incremented for display. If no combo is running, the branch
				// below resets it to 1, which equals the value shown after endComboAnimation
				// zeroed it.
				mComboText.setText(String.valueOf(++mCombo));
				mPlusCal.setText("+" + addCalory);
				if (mUserData.getFuncGetCal() == 1) {
					mMultiple.setText("");
				} else {
					mMultiple.setText("×" + mUserData.getFuncGetCal());
				}
				
				// A running combo adds the multiplied gain to the total tag and refills the 5 s
				// bar. Otherwise a new ComboAnimation starts with this gain as the total. Example:
				// gains of 10 and 20 with multiplier 2 inside one window leave 60 in the tag.
				if (mComboAnime != null && mComboAnime.isRun()) {
	    			long nowSugar = (Long)mPlusTotalCal.getTag();
	    			long totalSugar = nowSugar + addCaloryFunc;
	    			mPlusTotalCal.setTag(totalSugar);
	    			mComboAnime.recovery();
	    			
	    			// The COMBO10 and COMBO50 arivia events fire only on those exact counts, and
	    			// only from colony level 2.
	    			if (mCombo == 10 && mUserData.getColonyLevel() >= 2) {
	    				showArivia(ConstsArivia.NO_EVENT_COMBO10);
	    			} else if (mCombo == 50 && mUserData.getColonyLevel() >= 2) {
	    				showArivia(ConstsArivia.NO_EVENT_COMBO50);
	    			}
	    		} else {
	    			mCombo = 1;
	    			mPlusTotalCal.setTag(addCaloryFunc);
	    			mComboAnime = new ComboAnimation(findViewById(R.id.main_layout_combo_bar), findViewById(R.id.main_image_combo_bar));
	    			mHandler.post(mComboAnime.getRunnable());
	    		}
				mParamFragment.addSugar(addCaloryFunc);
			}
			
		});
	}
	
	/**
	 * Called from the combo tick when the bar runs out. It hides the running display, shows the
	 * total during the countup_total animation, reports the total and count, and zeroes mCombo so
	 * the next pickup starts fresh.
	 */
	private void endComboAnimation() {
		mComboLayout.setVisibility(View.GONE);
		mComboLayout.setAnimation(null);
		
		mComboTotalLayout.setVisibility(View.VISIBLE);
		Animation anime = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.countup_total);
		anime.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mComboTotalLayout.setVisibility(View.GONE);
			}
		});
		mComboTotalLayout.startAnimation(anime);
		
		long totalCal = (Long) mPlusTotalCal.getTag();
		mPlusTotalCal.setText(getString(R.string.common_word_set_cal_count, UtilityTool.formatCommaString(totalCal)));
		
		endCombo(totalCal, mCombo);
		
		mCombo = 0;
	}

	/**
	 * Combos of 5 or more go to the combo leaderboard. The total is added to the CALORY record.
	 * Once that reaches 1000, the WORK record is incremented, unlocking trophies at 2, 5 and 10.
	 * mCheckTrophyWork allows one increment per activity instance, and the check stops once the
	 * level 3 trophy is unlocked.
	 */
	public void endCombo(final long totalCal, final int combo) {
		if (combo >= 5) {
			submitHighScore(getString(R.string.ranking_combo), "MAX_COMBO", combo);
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mDb.addRecord("CALORY", totalCal);
				TrophyData workArivia3Trop = mTrophyList.get(getString(R.string.trophy_work_arivia_lv3));
			if (workArivia3Trop != null &&
					workArivia3Trop.getState() != Achievement.STATE_UNLOCKED
					&& !mCheckTrophyWork) {
				RecordData calory = mDb.getRecord("CALORY");
				DebugLogger.i(TAG, "加算後のカロリ=" + calory.getRecord());
				if (calory.getRecord() >= 1000) {
					long workday = mDb.incrementRecord("WORK");
					DebugLogger.i(TAG, "1000カロリ運んだ連続日数=" + workday);
					if (workday == 2) {
						unlockTrophy(getString(R.string.trophy_work_arivia_lv1));
					} else if (workday == 5) {
						unlockTrophy(getString(R.string.trophy_work_arivia_lv2));
					} else if (workday == 10) {
						unlockTrophy(getString(R.string.trophy_work_arivia_lv3));
					}
					mCheckTrophyWork = true;
				}
			}
			}
		}).start();
	}
	
	/**
	 * Drops the pending decay tick and schedules a new one, so the delay is recomputed from the
	 * current motivation.
	 */
	public void resetMotivationDown() {
    	mHandler.removeCallbacks(fullnessRunnable);
    	postMotivationDownRunnable();
	}
	
	/**
	 * Adds 10 and caps the result at 300, 200 or 100, depending on which motivation function is
	 * unlocked. Values just past 100 or 200 are then snapped back to that boundary. Example: 95
	 * with a 200 cap gives 105, snapped to 100. The next call gives 110, which stays.
	 */
	public void addMotivation() {
		boolean noMotivation = false;
		// At 0 the blinking empty-meter image is stopped, and the ant fragment is refreshed after
		// the update. setMotivation starts that blink when motivation reaches 0.
		if (mUserData.getMotivation() == 0) {
			noMotivation = true;
			View imageKineko = findViewById(R.id.param_image_motivation_meter_lv0);
			imageKineko.setAnimation(null);
		}
		int addVal = 10;
		int motivation = mUserData.getMotivation() + addVal;
		int maxMotivation = 0;
		if (mUserData.getFuncMotivation3() > 0) {
			maxMotivation = 300;
		} else if (mUserData.getFuncMotivation2() > 0) {
			maxMotivation = 200;
		} else {
			maxMotivation = 100;
		}
		if (motivation > maxMotivation) {
			motivation = maxMotivation;
		}
		
		if (motivation > 100 && motivation < 110) {
			motivation = 100;
		} else if (motivation > 200 && motivation < 210) {
			motivation = 200;
		} else if (motivation > 300) {
			motivation = 300;
		}

		mUserData.setMotivation(motivation);
		
		if (noMotivation) {
			mAntMainFragment.setUserData(mUserData);
		}
		mParamFragment.drawMotivation(mUserData, motivation);
		
		// Above 100 the decay runs every 200 ms, so the timer is rescheduled at once instead of
		// waiting out a longer delay posted at a lower level.
		if (motivation > 100) {
			resetMotivationDown();
		}
		
		mSoundEffect.playOnce(SE_ARRAY[0]);
	}
	
	/**
	 * Decay tick. While the game is not stopped and motivation is positive, it drops by 10 above
	 * 200, by 5 above 100 and by 1 otherwise. It reschedules itself even when stopped. Example at
	 * the 200 ms interval: 300 falls to 200 in 10 ticks (2 s) and 200 to 100 in 20 ticks (4 s).
	 */
	Runnable fullnessRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mAntMainFragment.getStopFlag()) {
				if (mUserData.getMotivation() > 0) {
					int nextMotivation = 0;
					if (mUserData.getMotivation() > 200) {
						nextMotivation = mUserData.getMotivation() - 10;
					} else if (mUserData.getMotivation() > 100) {
						nextMotivation = mUserData.getMotivation() - 5;
					} else {
						nextMotivation = mUserData.getMotivation() - 1;
					}
					setMotivation(nextMotivation);
				}
			}
			postMotivationDownRunnable();
		}
	};

	/**
	 * Delay for the next tick. Above 100 it is 60,000 / 300 = 200 ms. Otherwise it is one minute
	 * times the high or normal Consts factor, divided by the speed level. The delay is fixed when
	 * posted, so a speed change takes effect only from the next post.
	 */
	private void postMotivationDownRunnable() {
		long time = 0;
		if (mUserData.getMotivation() > 100) {
			time = 60 * 1000 / 300;
		} else if (mUserData.getStatusMotivation() == Consts.STATUS_HIGH) {
			time = (long) (60 * 1000 * Consts.MOTIVATION_DOWN_HIGH / mUserData.getSpeedLevl());
		} else {
			time = (long) (60 * 1000 * Consts.MOTIVATION_DOWN_NORMAL / mUserData.getSpeedLevl());
		}
		mHandler.postDelayed(fullnessRunnable, time);
	}

	/**
	 * drawMotivation is called while mUserData still holds the old value. At 0 or below, the ant
	 * fragment is refreshed and the empty meter starts blinking.
	 */
	private void setMotivation(int motivation) {
		mParamFragment.drawMotivation(mUserData, motivation);

		mUserData.setMotivation(motivation);
		if (motivation <= 0) {
			mAntMainFragment.setUserData(mUserData);
			UtilityTool.setAnimationBlinking(findViewById(R.id.param_image_motivation_meter_lv0));
		}
	}
	
	/**
	 * Colony level at the last pause, compared in onResume.
	 */
	private int mNowColonyLv = 0;
	
	/**
	 * Forwards the current user data, with the given value as the fragment's second argument.
	 * mUserData's own speed level is not changed here.
	 */
	public void setSpeedLevel(float speedLevel) {
		mAntMainFragment.setSpeedLevel(mUserData, speedLevel);
	}
	
	
    /**
     * Stops the game, the omikuji music and the item check, and saves the colony level. It records
     * the pause time only when motivation is non-zero, so the focus and resume handlers can
     * account for the time away. It then saves user data, and a worker thread saves sugar, stops
     * the decay timer and sets the all-sweets alarm.
     */
    @Override
    protected void onPause() {
      DebugLogger.i(TAG, "onPause start");
      if (mOmikujiEffect != 0) {
      	mBGMOmikuji.stop();
      }
      stopGame();
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      mHandler.removeCallbacks(itemCheckRunnable);
      mPauseFlag = true;
  	  mAdView.pause();
  	  long start = System.currentTimeMillis();
  	  super.onPause();
  	  mNowColonyLv = mUserData.getColonyLevel();
      
  	  if (mUserData.getMotivation() != 0) {
  		  mUserData.setTemporaryTime(new Date());
  	  } else {
  		  mUserData.setTemporaryTime(null);
  	  }
  	  if (mUserData != null) {
  		  mUserData.setLastTime(new Date());
  		  mDb.updateUserData(mUserData);
  	  }
  	  
  	  new Thread(new Runnable() {
		
			@Override
			public void run() {
				mAntMainFragment.saveSugar();
				mHandler.removeCallbacks(fullnessRunnable);
				setSweetAllCreateAlarm();
			}
	  }).start();
  	  
  	  long end = System.currentTimeMillis();
  	  DebugLogger.i(TAG, "onPause　処理時間:" + (end - start) + "ms");
    }
    
    /**
     * Builds the same PendingIntent as setSweetAllCreateAlarm, with the same intent and request
     * code 0, which lets AlarmManager.cancel find and drop the pending alarm.
     */
    private void resetSweetAllCreateAlarm() {
    	 Intent intent = new Intent(getApplicationContext(), AllSweetCreatedNotificationActivity.class);
         PendingIntent sender = PendingIntent.getBroadcast(
	       this,
	       0,
	       intent,
	       PendingIntent.FLAG_CANCEL_CURRENT );
         AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
         am.cancel(sender);
    }
    
    /**
	 * スィーツ全部生成の通知をアラームで鳴らす、現在時刻＋全てないとき
	 */
	private void setSweetAllCreateAlarm() {
		Intent intent = new Intent(getApplicationContext(), AllSweetCreatedNotificationActivity.class);
         PendingIntent sender = PendingIntent.getBroadcast(
	              this,
	              0,
	              intent,
	              PendingIntent.FLAG_CANCEL_CURRENT );
         
         // Minutes the ant fragment reports as still needed before all sweets exist.
         int allSweetCreateMinutes = mAntMainFragment.getNeedAllSweetCreateMinutes();
         
         // The cast truncates 6 + random * 7 to a value from 6 to 12 before multiplying, so 360 to
         // 720 minutes are added. Example: random 0.5 gives 9.5, cut to 9, so 540 minutes.
         int cycleTime = (int)(6 + (Math.random() * 7)) * 60;
         allSweetCreateMinutes += cycleTime;
         
         DebugLogger.i(TAG, "allSweetCreateMinutes=" + allSweetCreateMinutes);
         
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(System.currentTimeMillis());
         calendar.add(Calendar.MINUTE, allSweetCreateMinutes);
         
         AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
         // RTC_WAKEUP fires at the wall-clock time even while the device sleeps.
         am.set(AlarmManager.RTC_WAKEUP,
        		 calendar.getTimeInMillis(), sender );
	}
    
	/**
	 * Releases the BGM, finalises each created SNS manager, clears the view tree and destroys the
	 * banner before the base class.
	 */
	@Override
	protected void onDestroy()
	{
		DebugLogger.i(TAG, "onDestroy start");
		mDb.updateLastTime();
		
		if (mBGMPlayer != null) {
			  mBGMPlayer.release();
			  mBGMPlayer = null;
        }
		
		//SNSのリソースを解放
	    List<SnsManager> snsManagerList = mSnsManagerFactory.getCreatedManagerList();
	    for (SnsManager snsManager : snsManagerList) {
	        snsManager.onFinalize();
	    }
	    
	    UtilityTool.cleanView (findViewById(R.id.main_layout_frame));
	    mAdView.destroy();
		super.onDestroy();
	}
	
    /**
     * Saves what onRestoreInstanceState reads back. The omikuji effect, the combo and the tutorial
     * flags are not included.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLogger.i(TAG, "MainActivity onSaveInstanceState start.");

    	outState.putSerializable("SET_USER_DATA", mUserData);
    	outState.putSerializable("SET_TROPHY_LIST", mTrophyList);
    	outState.putSerializable("SET_SNS_KIND", mSnsKind);
    	outState.putInt("SET_FUNC_GET_CAL", mFuncGetCal);
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	DebugLogger.i(TAG, "MainActivity onRestoreInstanceState start.");
    	mUserData = (UserData)savedInstanceState.getSerializable("SET_USER_DATA");
    	mTrophyList = (TrophyList)savedInstanceState.getSerializable("SET_TROPHY_LIST");
    	
    	// onRestoreInstanceState runs after onCreate, so this overrides the minutes read from the
    	// intent and keeps them from being applied again by the next onResume.
    	mPastMinutes = 0;
    	
    	mSnsKind = (SnsKind)savedInstanceState.getSerializable("SET_SNS_KIND");
    	mFuncGetCal = savedInstanceState.getInt("SET_FUNC_GET_CAL");
	}


	public ArrayList<TriviaData> getSecretTriviaNo() {
		return mDb.getSecretTriviaList(mUserData);
	}
	
	/**
	 * mPauseFlag is set in onPause and cleared in onResume. A worker in getTrivia fills
	 * mTriviaCompleteFlag, and it is read after an arivia cut-in returns. mShowAriviaId holds an
	 * arivia to show once the trivia dialog closes, or 0 for none.
	 */
	private boolean mPauseFlag = false;
	private boolean mTriviaCompleteFlag = false;
	private int mShowAriviaId = 0;
	/**
	 * Dims the main frame with a translucent black view and stacks three full-size animated images
	 * on it. The views are kept in fields so clearAriAriBack can remove them. Curse results call
	 * this, and endOmikuji or escapeArivia removes the overlay.
	 */
	public void ariviaAppearance() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout parentView = (RelativeLayout)findViewById(R.id.main_layout_frame);
				mViewRariviaBack = new View(getApplicationContext());
				mViewRariviaBack.setBackgroundColor(Color.argb(150, 0, 0, 0));
				parentView.addView(mViewRariviaBack);
				
				mImageRarivia1 = getAriariImageView(parentView, R.drawable.ari_letter_effect1, R.anim.background_ariari1);
            	mImageRarivia2 = getAriariImageView(parentView, R.drawable.ari_letter_effect2, R.anim.background_ariari2);
            	mImageRarivia3 = getAriariImageView(parentView, R.drawable.ari_letter_effect3, R.anim.background_ariari3);
			}
		});
		
	}

	/**
	 * Creates a full-size image with its animation, adds it to the given parent and returns it for
	 * later removal.
	 */
	private ImageView getAriariImageView(RelativeLayout parentView, int imageId, int animeId) {
		ImageView imageAriari = new ImageView(getApplicationContext());
		UtilityTool.setImageBitmap(getResources(), imageAriari, imageId);
		imageAriari.setAnimation(AnimationUtils
				.loadAnimation(getApplicationContext(), animeId));
		imageAriari.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		parentView.addView(imageAriari);
		return imageAriari;
	}

	private ImageView mImageRarivia1;
	private ImageView mImageRarivia2;
	private ImageView mImageRarivia3;
	private View mViewRariviaBack;
	
	public void escapeArivia() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clearAriAriBack();
			}
		});
	}
	
	/**
	 * Must run on the UI thread. It stops the three animations and removes all four overlay views
	 * from the frame.
	 */
	private void clearAriAriBack() {
		UtilityTool.setOffAnimation(mImageRarivia1);
		UtilityTool.setOffAnimation(mImageRarivia2);
		UtilityTool.setOffAnimation(mImageRarivia3);
		
		RelativeLayout parentView = (RelativeLayout)findViewById(R.id.main_layout_frame);
		parentView.removeView(mImageRarivia1);
		parentView.removeView(mImageRarivia2);
		parentView.removeView(mImageRarivia3);
		parentView.removeView(mViewRariviaBack);
	}
		
	/*********************************************************************
	 * トリビア表示
	 *********************************************************************/
	public void getTrivia(final SweetData sweetData, UserData userData) {
		
		// Stops the game until the trivia dialog closes. onCommonDialogDismiss then shows a queued
		// arivia or releases the game.
		stopGame();

		mSoundEffect.playOnce(SE_ARRAY[1]);
		
		// Only trivia not linked to an arivia count toward the normal total. When the new total
		// equals an entry of Consts.SHOW_ARIVIA_ARRAY, an arivia is queued: 1 gives the tutorial
		// one, 3 the colony dig one, and others a secret one from the database. Its data is
		// fetched into mTriviaGetAriviaData as a fallback for showArivia.
		if (!sweetData.mLinkArivia) {
			DebugLogger.i(TAG, "取得済みのノーマルアリの数:" + mUserData.getGetNormalTriviaCount());
			mUserData.addGetNormalTriviaCount();
			
			for (int getTriviaCount : Consts.SHOW_ARIVIA_ARRAY) {
				if (mUserData.getGetNormalTriviaCount() == getTriviaCount) {
					DebugLogger.i(TAG, "トリビアが一定数集まった:" + mUserData.getGetNormalTriviaCount());
					if (getTriviaCount == 1) {
						mShowAriviaId = ConstsArivia.NO_TUTORIAL_SIMA;
					} else if (getTriviaCount == 3) {
					    mShowAriviaId = ConstsArivia.NO_COLONY_LV1_DIG;
					} else {
					    mShowAriviaId = mDb.getSecretNormalAriviaId();
					}
					
					DebugLogger.i(TAG, "mShowAriviaId:" + mShowAriviaId);
					
					new Thread(new Runnable() {
						public void run() {
							mTriviaGetAriviaData = mDb.getSecretArivia(mShowAriviaId);
							mDb.updateStatus(Consts.BOOK_MODE.ARIVIA, mShowAriviaId, Consts.BOOK_STATUS_NEW);
						};
					}).start();
					break;
				}
			}
		}
		
		mDb.updateStatus(Consts.BOOK_MODE.TRIVIA, sweetData.mTriviaNo, Consts.BOOK_STATUS_NEW);
		// Completion is checked after this trivia is marked NEW. The result waits in
		// mTriviaCompleteFlag for onActivityResult.
		new Thread(new Runnable() {
			@Override
			public void run() {
			    mTriviaCompleteFlag = mDb.checkTriviaComplete();
			}
		}).start();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebugLogger.i(TAG, "mPauseFlag:" + mPauseFlag);
				    showCommonDialog(getString(R.string.main_get_trivia, sweetData.mTriviaTitle), getString(R.string.common_word_ok), true);
			}
		});

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mParamFragment.setNewImage(true);	
			}
		});
	}
	
	private AriviaData mTriviaGetAriviaData;
	/**
	 * Looks up the arivia off the UI thread. If the database has none for the id, the one fetched
	 * by getTrivia is used once. When one is found, the game stops, the arivia is added to user
	 * data and CutinAriviaActivity starts for a result. When nothing is found, the game is
	 * released instead.
	 */
	public void showArivia(final int showAriviaId) {
		
		new Thread(new Runnable() {
			public void run() {
				AriviaData secretAriviaData = mDb.getSecretArivia(showAriviaId);
				if (secretAriviaData == null && mTriviaGetAriviaData != null) {
					secretAriviaData = mTriviaGetAriviaData;
					mTriviaGetAriviaData = null;
				}
				
				DebugLogger.i(TAG, "未取得のアリビアID：" + showAriviaId + ", ariviaData:" + secretAriviaData);
				
				final AriviaData ariviaData = secretAriviaData;
				if (ariviaData != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							stopGame();
							mUserData.addGetArivia(new AriviaData(ariviaData.getId(), ariviaData.getPattern()));
							mAntMainFragment.setUserData(mUserData);
							Intent intent = new Intent(getApplicationContext(), CutinAriviaActivity.class);
							
				            intent.putExtra("SET_ARIVIA_DATA", ariviaData);
				            startActivityForResult(intent, Consts.REQUEST_CODE_ARIVIA_CUTIN);
				            overridePendingTransition(R.anim.activity_ariviacutin_open_enter, R.anim.activity_ariviacutin_open_exit);
				            mDb.updateStatus(Consts.BOOK_MODE.ARIVIA, ariviaData.getId(), Consts.BOOK_STATUS_NEW);
				            mParamFragment.setNewImage(true);	
						}
					});
				} else {
					releaseGame();
				}
			};
		}).start();
	}
	
	/**
	 * Back first closes the parameter menu. Only when no menu was open does the finish screen
	 * appear, with the game paused while it shows.
	 */
	@Override
	public void onBackPressed() {
		if (!mParamFragment.closeMenu()) {
			Exchanger.showFinishScreen(this, new ExchangerListener() {
				@Override
				public void onStartWaiting(Activity activity) {
				}

				@Override
				public boolean onShowNotPossible(Activity activity, int cause) {
					return false;
				}

				@Override
				public void onShow(Activity activity) {
					stopGame();
				}

				@Override
				public void onDismiss(Activity activity, int cause) {
					releaseGame();
				}
			}, false);
		}
	}
	
	/**
	 * Results go first to the SNS manager for mSnsKind, if there is one. After an arivia cut-in,
	 * the returned id triggers the matching tutorial, or for OBAKE the pending drovia calories. A
	 * pending trivia-complete flag then opens the completion dialog and unlocks its trophy. The
	 * cut-in must return data holding SET_ARIVIA_ID.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SnsManager snsManager = getSnsManager(mSnsKind);
	    if (snsManager != null) {
	        snsManager.onActivityResult(requestCode, resultCode, data);
        }
	    
		if (requestCode == Consts.REQUEST_CODE_ARIVIA_CUTIN) {
			releaseGame();
			int ariviaID = data.getExtras().getInt("SET_ARIVIA_ID");
			if (ariviaID == ConstsArivia.NO_TUTORIAL_SIMA) {
				showTutorialDialog(Consts.TUTORIAL_NO_ARIVIA);
			} else if (ariviaID == ConstsArivia.NO_COLONY_LV1_DIG) {
				showTutorialDialog(Consts.TUTORIAL_NO_COLONY);
			} else if (ariviaID == ConstsArivia.NO_EVENT_OBAKE) {
			    droviaCal();
			}
			if (mTriviaCompleteFlag) {
			    mTracker.sendEvent("Trivia","Complete", "", 0l);
			    
				stopGame();
				mTriviaCompFlag = true;
				showCommonDialog(getString(R.string.main_trivia_comp_title), getString(R.string.main_trivia_comp_message), getString(R.string.yes), getString(R.string.no), false);
				unlockTrophy(getString(R.string.trophy_master_trivia));
			}
			// Reset whether or not the dialog was shown, so completion is reported only once.
			mTriviaCompleteFlag = false;
		}
	}

    /*******************************************************************************
     * Sns共有
     *******************************************************************************/
    private SnsKind mSnsKind = null;
    /**
     * SNS共有で使用するマネージャ
     */
    private SnsManagerFactory mSnsManagerFactory;
    /**
     * The only manager getSnsManager returns, for SnsKind.TWITTER.
     */
    private SnsManager mTwitterManager;
	
	/**
	 * Stops the game and opens the share dialog with a bonus note. A pending post date shows the
	 * limit text, an omikuji bought today shows the kuji bonus, and otherwise the calorie bonus is
	 * shown. SnsPostObserver uses the same rule to pick the reward. The login state and the share
	 * text go to the dialog.
	 */
	public void snsPost(final SnsKind kind) {
		mSnsKind = kind;
		stopGame();
		
		StringBuffer snsDialogMessage = new StringBuffer();
		snsDialogMessage.append(getString(R.string.main_sns_post_trivia));
		
		if (!TextUtils.isEmpty(mUserData.getSnsPostDate())) {
			snsDialogMessage.append(getString(R.string.main_sns_post_omake_limit));
	    } else {
	    	DebugLogger.i(TAG, "おみくじ購入日:" + mUserData.getDayOmikuji());
	    	if (mUserData.getDayOmikuji().compareTo(UtilityTool.getTodayString()) == 0) {
	    		snsDialogMessage.append(getString(R.string.main_sns_post_omake_kuji));
	    	} else {
	    		snsDialogMessage.append(getString(R.string.main_sns_post_omake_cal));
	    	}
	    }
		
		boolean login = false;
		SnsManager snsManager = getSnsManager(mSnsKind);
		if (snsManager != null) {
			login = snsManager.isAuthorized();
		}
		
		if (mSnsPostTrivia == null) {
			mSnsPostTrivia = getSnsPostTrivia();
		}
		showCommonDialog(null, snsDialogMessage.toString(), getString(R.string.yes), getString(R.string.no), true, login, mSnsPostTrivia.toString());
	}
	
	/**
	 * floor(random * length) gives an index from 0 to length - 1, and the prefix string is put in
	 * front.
	 */
	private String getSnsPostTrivia() {
		String[] snsTriviaArray = getResources().getStringArray(R.array.array_sns_trivia);
		int num = (int)Math.floor(Math.random() * snsTriviaArray.length);
		return getString(R.string.main_sns_post_prefix) + snsTriviaArray[num];
	}
	
	public void logout() {
		SnsManager snsManager = getSnsManager(mSnsKind);
		if (snsManager != null) {
			snsManager.logout();
		}
	}
	
    /**
     * The observer is created before posting, so a completion callback finds its latch. A kind
     * with no manager posts nothing.
     */
    private void snsPost(final String postMessage) {
    	SnsManager snsManager = getSnsManager(mSnsKind);
    	if (snsManager != null) {
    		mSnsPostObserver = new SnsPostObserver();
    	    snsManager.post(postMessage);
        }
    }
    
    /**
     * 指定したSNSのマネージャを返す。
     * @return SNSマネージャ
     */
    private SnsManager getSnsManager(SnsKind snsKind) {
        // Returns null for a null kind and for any kind other than TWITTER.
        SnsManager managerSns = null;
        if (snsKind != null) {
            if (snsKind == SnsKind.TWITTER) {
                managerSns = mTwitterManager;
            }
        }
        return managerSns;
    }
    
    /**
     * Called back with the finished kind. It releases the observer thread, which then applies the
     * reward.
     */
    public void completeSNSPost(SnsKind completedSns) {
    	mSnsPostObserver.onCompleteSnsPost(completedSns);
    }
    
    public void errorSNSPost() {
    	mSnsPostObserver.onFailureSnsPost();
    }
    
    /**
     * スレッドで投稿結果を待つ
     *
     */
    private class SnsPostObserver {
    	 /**
    	  * Set before the countdown, so the waiting thread sees it after await returns. It stays
    	  * null on failure.
    	  */
    	 private SnsKind mmCompletedSnsKind = null;
    	 /**
    	  * A count of 1 means one post per observer, and the first complete or failure call
    	  * releases the thread.
    	  */
    	 private final CountDownLatch mmPostCount = new CountDownLatch(1);
         
    	 /**
    	  * Starts a thread that blocks until the post finishes. On success it logs the SNS event
    	  * and clears the cached share text. Then, on the UI thread, if no post date is pending,
    	  * it clears today's omikuji day or else sets the multiplier to 3, and stamps the post
    	  * date. Either outcome dismisses the connection dialog.
    	  */
    	 public SnsPostObserver() {
    		 new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						mmPostCount.await();
						if (mmCompletedSnsKind != null) {
				    		if (mmCompletedSnsKind == SnsKind.TWITTER) {
				    			mTracker.sendEvent("SNS", "Post", "Twitter", 0l);
				    		} else if (mmCompletedSnsKind == SnsKind.FACEBOOK) {
				    			mTracker.sendEvent("SNS", "Post", "Facebook", 0l);
				    		}
				    		mSnsPostTrivia = null;
				    		runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
						    		//カロリーをおまけする
						    		if (TextUtils.isEmpty(mUserData.getSnsPostDate())) {
						    			if (mUserData.getDayOmikuji().compareTo(UtilityTool.getTodayString()) == 0) {
						    				mUserData.setDayOmikuji(null);
						    				DebugLogger.i(TAG, "おみくじ購入日にnullをセット");
						    			} else {
						    			mUserData.setFuncGetCal(3);
						    			DebugLogger.i(TAG, "カロリ数3倍をセット");
						    			}
						    			mUserData.setSnsPostDate(UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", new Date()));
						    		}
							    	commonDaialogFragmentDismiss();
							    	mParamFragment.setTreasureIcon(mUserData);
								}
							});
						};
						connectionDaialogFragmentDismiss();
					} catch (InterruptedException e) {
					}
				}
			}).start();
    	 }
    	 
    	 public void onCompleteSnsPost(SnsKind snsKind) {
    		 mmCompletedSnsKind = snsKind;
    		 mmPostCount.countDown();
    	 }
    	 public void onFailureSnsPost() {
    		 mmPostCount.countDown();
    	 }
    }
    
	/**
	 * Shows the SNS button once login has finished.
	 */
	public void loginAfterSnsButton() {
		setSnsButton(View.VISIBLE);
	}
	
	
    @Override
    public void onTutorialDialogShow() {
    	DebugLogger.i(TAG, "onTutorialDialogShow start.");
    	stopGame();
    }

    /**
     * The ant tutorial starts only after the game tutorial opened from onCreate is closed.
     */
    @Override
    public void onTutorialDialogDismiss() {
    	DebugLogger.i(TAG, "onTutorialDialogDismiss start.");
    	releaseGame();
    	if (mTutorialGameFlag) {
    		mAntMainFragment.startTutorial();
    		mTutorialGameFlag = false;
    	}
    }

	/**
	 * A queued arivia is shown instead of releasing the game, and showArivia releases the game
	 * itself when nothing is found. Clearing mSnsKind and mTriviaCompFlag returns the left button
	 * to a plain dismiss.
	 */
	@Override
	public void onCommonDialogDismiss() {
		if (mShowAriviaId > 0) {
			showArivia(mShowAriviaId);
			mShowAriviaId = 0;
		} else {
			releaseGame();
		}
		mSnsKind = null;
		mTriviaCompFlag = false;
	}
	
	/**
	 * The left button acts by state. With an SNS kind set, an unauthorised manager starts login
	 * and nothing is posted. Otherwise the edited text, or a new random one if empty, gets the
	 * suffix plus the tag for Twitter and is posted. With the trivia-complete dialog up, it opens
	 * the store page for this package. Otherwise it just dismisses.
	 */
	@Override
	public void onCommonDialogLeftButtonClicked(String editTexe) {
		if (mSnsKind != null) {
			boolean allLoginFlag = true;
	        SnsManager snsManager = getSnsManager(mSnsKind);
            if (snsManager != null) {
                if (!snsManager.isAuthorized()) {
                	allLoginFlag = false;
                	snsManager.login();
                }
            }
            if (allLoginFlag) {
            	String s;
            	if (TextUtils.isEmpty(editTexe)) {
            		s = getSnsPostTrivia();
            	} else {
            		s = editTexe;
            	}
            	StringBuffer postMessage = new StringBuffer(s);
    			postMessage.append(getString(R.string.main_sns_post_suffix));
    			if (mSnsKind == SnsKind.TWITTER) {
    				postMessage.append(getString(R.string.main_sns_post_tag));
    			}
    			
        		snsPost(postMessage.toString());
            }
		} else if (mTriviaCompFlag) {
			Uri uri = Uri.parse("market://details?id=" + getApplication().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else {
			commonDaialogFragmentDismiss();
		}
	}

	/**
	 * Set after the first WORK increment, so one activity instance counts at most one working day.
	 */
	private boolean mCheckTrophyWork = false;
	
	@Override
	public void onCommonDialogRightButtonClicked() {
		commonDaialogFragmentDismiss();
	}
	
	/**
	 * Submits the launch-day count. It then reports the CALORY record as a daily high score and
	 * resets it to 0 when the record was last modified on a day other than today, compared as
	 * yyyyMMdd. A missing record is created at 0.
	 */
	@Override
	public void onSignInSucceeded() {
		super.onSignInSucceeded();
		submitHighScore(getString(R.string.ranking_run), "MAX_APPLI_RUN", mRunCount);
		RecordData calRecord = mDb.getRecord("CALORY");
		if (calRecord != null) {
			String modified = UtilityTool.getDate("yyyyMMdd", calRecord.getModified());
			String today = UtilityTool.getTodayString();
			DebugLogger.i(TAG, "カロリ数チェック. modified:" + modified + ", today:" + today);
			if (!today.equals(modified)) {
				submitHighScore(getString(R.string.ranking_calory), "MAX_CALORY", calRecord.getRecord());
				mDb.updateRecord("CALORY", 0);
			}
		} else {
			mDb.insertRecord("CALORY", 0);
		}
	}
	
	public boolean isConnected() {
		// Reports false when there is no API client.
		return getApiClient() == null ? false : getApiClient().isConnected();
	}

	// Google Analytics用のイベントを送信
	public void sendEvent(String category, String action, String label) {
		mTracker.sendEvent(category, action, label, 0L);
	}

	// アリザワが現れた時にトロフィーを進める
	public void incrementArizawaTrophy() {
		incrementTrophy(getString(R.string.trophy_arizawa));
	}

	/**
	 * Reloads mTrophyList, so the trophy checks in endCombo and in the omikuji tap see the fresh
	 * states.
	 */
	@Override
	public void finishLoadTrophyData() {
		DebugLogger.i(TAG, "finishLoadTrophyData start.");
		mTrophyList = getTrophyList();
	}
	
	/**
	 * コンボのアニメーションを行うクラス
	 *
	 */
	class ComboAnimation {
		/**
		 * mFrameView gives the full width. mBarView is narrowed through its right margin.
		 */
		private View mFrameView;
		private View mBarView;
	    /**
	     * Milliseconds elapsed in the window. recovery sets it back to 0.
	     */
	    private float mCount;
	    /**
	     * mStopFrag pauses ticking without ending the combo. mRunFrag turns false only when the
	     * window runs out, which is what addCalory checks.
	     */
	    private boolean mStopFrag;
	    private boolean mRunFrag;

	    /**
	     * Shows the bar and starts in the running state. addCalory posts the first tick.
	     */
	    public ComboAnimation(View frameView, View berView) {
	    	mFrameView = frameView;
	    	mBarView = berView;
	    	mBarView.setVisibility(View.VISIBLE);
	    	mCount = 0;
	    	mStopFrag = false;
	    	mRunFrag = true;
	    }

	    public Runnable getRunnable() {
	    	return mComboAnimationRun;
	    }

	    public boolean isRun() {
	    	return mRunFrag;
	    }

	    /**
	     * Pausing only sets the flag, so a tick already queued still runs once and then does not
	     * repost. Resuming reposts only when the bar was stopped and has not finished, which keeps
	     * a single tick chain.
	     */
	    public void stop(boolean isStop) {
	    	if (mStopFrag && !isStop && isRun()) {
	    		mHandler.post(getRunnable());
	        }
	    	mStopFrag = isStop;
	    }

	    public void recovery() {
	    	mCount = 0;
	    }

	    private Runnable mComboAnimationRun = new Runnable() {
			public void run() {
				// The right margin is width * mCount / 5000, so the bar shrinks from full to
				// empty. It is green while the ratio is below 0.6 (the first 3 s) and red after.
				// Example: at 2500 ms on a 400 px frame the margin is 200 px.
				float ratio = mCount / COMBO_TIME;
				int width = (int) (mFrameView.getWidth() * ratio);
				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBarView
				.getLayoutParams();
				params.setMargins(0, 0, width, 0);
				
				// The new layout params are applied in a separate handler message.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mBarView.setLayoutParams(params);
					}
				});
				
				if (ratio < 0.6f) {
					mBarView.setBackgroundColor(Color.parseColor("#41f200"));
				} else {
					mBarView.setBackgroundColor(Color.parseColor("#ff542c"));
				}
				// At ratio 1 the combo ends. Otherwise the count grows by 100 and the tick reposts
				// unless stopped.
				if (ratio >= 1.0f) {
					endComboAnimation();
					mRunFrag = false;
				} else {
					mCount += COMBO_INTERVAL_TIME;
					if (!mStopFrag) {
						mHandler.postDelayed(this, COMBO_INTERVAL_TIME);
					}
				}
	        };
		};
	}
}
