/*
 * Shows the main screen's parameter panel: the sugar count, a three-segment motivation meter, a
 * colony capacity meter, active-item icons, a slide-in menu and a row of ad icons. onCreateView
 * binds the views and creates the ad layout, the database helper and the AppCCloud instance.
 * onResume defers work until the view has been laid out, so that setVacancy can read the meter
 * panel's width; setVacancy computes the fill on a worker thread and posts the result back through
 * mHandler. The public methods drawMotivation, setCal, addSugar and usedItemDisplay update the
 * panel from outside, and many clicks are forwarded to the activity cast to MainActivity. Several
 * Runnables share mHandler as timers: a ten-second tap window, a repeat loop while the button is
 * held, the full-capacity face loop and a one-minute motivation trophy timer.
 */
package jp.co.alnevo.arivia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import jp.co.alnevo.arivia.BaseFragmentActivity;
import jp.co.alnevo.arivia.BookTopActivity;
import jp.co.alnevo.arivia.GameActivity;
import jp.co.alnevo.arivia.MainActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.ShopMapActivity;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.ItemData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.arivia.sns.SnsKind;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.UtilityTool;

import net.app_c.cloud.sdk.AppCCloud;
import net.nend.android.NendAdIconLayout;

/*
 * コロニー、ダメメータ、気分レベルなどのパラメータを表示するFragment
 */
public class ParamFragment extends BaseFragment implements View.OnClickListener {
	/** 本クラスのログ用タグ */
	private static final String TAG = ParamFragment.class.getSimpleName();
	
	/** 糖分カウント */
	private TextView mCountSugarText;

	/** アイテム使用表示 */
	private View mUsedItemSweet;
	/**
	 * Shown for items whose effect type is EFFECT_MOTIVATION, and bound to the view with id
	 * param_image_use_item_fullness.
	 */
	private View mUsedItemMotivation;
	private View mUsedItemTriva;

	/** 気分メータ */
	private ImageView level1View;
	/**
	 * Each segment covers 100 motivation points: level1 for 1–100, level2 for 101–200 and level3
	 * above 200. drawMotivation keeps the lower segments visible while a higher one is filling.
	 */
	private ImageView level2View;
	private ImageView level3View;

	/** 気分メータ枠(レベルによって枠の色が変わる) */
	private ImageView mMotivationFrame;

	/** 気分メータの中のアリ(レベルによってやる気の強さが変わる) */
	private ImageView mMotivationAnt;

	/** 気分ボタン */
	private ImageView mMotivationButton;

	/** 空き容量メータのアリ(空き容量によって顔が変わる) */
	private ImageView mImageVacancyAnt;

	/** Nendアイコン広告レイアウト */
	private NendAdIconLayout mLayoutAd;

	/** 空き容量メータパネル */
	private View mLayoutVacancy;

	/** 空き容量メータイメージ */
	private ImageView mImageVacancyMeter;

	/** コロニーレベルテキストビュー */
	private TextView mTextColonyLV;

	/** データベースヘルパクラスのインスタンス */
	private AriviaDataBaseHelper mDb;

	/** アプリCクラウドSDKインスタンス */
	private AppCCloud mAppCCloud;

	/** メニューフラグ */
	private boolean mFirstMenuOpenFlag = false;

	/** メニュービュー */
	private View mMenuView;

	/** メニューNEWアイコン */
	private View mMenuNewView;

	/**
	 * Blinks together with mMenuNewView. setNewImage checks only mMenuNewView's animation, so the
	 * two are started and stopped as a pair.
	 */
	private View mBookNewView;

	/** Twitterボタン */
	private Button mTwitterButton;

	/** 宝箱アイコン */
	private ImageView mImageTreasure;

	private TextView mTextBeatCount;
	/**
	 * Counts taps inside the current ten-second window. Zero means no window is running, and
	 * onClick uses that to decide whether to post mRunBeatRanking.
	 */
	private int mBeatCount = 0;

