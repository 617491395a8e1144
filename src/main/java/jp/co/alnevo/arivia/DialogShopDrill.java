/*
 * Runs the shop dialog that spends sugar to raise the colony level. onAttachedToWindow loads the
 * sounds, shows the colony images for every level already reached, and calls draw. draw picks the
 * message, price and next-level data for three cases: below Consts.MAX_COLONY_LEVEL, exactly at
 * it, or above it after a limit break. onClick checks the cost, takes the sugar, raises the level
 * and disables both buttons. It then plays either a grow animation or a shine followed by three
 * staggered limit-up frames, and the end of that animation turns the buttons back on. mUpColonyLv
 * carries the new level until it is reported to the owning ShopMapActivity, and is then reset to
 * 0.
 */
package jp.co.alnevo.arivia;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.alnevo.arivia.data.ColonyData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.ConstsArivia;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.UtilityTool;

public class DialogShopDrill extends DialogShopBase {
	private static final String TAG = DialogShopDrill.class.getSimpleName();

	/**
	 * Index 0 plays on a normal level-up, index 1 on the limit-break shine, and index 2 once at
	 * the start of the limit-up frame sequence.
	 */
	private static final int[] SE_ARRAY = { R.raw.se_colony_levelup,
			R.raw.se_limitbreak, R.raw.se_limitbreak_up };

	/**
	 * Level 1 has no image, so level L maps to index L-2. For example, level 5 uses index 3, which
	 * is the lv5 image.
	 */
	private final int[] COLONY_IMAGES = { R.id.shop_drill_image_lv2,
			R.id.shop_drill_image_lv3, R.id.shop_drill_image_lv4,
			R.id.shop_drill_image_lv5, R.id.shop_drill_image_lv6,
			R.id.shop_drill_image_lv7, R.id.shop_drill_image_lv8,
			R.id.shop_drill_image_lv9, R.id.shop_drill_image_lv10 };

	/**
	 * Data for the current level, loaded only by draw below max. setVacancy and the capacity check
	 * in onClick read it.
	 */
	private ColonyData mNowColonyData;
	/**
	 * Supplies the sugar cost. At or above max it is a blank ColonyData holding only the
	 * limit-break cost.
	 */
	private ColonyData mNextColonyData;
	private int mCurrentColonyLv;
	/**
	 * Set to true by draw at exactly max. The first left press then only shows the limit-break
	 * price and clears the flag, and the second press buys.
	 */
	private boolean mLimitBreakConfirmFlag = false;
	/**
	 * Level waiting to be shown on the owner's status; 0 means there is nothing to report.
	 */
	private int mUpColonyLv = 0;

	public DialogShopDrill(Context context, UserData userData) {
		super(context, R.layout.dialog_shop_drill, userData);
	}

	@Override
	public void onAttachedToWindow() {
		DebugLogger.i(TAG, "onAttachedToWindow start.");

		super.onAttachedToWindow();
		mSoundEffect.loadSoundEffect(SE_ARRAY);

		// Shows every image up to the current level. At level 1 the last index is -1, so the loop
		// body never runs. Above level 10 the length check keeps indexes past 8 out of the array.
		int imageLastIndex = getUserData().getColonyLevel() - 2;
		for (int i = 0; i <= imageLastIndex; i++) {
			if (i < COLONY_IMAGES.length) {
				findViewById(COLONY_IMAGES[i]).setVisibility(View.VISIBLE);
			}
		}

		// firstFlag true picks the opening message above max and skips the shake animation.
		draw(true);
	}

