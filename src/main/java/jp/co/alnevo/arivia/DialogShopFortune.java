/*
 * Sells one fortune per day for a fixed 500 sugar. When the dialog attaches, the buy button is
 * disabled if a stored result exists or today's date is already saved. A click checks the sugar,
 * takes it, saves the date and draws a result. The draw is forced when the OMIKUJI_COUNT record
 * equals Consts.OMIKUJI_COUNT_FORCE_GREAT_CURSE. The result is then saved and sent to the owning
 * ShopMapActivity.
 */
package jp.co.alnevo.arivia;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.RecordData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.UtilityTool;

/**
 * おみくじ購入ウィンドウ
 */
public class DialogShopFortune extends DialogShopBase {
	private static final int SE = R.raw.se_buy_omikuji;
	private static final int OMIKUJI_PRICE = 500;
	private static final String TAG = DialogShopFortune.class.getSimpleName();

	public DialogShopFortune(Context context, UserData userData) {
		super(context, R.layout.dialog_shop_fortune, userData);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mSoundEffect.loadSoundEffect(SE);

		// おみくじ購入ボタン設定
		((TextView) findViewById(R.id.shop_bottom_text_btn_left)).setText(getContext()
				.getString(R.string.dialog_shop_text_omikuji));

		// 今日すでに購入している場合
		DebugLogger.i(TAG, "おみくじ購入日:" + mUserData.getDayOmikuji());
		int omikuji = UtilityTool.getOmikuji(getContext());
		// Either condition blocks buying: a nonzero stored result, or a saved purchase day equal
		// to today's date string.
		if (omikuji != 0 || mUserData.getDayOmikuji().compareTo(UtilityTool.getTodayString()) == 0) {
			mTextItemDetail.setText(getContext().getString(R.string.dialog_shop_text_omikuji_day));
			findViewById(R.id.shop_bottom_layout_btn_left).setEnabled(false);
			((TextView) findViewById(R.id.shop_bottom_text_btn_left)).setTextColor(Color.GRAY);
		} else {
			// 未購入の場合
			mTextItemDetail.setText(R.string.dialog_shop_text_open_omikuji);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** LEFTボタン押下 */
		case R.id.shop_bottom_layout_btn_left:
			// 砂糖所持
			if (mUserData.getSugarCountCurrent() < OMIKUJI_PRICE) {
				mTextItemDetail.setText(getContext().getString(
						R.string.dialog_shop_text_shortage_omikuji));
				break;
			}

			// Sugar is taken and the button disabled before the draw, so one press buys exactly
			// one fortune.
			mUserData.subSugarCountCurrent(OMIKUJI_PRICE);
			setSugar();

			// 購入ボタン無効
			findViewById(R.id.shop_bottom_layout_btn_left)
					.setEnabled(false);
			((TextView) findViewById(R.id.shop_bottom_text_btn_left))
					.setTextColor(Color.GRAY);

			// 購入日を保存
			mUserData.setDayOmikuji(UtilityTool.getTodayString());

			boolean forceFlag = false;
			// If the record is missing, forceFlag stays false and the draw is normal.
			RecordData record = mDb.getRecord("OMIKUJI_COUNT");
			if (record != null) {
				forceFlag = record.getRecord() == Consts.OMIKUJI_COUNT_FORCE_GREAT_CURSE;
			}

			int omikuji = UtilityTool.drawOmikuji(forceFlag);
			// The saved result is what onAttachedToWindow reads through getOmikuji the next time
			// the dialog opens.
			UtilityTool.saveOmikuji(getContext(), omikuji);

			mTextItemDetail.setText(getContext().getString(
					R.string.dialog_shop_text_omikuji_buy));
			mSoundEffect.playOnce(SE);
			// ステータス表示
			((ShopMapActivity) getOwnerActivity()).recordOmikuji(omikuji);
			break;

		/** RIGHTボタン押下 */
		case R.id.shop_bottom_layout_btn_right:
			dismiss();
			break;

		default:
			break;
		}
	}

}