	// 気分ボタン連打検知タイマー
	Runnable mRunBeatRanking = new Runnable() {
		@Override
		public void run() {
			DebugLogger.i(TAG, "連打測定完了. " + mBeatCount + " 連打");
			// Counts under 10 are dropped without submitting or showing anything; for example, 9
			// taps only reset the counter.
			if (mBeatCount >= 10) {
				Activity activity = getActivity();
				if (activity != null && activity instanceof MainActivity) {
					((MainActivity) activity).submitHighScore(
							getString(R.string.ranking_beat), "MAX_BEAT", mBeatCount);
				}

				mTextBeatCount.setText(getString(
						R.string.common_word_beat, mBeatCount));

				// Fades the tap count from opaque to invisible. The text holds for 2 s, fades over
				// the next 2 s, and setFillAfter keeps it hidden afterward.
				AlphaAnimation animation = new AlphaAnimation(1, 0);
				animation.setStartOffset(2000);
				animation.setDuration(2000);
				animation.setFillAfter(true);

				mTextBeatCount.startAnimation(animation);
			}
			// Resets on every run, so the next counted tap in onClick opens a fresh window.
			mBeatCount = 0;
		}
	};

	// 気分ボタン連打検知リピートタイマー
	Runnable runAddMotivation = new Runnable() {
		@Override
		public void run() {
			((MainActivity) getActivity()).addMotivation();
			// Re-posts itself to add motivation on every main-loop pass while the button is held.
			// The loop stops only when ACTION_UP or ACTION_CANCEL removes it.
			mHandler.post(this);
		}
	};

	/** 空き容量が満杯の時の顔アニメ */
	private Animation mSpaceAnime;
	/**
	 * Runs 1.5 s after the full-capacity animation ends. It restores the full face and restarts
	 * the animation, whose end listener posts this again, so the face keeps looping until
	 * setVacancy removes the callback.
	 */
	Runnable runSpaceAnime = new Runnable() {
		@Override
		public void run() {
			mImageVacancyAnt.setImageResource(R.drawable.cal_bar_kao_3);
			mImageVacancyAnt.startAnimation(mSpaceAnime);
		}
	};

	/** ネンドアイコン広告に表示するアイコン数 */
	private static final int NEND_ICON_COUNT = 4;

	/** Nend広告を識別するID */
	private static final int NEND_SPOT_ID = 0;