	/* 表示更新 */
	private void draw(boolean firstFlag) {
		UserData userData = getUserData();

		mCurrentColonyLv = userData.getColonyLevel();
		String initMessage;
		// At exactly max, the left button becomes the limit-break button, and the requirements and
		// vacancy frame are hidden.
		if (mCurrentColonyLv == Consts.MAX_COLONY_LEVEL) {
			mLimitBreakConfirmFlag = true;
			initMessage = getContext().getString(
					R.string.dialog_shop_text_drill_max);
			((TextView) findViewById(R.id.shop_bottom_text_btn_left))
					.setText(getContext().getString(
							R.string.dialog_shop_text_limit_break));
			findViewById(R.id.shop_drill_layout_need).setVisibility(View.GONE);

			findViewById(R.id.shop_drill_layout_vacancy_frame).setVisibility(
					View.GONE);

			// A blank ColonyData lets onClick's sugar check use the limit-break cost without a
			// database row.
			mNextColonyData = new ColonyData();
			mNextColonyData.setNeedSugar(Consts.COLONY_LIMITBREAK_NEED_CAL);
		} else {
			((TextView) findViewById(R.id.shop_bottom_text_btn_left))
					.setText(getContext()
							.getString(R.string.dialog_shop_text_lvup));

			mNowColonyData = mDb.getColonyData(userData.getColonyLevel());
			if (mCurrentColonyLv < Consts.MAX_COLONY_LEVEL) {
				initMessage = getContext().getString(
						R.string.dialog_shop_text_open_drill);
				// 次のコロニー情報を取得
				mNextColonyData = mDb.getColonyData(userData.getColonyLevel() + 1);
			} else {
				// リミットブレイク後
				if(firstFlag){
					initMessage = getContext().getString(
							R.string.dialog_shop_text_open_drill_limitbreak);
				} else {
					// After a purchase above max, the message is formatted with the new level.
					initMessage = getContext().getString(R.string.dialog_shop_text_limitbreak,
							mCurrentColonyLv);
				}

				findViewById(R.id.shop_drill_layout_vacancy_frame)
						.setVisibility(View.GONE);

				mNextColonyData = new ColonyData();
				mNextColonyData.setNeedSugar(Consts.COLONY_LIMITBREAK_NEED_CAL);
			}

			// コロニーの値段設定
			((TextView) findViewById(R.id.shop_drill_text_money_colony))
					.setText(getContext().getString(
							R.string.dialog_shop_text_sg,
							UtilityTool.formatCommaString(mNextColonyData
									.getNeedSugar())));
		}
		mTextItemDetail.setText(initMessage);
		
		//最大LV以降の場合
		if (!firstFlag && mCurrentColonyLv > Consts.MAX_COLONY_LEVEL) {
			findViewById(R.id.shop_frame_layout_main).startAnimation(
					AnimationUtils.loadAnimation(getContext(),
							R.anim.balloon_text_shake));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DebugLogger.i(TAG, "onWindowFocusChanged start. hasFocus:" + hasFocus);

		super.onWindowFocusChanged(hasFocus);
		
		// 空き状況を更新
		if (mCurrentColonyLv < Consts.MAX_COLONY_LEVEL) {
			setVacancy(getUserData());
		}

		// ステータス画面更新
		if (hasFocus) {
			// Lv変化時のステータス表示
			if (mUpColonyLv != 0
					&& getOwnerActivity() != null
					&& getOwnerActivity() instanceof ShopMapActivity) {
				((ShopMapActivity) getOwnerActivity()).colonyLevelUp(
						R.string.status_up_colony, mUpColonyLv);
				mUpColonyLv = 0;
			}
		}
	}

	/**
	 * 保持上限割合img指定
	 * 
	 * @param userData
	 */
	public void setVacancy(UserData userData) {
		final ImageView imageVacancyAnt = (ImageView) findViewById(R.id.shop_drill_image_ant);
		View layoutVacancy = findViewById(R.id.shop_drill_layout_vacancy_meter);
		ImageView imageVacancyMeter = (ImageView) findViewById(R.id.shop_drill_image_vacancy_meter);

		int imageAnt = R.drawable.cal_bar_kao_1;
		int imageVacancy = R.drawable.clever_bar_mate_1;
		int width;

		if (userData.getColonyLevel() < Consts.MAX_COLONY_LEVEL) {
			AriviaDataBaseHelper db = AriviaDataBaseHelper
					.getInstance(getOwnerActivity());

			int nowColonyLv = userData.getColonyLevel();
			int ariviaCount = userData.getGetAriviaList().size();
			int nowCapacity = mNowColonyData.getMaxCapacity();
			int subGetArivia;
			int subCapacity;
			// Worked example: previous capacity 20, current capacity 50 and 35 owned give 15/30 =
			// 0.5. That shows face 2 and a half-width bar.
			if (nowColonyLv == 1) {	// Lv1の場合
				subGetArivia = ariviaCount;
				subCapacity = nowCapacity;
			} else {
				int beforeCapacity = db.getColonyData(nowColonyLv - 1)
						.getMaxCapacity();
				subGetArivia = ariviaCount - beforeCapacity;
				subCapacity = nowCapacity - beforeCapacity;
			}

			// バーの表示設定
			float ratio = (float) subGetArivia / subCapacity;
			width = (int) (layoutVacancy.getWidth() * ratio);

			// At a ratio of 1 or more the bar is full (face 3 with the max bar image). From 0.5 it
			// shows face 2, and below that the defaults stay.
			if (ratio >= 1) {
				imageAnt = R.drawable.cal_bar_kao_3;
				imageVacancy = R.drawable.clever_bar_mate_max;
			} else if (ratio >= 0.5) {
				imageAnt = R.drawable.cal_bar_kao_2;
			}
		} else {
			// At or above max there is no band, so the bar spans the whole layout with the default
			// images.
			width = layoutVacancy.getWidth();
		}

		imageVacancyAnt.setImageResource(imageAnt);

		// When full, the ant plays a loop: animate, show face 4, then after 1500 ms restore face 3
		// and replay the same Animation, as long as the view's tag still holds it.
		if (imageAnt == R.drawable.cal_bar_kao_3) {
			final Animation anime = AnimationUtils.loadAnimation(getContext(),
					R.anim.main_param_ant);
			anime.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					imageVacancyAnt
							.setImageResource(R.drawable.cal_bar_kao_4);
					// 一定時間後に再アニメーション
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The loop stops once the tag no longer holds this Animation, either
							// because it was cleared below or replaced by a later call.
							if (imageVacancyAnt.getTag() == anime) {
								imageVacancyAnt
										.setImageResource(R.drawable.cal_bar_kao_3);
								imageVacancyAnt.startAnimation(anime);
							}
						}
					}, 1500);
				}
			});
			imageVacancyAnt.setTag(anime);
			imageVacancyAnt.startAnimation(anime);
		} else {
			// Clears any animation and pending restart left from an earlier full state.
			imageVacancyAnt.setTag(null);
			imageVacancyAnt.setAnimation(null);
		}

		imageVacancyMeter.setBackgroundResource(imageVacancy);

		// The cast requires the meter's parent to be a LinearLayout. getWidth returns the laid-out
		// width, so the bar is only sized correctly after layout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageVacancyMeter
				.getLayoutParams();
		params.width = width;
		imageVacancyMeter.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** LEFTボタン押下 */
		case R.id.shop_bottom_layout_btn_left:
			// LIMIT BREAK
			if (mCurrentColonyLv == Consts.MAX_COLONY_LEVEL && mLimitBreakConfirmFlag) {
				mTextItemDetail.setText(getContext().getString(
						R.string.dialog_shop_text_do_limitbreak));
				((TextView) findViewById(R.id.shop_bottom_text_btn_left))
						.setText(getContext().getString(
								R.string.dialog_shop_text_lvup));
				findViewById(R.id.shop_drill_layout_need).setVisibility(
						View.VISIBLE);

				// コロニーの値段設定
				((TextView) findViewById(R.id.shop_drill_text_money_colony))
						.setText(getContext().getString(
								R.string.dialog_shop_text_sg,
								UtilityTool.formatCommaString(mNextColonyData
										.getNeedSugar())));
				mLimitBreakConfirmFlag = false;
				break;
			}

			// 砂糖所持
			if (mUserData.getSugarCountCurrent() < mNextColonyData
					.getNeedSugar()) {
				mTextItemDetail
						.setText(getContext()
								.getString(R.string.dialog_shop_text_shortage_drill_sug));
				break;
			}

			// アリビア所持
			if (mCurrentColonyLv < Consts.MAX_COLONY_LEVEL) {
				if (mUserData.getGetAriviaList().size() < mNowColonyData
						.getMaxCapacity()) {
					mTextItemDetail.setText(getContext().getString(
							R.string.dialog_shop_text_shortage_drill_ant));
					break;
				}
			}

			// コロニーレベルを上げる
			mUserData.subSugarCountCurrent(mNextColonyData.getNeedSugar());
			setSugar();
			// Both buttons stay disabled until the chosen animation ends, which blocks a second
			// purchase or closing the dialog mid-sequence.
			findViewById(R.id.shop_bottom_layout_btn_left)
					.setEnabled(false);
			findViewById(R.id.shop_bottom_layout_btn_right).setEnabled(
					false);
			
			// mCurrentColonyLv still holds the level from before the purchase, so the branch below
			// chooses its path by the old level.
			mUserData.colonyLevelUp();
			Activity acrivity = getOwnerActivity();
			if(acrivity != null && acrivity instanceof ShopMapActivity){
				((ShopMapActivity) acrivity).analyticsLevelUp(mUserData.getColonyLevel());
				// A high score is submitted for any new level at or above max, so every limit
				// break submits one.
				if(mUserData.getColonyLevel() >= Consts.MAX_COLONY_LEVEL){
					((ShopMapActivity) acrivity).submitHighScore(getContext()
							.getString(R.string.ranking_colony), "MAX_COLONY_LV",
							mUserData.getColonyLevel());
				}
			}

			// 通常時(lv2~10)
			if (mCurrentColonyLv < Consts.MAX_COLONY_LEVEL) {
				mSoundEffect.playOnce(SE_ARRAY[0]);

				// 砂糖最大数更新
				mUserData.setSugarCountMax(mNextColonyData.getMaxSweet());
				mUserData.setMaxCapacity(mNextColonyData.getMaxCapacity());

				// アニメーション
				int imageIndex = mUserData.getColonyLevel() - 2;
				if (imageIndex < COLONY_IMAGES.length) {
					final View targetView = findViewById(COLONY_IMAGES[imageIndex]);

					Animation animation = AnimationUtils.loadAnimation(
							getContext(), R.anim.dialog_enter);
					animation.setDuration(1500);
					animation.setAnimationListener(new Animation.AnimationListener() {
						// The probability maps are rebuilt from the updated user data as soon as
						// the reveal starts.
						@Override
						public void onAnimationStart(Animation animation) {
							// 取得確率変更
							mUserData.setSweetProbabilityMap(mDb
									.getSweetProbability(mUserData));
							mUserData.setTriviaProbabilityMap(mDb
									.getTriviaProbability(mUserData));
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Stored here so onWindowFocusChanged reports it to the status
							// display.
							mUpColonyLv = mUserData.getColonyLevel();

							// アリビア表示
							showArivia(getAriviaIdForColonyLv(mUserData
									.getColonyLevel()));

							findViewById(R.id.shop_bottom_layout_btn_left)
									.setEnabled(true);
							findViewById(R.id.shop_bottom_layout_btn_right)
									.setEnabled(true);
						}
					});
					targetView.setAnimation(animation);
					targetView.setVisibility(View.VISIBLE);
				}
				// Runs right away, before the animation ends, so the price and message already
				// show the following level.
				draw(false);
			} else {
			// リミットブレイク時(lv11~)
				mSoundEffect.playOnce(SE_ARRAY[1]);

				// キラキラ表示
				final RelativeLayout parentView = (RelativeLayout) findViewById(R.id.shop_drill_layout_colony_frame);

				final ImageView imageShine = new ImageView(getContext());
				imageShine.setImageResource(R.drawable.kira);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				imageShine.setLayoutParams(params);
				// The shine image is created for this purchase and removed again when its
				// animation ends.
				parentView.addView(imageShine);

				Animation animeShine = AnimationUtils.loadAnimation(
						getContext(), R.anim.colony_limit_break_shine);
				animeShine
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								parentView.setAnimation(null);
								parentView.removeView(imageShine);

								// LIMITアニメーション
								limitBreakUp(
										findViewById(R.id.shop_drill_image_limitup1),
										0);
								limitBreakUp(
										findViewById(R.id.shop_drill_image_limitup2),
										300);
								limitBreakUp(
										findViewById(R.id.shop_drill_image_limitup3),
										600, true);

								draw(false);
							}
						});
				imageShine.startAnimation(animeShine);
			}
			break;

		/** RIGHTボタン押下 */
		case R.id.shop_bottom_layout_btn_right:
			dismiss();
			break;
		default:
			break;
		}
	}

	private void limitBreakUp(final View limitBreaUpImage, int delayMillis) {
		limitBreakUp(limitBreaUpImage, delayMillis, false);
	}
	
	/**
	 * Plays the sound only for the call with no delay, so a sequence plays it once. Each image
	 * runs its frame animation for 1000 ms, then stops and clears its background.
	 */
	private void limitBreakUp(final View limitBreaUpImage, int delayMillis, final boolean lastFlag){
		if (delayMillis == 0) {
			mSoundEffect.playOnce(SE_ARRAY[2]);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				limitBreaUpImage
						.setBackgroundResource(R.drawable.animation_colony_limit_up);
				final AnimationDrawable animDrawable = (AnimationDrawable) limitBreaUpImage
						.getBackground();
				animDrawable.start();

				// アニメーション終了後
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animDrawable.stop();
						limitBreaUpImage.setBackgroundResource(0);

						if (lastFlag) {
							mUpColonyLv = mUserData.getColonyLevel();
							// Level 11, the first level past the limit, also shows a one-time
							// explanation dialog.
							if (mUpColonyLv == 11) {
								((BaseFragmentActivity) getOwnerActivity()).showCommonDialog(
										getContext().getString(
												R.string.colony_limitbreak_title),
										getContext().getString(
												R.string.colony_limitbreak_message),
										getContext().getString(
												R.string.common_word_ok), true);
							}

							// ステータスに表示
							if (getOwnerActivity() != null
									&& getOwnerActivity() instanceof ShopMapActivity) {
								((ShopMapActivity) getOwnerActivity()).colonyLevelUp(
										R.string.status_up_colony, mUpColonyLv);
								// Reset after reporting, so a later focus change does not report
								// the same level again.
								mUpColonyLv = 0;
							}

							findViewById(R.id.shop_bottom_layout_btn_left)
									.setEnabled(true);
							findViewById(R.id.shop_bottom_layout_btn_right)
									.setEnabled(true);
						}
					}
				}, 1000);
			}
		}, delayMillis);
	}
	
	/**
	 * Maps a newly reached level from 2 to 10 to its reward arivia id, and turns on the feature
	 * some levels unlock. Any other level returns 0.
	 */
	private int getAriviaIdForColonyLv(int colonyLevel){
		int ariviaID = 0;
		if (colonyLevel == 2) {
			ariviaID = ConstsArivia.NO_COLONY_LV2_ITEM;
		} else if (colonyLevel == 3) {
			ariviaID = ConstsArivia.NO_COLONY_LV3_MOTI200;
			// やる気が出る
			if (mUserData.getFuncMotivation2() == 0) {
				mUserData.setFuncMotivation2(3);
			}
		} else if (colonyLevel == 4) {
			ariviaID = ConstsArivia.NO_COLONY_LV4_MIDEUM;
		} else if (colonyLevel == 5) {
			ariviaID = ConstsArivia.NO_COLONY_LV5_KUJI;
		} else if (colonyLevel == 6) {
			ariviaID = ConstsArivia.NO_COLONY_LV6_LARGE;
		} else if (colonyLevel == 7) {
			ariviaID = ConstsArivia.NO_COLONY_LV7_RARE;
			// 激レア確率UP
			mUserData.setFuncSweetRare(true);
		} else if (colonyLevel == 8) {
			ariviaID = ConstsArivia.NO_COLONY_LV8_GETCAL;
		} else if (colonyLevel == 9) {
			ariviaID = ConstsArivia.NO_COLONY_LV9_MOTI300;
			// やる気が出る
			if (mUserData.getFuncMotivation3() == 0) {
				mUserData.setFuncMotivation3(5);
			}
		} else if (colonyLevel == 10) {
			ariviaID = ConstsArivia.NO_COLONY_LV10_CAL2;
			// Only raises the value from 1 to 2; any other value is left as it is.
			if (mUserData.getFuncGetCal() == 1) {
				mUserData.setFuncGetCal(2);
			}
		}
		return ariviaID;
	}

}