	/** Nendアプリ毎に表示される、nendの管理画面サイトで発行したAPIKey */
	private static final String NEND_API_KEY = "YOUR_NEND_API_KEY";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_param, container, false);

		mCountSugarText = (TextView) view.findViewById(R.id.param_text_count_sugar);

		// The item icons start hidden, and usedItemDisplay reveals only those with an item in use.
		mUsedItemSweet = setInvisibleView(view.findViewById(R.id.param_image_use_item_sugar));
		mUsedItemMotivation = setInvisibleView(view.findViewById(R.id.param_image_use_item_fullness));
		mUsedItemTriva = setInvisibleView(view.findViewById(R.id.param_image_use_item_trivia));

		level1View = (ImageView) view.findViewById(R.id.param_image_motivation_meter_lv1);
		level2View = (ImageView) view.findViewById(R.id.param_image_motivation_meter_lv2);
		level3View = (ImageView) view.findViewById(R.id.param_image_motivation_meter_lv3);

		mMotivationFrame = (ImageView) view.findViewById(R.id.param_image_motivation_frame);
		mMotivationAnt = (ImageView) view.findViewById(R.id.param_image_motivation_ant);
		mMotivationButton = (ImageView) view.findViewById(R.id.param_button_motivation);
		// Single taps go through onClick. Press-and-hold repetition is added separately in
		// onResume, only when the function boost is on.
		mMotivationButton.setOnClickListener(this);

		mImageVacancyAnt = (ImageView) view.findViewById(R.id.param_image_ant);

		mLayoutVacancy = view.findViewById(R.id.param_layout_vacancy_meter);
		mImageVacancyMeter = (ImageView) view.findViewById(R.id.param_image_vacancy_meter);
		mTextColonyLV = (TextView) view.findViewById(R.id.param_text_colony_lv);

		// Twitterボタン
		mTwitterButton = (Button) view.findViewById(R.id.param_button_twitter);
		mTwitterButton.setOnClickListener(this);

		// 宝箱アイコン
		mImageTreasure = (ImageView) view.findViewById(R.id.param_image_treasure);

		// メニュー
		view.findViewById(R.id.param_button_menu).setOnClickListener(this);
		mMenuView = view.findViewById(R.id.param_layout_menu);
		mMenuNewView = view.findViewById(R.id.param_image_new);

		mBookNewView = view.findViewById(R.id.param_image_book_new);

		// 生物図鑑ボタン
		view.findViewById(R.id.param_button_book).setOnClickListener(this);
		// アリアのおみせボタン
		view.findViewById(R.id.param_button_store).setOnClickListener(this);
		// アリアふっか等ゲームボタン
		view.findViewById(R.id.param_button_game).setOnClickListener(this);
		// 広告ボタン(アプリCクラウド広告リスト)
		view.findViewById(R.id.param_button_ad).setOnClickListener(this);

		// NENDアイコン広告生成
		LinearLayout layoutAd = (LinearLayout) view.findViewById(R.id.param_layout_ad);
		// The icon ad layout is built in code and placed inside param_layout_ad. It loads nothing
		// until the menu is first opened in onClick.
		mLayoutAd =  new NendAdIconLayout(getActivity().getApplicationContext(),
				NEND_SPOT_ID, NEND_API_KEY, NEND_ICON_COUNT);

		// アイコンの配置方向を指定。
        mLayoutAd.setOrientation(LinearLayout.HORIZONTAL);

        // テキストを非表示。
        mLayoutAd.setTitleVisible(false);

        LinearLayout.LayoutParams params =
        		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        				LinearLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_HORIZONTAL;
        mLayoutAd.setLayoutParams(params);

		layoutAd.addView(mLayoutAd);

		// 連打ポイント
		mTextBeatCount = (TextView) view.findViewById(R.id.param_text_beat_count);

		// データベースヘルパクラス初期化
		mDb = AriviaDataBaseHelper.getInstance(getActivity());

		// Started here and finished in onDestroyView, so it lives as long as the fragment's view.
		mAppCCloud = new AppCCloud(getActivity()).start();

		return view;
	};

	@Override
	public void onResume() {
		super.onResume();
		// 画面表示完了時のタイミングで処理を実行
		getView().post(new Runnable() {
			@Override
			public void run() {
				if (getUserData().getFuncBoost()) {
					// ファンクションブースト有効
					// ボタンの連打操作イベントをリスナに登録
					mMotivationButton.setOnTouchListener(new ImageView.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							// Holding the button starts the self-reposting loop, and release or
							// cancel stops it. Returning false leaves the event unconsumed, so the
							// click listener still handles the tap as well.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								mHandler.post(runAddMotivation);
							} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
								mHandler.removeCallbacks(runAddMotivation);
							}

							return false;
						}
					});
				}

				// 容量メータセット
				setVacancy();

				// The flag is read in this callback, and setNewImage applies it through a separate
				// post.
				final boolean newFlag = UtilityTool.checkNewData(getActivity().getApplicationContext());

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setNewImage(newFlag);
					}
				});
			}
		});

		// プレゼント表示有無操作
		setTreasureIcon(mUserData);
	};

	/**
	 * 空き容量メータ表示位置
	 */
	private void setVacancy() {
		long time = System.currentTimeMillis();

		// Captured before the thread starts, so the worker reads one UserData instance.
		final UserData userData = getUserData();

		// 時間掛かる処理のため、サブスレッドで処理
		new Thread(new Runnable() {
			@Override
			public void run() {

				int imageAnt = R.drawable.cal_bar_kao_1;
				int imageVacancy = R.drawable.clever_bar_mate_1;
				final int nowColonyLv = userData.getColonyLevel();

				int width;
				// Below MAX_COLONY_LEVEL the meter shows the fill level. At MAX_COLONY_LEVEL and above the bar is
				// drawn full width with the default images.
				if (nowColonyLv < Consts.MAX_COLONY_LEVEL) {

					AriviaDataBaseHelper db = AriviaDataBaseHelper.getInstance(getActivity());

					// 最大レベルではないので、空き容量焼きつけ処理
					int ariviaCount = userData.getGetAriviaList().size();
					int nowCapacity = userData.getMaxCapacity();

					// Capacity values are cumulative across colony levels. Above level 1, both the
					// collected count and the limit lose the previous level's max capacity, which
					// gives progress within the current level. Example: previous cap 50, current
					// cap 120 and 85 collected gives 35 of 70.
					if (nowColonyLv != 1) {
						int beforeCapacity = db.getColonyData(nowColonyLv - 1).getMaxCapacity();
						ariviaCount -= beforeCapacity;
						nowCapacity -= beforeCapacity;
					}

					// Continuing the example, 35/70 = 0.5 picks the half-full face. A ratio of 1.0
					// or more picks the full face and the max bar image. The bar width scales the
					// panel width, so 300 px × 0.5 gives 150 px.
					float ratio = (float) ariviaCount / (float) nowCapacity;

					width = (int) (mLayoutVacancy.getWidth() * ratio);

					if (ratio >= 1.00) {
						// 満杯

						imageAnt = R.drawable.cal_bar_kao_3;
						imageVacancy = R.drawable.clever_bar_mate_max;

					} else if (ratio >= 0.50) {
						imageAnt = R.drawable.cal_bar_kao_2;
					}

				} else {
					width = mLayoutVacancy.getWidth();
				}

				// 匿名クラスから変数にアクセスする場合は、finalをつける必要あり
				final int fWidth = width;
				final int fImageAnt = imageAnt;
				final int fImageVacancy = imageVacancy;

				// メインスレッドでメータ操作
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 蟻顔をセット
						mImageVacancyAnt.setImageResource(fImageAnt);

						// Checks getActivity() because loadAnimation needs a context, and the
						// fragment can detach while the worker runs.
						if (fImageAnt == R.drawable.cal_bar_kao_3 && getActivity() != null) {
							// 空き容量が満杯
							mSpaceAnime =
									AnimationUtils.loadAnimation(getActivity(), R.anim.main_param_ant);

							// Together with runSpaceAnime this forms a loop: when the animation
							// ends, the no-space face shows for 1.5 s, then the full face returns
							// and the animation restarts.
							mSpaceAnime.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// 空き容量が無い顔に変更
									mImageVacancyAnt.setImageResource(R.drawable.cal_bar_kao_4);
									mHandler.postDelayed(runSpaceAnime, 1500);
								}
							});

							mImageVacancyAnt.startAnimation(mSpaceAnime);

						} else {
							// Leaving the full state cancels any pending restart and clears the
							// animation, which ends the loop.
							mHandler.removeCallbacks(runSpaceAnime);
							mImageVacancyAnt.setAnimation(null);
						}

						// 空き容量メータ背景セット
						mImageVacancyMeter.setBackgroundResource(fImageVacancy);

						// コロニーレベル欄に表示
						if (isAdded()) {
							mTextColonyLV.setText(getString(R.string.main_param_colony_lv, nowColonyLv));
						}

						// メータ表示
						LinearLayout.LayoutParams params =
								(LinearLayout.LayoutParams) mImageVacancyMeter.getLayoutParams();

						// At or above MAX_COLONY_LEVEL, fWidth is the whole panel width.
						params.width = fWidth;
						mImageVacancyMeter.setLayoutParams(params);
					}
				});
			}
		}).start();

		long time2 = System.currentTimeMillis();

		DebugLogger.i(TAG, "setIntelligenceInfo　処理時間:" + (time2 - time) + "ms");
	}

	/**
	 * 糖分カロリー表示
	 */
	public void setCal(long cal) {
		// 糖分の桁区切り文字を追加
		mCountSugarText.setText(UtilityTool.formatCommaString(cal));
	}

	public void addSugar(long sugar) {
		// Reads the current value back from the displayed text. If that text reads 0, counting
		// starts from the stored current sugar instead: shown 0, stored 1,200 and sugar 30
		// displays 1,230.
		long count = UtilityTool.formatLongValue(mCountSugarText.getText().toString());

		// 表示エリアが0だったら、現在の糖分からカウントアップ
		if (count == 0) {
			count = mDb.getUserData().getSugarCountCurrent();
		}

		// カロリー表示をカウントアップ
		mCountSugarText.setText(UtilityTool.formatCommaString(count + sugar));
	}

	/**
	 * 使用中アイテム表示制御
	 */
	public void usedItemDisplay() {

		// All three icons are hidden first, so an item no longer in the use list does not keep its
		// icon.
		mUsedItemSweet.setVisibility(View.INVISIBLE);
		mUsedItemMotivation.setVisibility(View.INVISIBLE);
		mUsedItemTriva.setVisibility(View.INVISIBLE);

		// データベース登録済みのアイテム情報を取得
		List<ItemData> useItemList = mDb.getUseItemList();

		// If several items share an effect type, they reuse one icon, and the later item's click
		// listener replaces the earlier one.
		for (ItemData itemData : useItemList) {

			if (itemData.getEffectType() == Consts.EFFECT_SWEET) {

				// 糖分100倍アイテム使用時
				setUsedItemInfo(mUsedItemSweet, itemData);

			} else if (itemData.getEffectType() == Consts.EFFECT_MOTIVATION) {

				// やる気固定化アイテム使用時
				setUsedItemInfo(mUsedItemMotivation, itemData);

			} else if (itemData.getEffectType() == Consts.EFFECT_TRIVIA) {

				// ありあトリビアアイテム使用時
				setUsedItemInfo(mUsedItemTriva, itemData);
			}
		}
	}

	/**
	 * 非表示にするViewを設定
	 */
	public View setInvisibleView(View view) {
		view.setVisibility(View.INVISIBLE);
		return view;
	}

	/**
	 * アクティブなアイテムの詳細ダイアログを表示
	 */
	private void setUsedItemInfo(View view, final ItemData itemData) {

		view.setVisibility(View.VISIBLE);

		// タッチイベントリスナをセット
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((MainActivity) getActivity()).touchUsedItemIcon();

				// UserDataのlatestTimeを更新
				Date nowTime = new Date();
				mUserData.setLatestTime(nowTime);
				DebugLogger.i(TAG, "latestTime:" + nowTime);

				// Parses the item's expiry string with this pattern, and the remaining time is
				// measured from nowTime.
				Date ExpireTime = UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", itemData.getExpireDate());
				DebugLogger.i(TAG, "lastTime  :" + ExpireTime);

				long sub = ExpireTime.getTime() - nowTime.getTime();

				// Integer division drops the leftover milliseconds.
				long seconds = sub / 1000;
				DebugLogger.i(TAG, "アイテムが切れるまでの時間(秒):" + seconds);

				StringBuffer sb = new StringBuffer();

				// Example: 3,725 s gives minutes 62, hh 1, mm 2 and ss 5, which shows hours and
				// minutes. Seconds appear only when the minute part is 0, so 3,605 s shows 1 hour
				// and 5 seconds.
				if (seconds > 0) {

					// 0より大きい
					long minutes = seconds / 60;
					long hh = minutes / 60;
					long mm = minutes % 60;
					long ss = seconds % 60 % 60;

					sb.append(getString(R.string.common_word_item_expire));

					if (hh > 0) {
						sb.append(getString(R.string.common_word_item_expire_hour, hh));
					}

					if (mm > 0) {
						sb.append(getString(R.string.common_word_item_expire_minute, mm));
					} else {
						sb.append(getString(R.string.common_word_item_expire_second, ss));
					}
				} else {
					// 0以下
					sb.append(getString(R.string.common_word_item_expire_end));

					// 表示、非表示切替
					if (itemData.getEffectType() == Consts.EFFECT_SWEET) {
						mUsedItemSweet.setVisibility(View.INVISIBLE);
					} else if (itemData.getEffectType() == Consts.EFFECT_MOTIVATION) {
						mUsedItemMotivation.setVisibility(View.INVISIBLE);
					} else if (itemData.getEffectType() == Consts.EFFECT_TRIVIA) {
						mUsedItemTriva.setVisibility(View.INVISIBLE);
					}
				}

				((BaseFragmentActivity) getActivity()).showCommonDialog(
						UtilityTool.getItemText(getActivity(), itemData, UtilityTool.ITEM_TEXT_TYPE.NAME),
						UtilityTool.getItemText(getActivity(), itemData, UtilityTool.ITEM_TEXT_TYPE.EXPLAIN)
						+ sb.toString(), getString(R.string.common_word_ok), null, true, false, false, null);
			}
		});
	}

	/** やる気200以上になってからのカウントを行う */
	private boolean mKeepMotivation200 = false;

	/** やる気200以上になってからのカウント */
	Runnable mRunMotivationTrophyGet = new Runnable() {
		@Override
		public void run() {
			// Fires only if motivation stays at 200 or more for the full minute, because
			// drawMotivation removes it when the value drops below 200.
			Activity activity = getActivity();
			if (activity != null && activity instanceof MainActivity) {
				((MainActivity) activity).unlockTrophy(getString(R.string.trophy_motivation));
			}
		}
	};

	/**
	 * やる気ゲージをセット
	 */
	public void drawMotivation(UserData userData, int motivation) {
		ImageView targetView = null;

		// Speed before any change. setSpeedLevel receives it afterward when no omikuji effect is
		// active.
		float beforeLevel = userData.getSpeedLevl();

		// やる気踏み倒しマックス中は速度を変更しない
		int omikujiEffect = ((MainActivity) getActivity()).getOmikujiFlag();

		// Zero or below leaves targetView null, so the segment scaling further down is skipped.
		if (motivation <= 0) {

			level1View.setVisibility(View.INVISIBLE);
			mMotivationAnt.setImageResource(R.drawable.lv0_ari);
			mMotivationButton.setImageResource(R.drawable.selector_main_btn_lv0);

		} else if (motivation <= 100) {
			targetView = level1View;

			// The frame, ant and button images change only on entering this band, either when
			// level1 has just become visible or when level2 is still shown from a higher value.
			// Repeated calls within the band skip the image reloads.
			if (!level1View.isShown() || level2View.isShown()) {

				if (!level1View.isShown()) {
					level1View.setVisibility(View.VISIBLE);
				} else {
					level2View.setVisibility(View.INVISIBLE);
				}

				mMotivationFrame.setImageResource(R.drawable.boost_lv1_normal);
				mMotivationAnt.setImageResource(R.drawable.lv1_ari);
				mMotivationButton.setImageResource(R.drawable.selector_main_btn_lv1);
			}

			// やる気踏み倒しマックス中以外のみ速度反映
			if (omikujiEffect == 0) {
				userData.setSpeedLevl(1.0f);
			}
		} else if (motivation <= 200) {
			targetView = level2View;

			if (!level1View.isShown()) {
				level1View.setVisibility(View.VISIBLE);
			}

			// Entering this band from above 200 hides level3; entering from below shows level2.
			// Either way the band images are set once.
			if (!level2View.isShown() || level3View.isShown()) {
				if (!level2View.isShown()) {
					level2View.setVisibility(View.VISIBLE);
				} else {
					level3View.setVisibility(View.INVISIBLE);
				}

				mMotivationFrame.setImageResource(R.drawable.boost_lv2_normal);
				mMotivationAnt.setImageResource(R.drawable.lv2_ari);
				mMotivationButton.setImageResource(R.drawable.selector_main_btn_lv2);
			}

			// やる気踏み倒しマックス中以外のみ速度反映
			if (omikujiEffect == 0) {
				// Speed comes from a fixed value or from user data for each band: 1.0 for 1–100,
				// getFuncMotivation2 for 101–200 and getFuncMotivation3 above 200. No band changes
				// speed while the omikuji flag is nonzero.
				userData.setSpeedLevl(userData.getFuncMotivation2());
			}
		} else {
			if (!level1View.isShown()) {
				level1View.setVisibility(View.VISIBLE);
			}

			if (!level2View.isShown()) {
				level2View.setVisibility(View.VISIBLE);
			}

			targetView = level3View;

			if (!level3View.isShown()) {
				level3View.setVisibility(View.VISIBLE);
				mMotivationFrame.setImageResource(R.drawable.boost_lv3_normal);
				mMotivationAnt.setImageResource(R.drawable.lv3_ari);
				mMotivationButton.setImageResource(R.drawable.selector_main_btn_lv3);
			}

			// やる気踏み倒しマックス中以外のみ速度反映
			if (omikujiEffect == 0) {
				userData.setSpeedLevl(userData.getFuncMotivation3());
			}

			// At 280 or more, the flying animation starts once, since getAnimation is non-null
			// while it is set. Dropping below 280 while still above 200 clears it.
			if (motivation >= 280 && mMotivationAnt.getAnimation() == null) {
				mMotivationAnt.startAnimation(
						AnimationUtils.loadAnimation(getActivity(), R.anim.main_ant_fly));
			} else if (motivation < 280 && mMotivationAnt.getAnimation() != null){
				mMotivationAnt.setAnimation(null);
			}
		}

		// やる気変更に伴う速度変更後に、UIのレベル表示を変化させる
		if (omikujiEffect == 0) {
			((MainActivity) getActivity()).setSpeedLevel(beforeLevel);
		}

		// 画像描画位置変更
		if (targetView != null) {
			float scaleY;
			// Fills the current segment as a fraction of 100, so 150 gives 0.5 on level2View.
			// Exact multiples such as 100 or 200 fill the segment fully instead of giving 0.
			// Values above 300 take the remainder, so 350 gives 0.5 on level3View.
			if (motivation == 0 || (motivation % 100 != 0)) {
				scaleY = 0.01f * (motivation % 100);
			} else {
				scaleY = 1.00f;
			}

			Rect rect = targetView.getDrawable().getBounds();
            Matrix matrix = new Matrix();
            // Scales about the drawable's bottom edge: the bottom is moved to the origin, scaled
            // vertically and moved back, so the bar grows upward from its base.
            matrix.preTranslate(-rect.left, -(rect.top + rect.height()));
            matrix.postScale(1.0f, scaleY);
            matrix.postTranslate(rect.left, rect.top + rect.height());
            targetView.setImageMatrix(matrix);
            targetView.invalidate();
		}

		// 修造タイムカウント
		if (motivation >= 200) {
			// The flag makes the one-minute timer start once per stay at or above 200, not on
			// every call.
			if (!mKeepMotivation200) {
				DebugLogger.i(TAG, "修造カウント開始");
				mKeepMotivation200 = true;
				mHandler.postDelayed(mRunMotivationTrophyGet, 1 * 60 * 1000);
			}
		} else {
			if (mKeepMotivation200) {
				mHandler.removeCallbacks(mRunMotivationTrophyGet);
				mKeepMotivation200 = false;
				DebugLogger.i(TAG, "修造カウント終了");
			}
		}
	}

	/**
	 * 各アイテムのボタン有効、無効フラグを設定
	 */
	public void setEnabledButton(boolean flag) {
		// Enables or disables the Twitter button and all three item icons together.
		mTwitterButton.setEnabled(flag);
		mUsedItemSweet.setEnabled(flag);
		mUsedItemMotivation.setEnabled(flag);
		mUsedItemTriva.setEnabled(flag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// データベースを閉じる
		if (mDb != null) {
			mDb.close();
		}
	}

	@Override
	public void onClick(View v) {

		// Any click that arrives after the fragment has detached is ignored, because every branch
		// needs the activity.
		int id = v.getId();

		Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		UserData userData = getUserData();

		if (id == R.id.param_button_book || id == R.id.param_button_store
				|| id == R.id.param_button_game || id == R.id.param_button_ad) {

			// Before switching to another screen, the temporary time is set to now while
			// motivation is nonzero and cleared when it is zero.
			if (userData.getMotivation() != 0) {
				// やる気が0以外
				userData.setTemporaryTime(new Date());
			} else {
				userData.setTemporaryTime(null);
			}
		}

		// 気分ボタン押下時
		if (id == R.id.param_button_motivation) {

			((MainActivity) activity).resetMotivationDown();

			((MainActivity) activity).addMotivation();

			// 連打リーダーボード
			if (((MainActivity) activity).isConnected()) {
				// The first counted tap opens a ten-second window. Taps are counted only while
				// MainActivity reports a connection.
				if (mBeatCount == 0) {
					DebugLogger.i(TAG, "連打測定開始!!");
					mHandler.postDelayed(mRunBeatRanking, 10000);
				}
				mBeatCount++;
			}

		} else if (id == R.id.param_button_twitter) {
			// ツイッターボタン

			if (!((BaseFragmentActivity) activity).isShowingCommonDialog()) {
				((MainActivity) activity).snsPost(SnsKind.TWITTER);
			}

		} else if (id == R.id.param_button_menu) {

			// The menu button toggles the menu, using the view's visibility as the state.
			if (mMenuView.isShown()) {
				// メニューを閉じる
				closeMenu();
			} else {
				mMenuView.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(),
						R.anim.main_menu_in));
				mMenuView.setVisibility(View.VISIBLE);

				// Nendはメニューを開いている時のみ受信
				if (!mFirstMenuOpenFlag) {
					mLayoutAd.loadAd();
					mFirstMenuOpenFlag = true;
				} else {
					mLayoutAd.resume();
				}
			}

		} else if (id == R.id.param_button_book) {
			// 生物図鑑ボタン

			closeMenu();

			// 生物図鑑へ遷移
			Intent intent = new Intent(activity, BookTopActivity.class);
			// Book and store receive both extras, while the game screen gets only SET_USER_DATA.
			intent.putExtra("SET_USER_DATA", userData);
			intent.putExtra("SET_CALLED_MAIN", true);
			activity.startActivityForResult(intent, Consts.REQUEST_CODE_NEXT);

			// アリアのおみせボタン
		} else if (id == R.id.param_button_store) {

			closeMenu();

			// ショップ画面へ遷移
			Intent intent = new Intent(activity, ShopMapActivity.class);
			intent.putExtra("SET_USER_DATA", userData);
			intent.putExtra("SET_CALLED_MAIN", true);
			activity.startActivityForResult(intent, Consts.REQUEST_CODE_NEXT);

			// アリアふっか等ゲームボタン
		} else if (id == R.id.param_button_game) {

			closeMenu();

			// ゲーム画面に遷移
			Intent intent = new Intent(activity, GameActivity.class);
			intent.putExtra("SET_USER_DATA", userData);
			activity.startActivityForResult(intent, Consts.REQUEST_CODE_NEXT);

			// 広告ボタン(アプリCクラウド広告リスト)
		}  else if (id == R.id.param_button_ad) {

			closeMenu();

			// Opens the AppCCloud ad list and records an analytics event through MainActivity.
			mAppCCloud.Ad.callWebActivity();

			((MainActivity) getActivity()).sendEvent(
					"Advertisement", "Click",
					"AppcList");
		}
	}

	/**
	 * メニューを閉じる
	 */
	public boolean closeMenu() {

		// Returns true only if the menu was open and has just been closed; false means nothing
		// changed.
		boolean closeMenu = false;

		if (mMenuView.isShown()) {
			mMenuView.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
					R.anim.main_menu_out));
			mMenuView.setVisibility(View.INVISIBLE);
			mLayoutAd.pause();
			closeMenu = true;
		}

		return closeMenu;
	}

	/**
	 * 宝箱アイコンの表示有無
	 */
	public void setTreasureIcon(final UserData userData) {

		// 時間が掛かる処理のため、サブスレッドで処理
		new Thread(new Runnable() {

			@Override
			public void run() {
				// メインスレッドで操作
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						// An empty or null post date means nothing has been posted yet, so the
						// treasure icon is shown.
						if (TextUtils.isEmpty(userData.getSnsPostDate())) {
							// Post履歴なし
							mImageTreasure.setVisibility(View.VISIBLE);
						} else {
							// Post履歴あり
							mImageTreasure.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * NEW画像の表示有無
	 */
	public void setNewImage(boolean showFlag) {

		if (showFlag) {
			//	点滅処理を実行
			if (mMenuNewView.getAnimation() == null) {
				UtilityTool.setAnimationBlinking(mMenuNewView);
				UtilityTool.setAnimationBlinking(mBookNewView);
			}
		} else {
			if (mMenuNewView.getAnimation() != null) {
				UtilityTool.setOffAnimation(mMenuNewView);
				UtilityTool.setOffAnimation(mBookNewView);
			}
		}
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();

		// アプリCクラウドSDKを終了
		mAppCCloud.finish();
	}
}
