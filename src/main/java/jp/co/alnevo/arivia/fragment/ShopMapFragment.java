/*
 * Shows the shop route map with three action buttons and unlocks each one when its matching Arivia
 * entry has been obtained. Each resume posts drawShopButton to the view. drawShopButton reads the
 * three flags from AriviaDataBaseHelper on a worker thread and posts the result back through
 * mHandler. Unlocked buttons are enabled, take the host activity as their click listener and start
 * a looping vertical shake, while locked ones are disabled.
 */
package jp.co.alnevo.arivia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.ConstsArivia;
import jp.co.alnevo.util.AriviaDataBaseHelper;

/**
 * ショップルートマップのフラグメント
 *
 */
public class ShopMapFragment extends BaseFragment{

	// 行動のボタン
	private Button mButtonDrill;
	private Button mButtonItem;
	private Button mButtonFortune;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ショップルートマップのビュー
		View view = inflater.inflate(R.layout.fragment_shop_map, container, false);
		// ボタン管理
		mButtonDrill = (Button) view.findViewById(R.id.shop_map_btn_drill);
		mButtonItem = (Button) view.findViewById(R.id.shop_map_btn_item);
		mButtonFortune = (Button) view.findViewById(R.id.shop_map_btn_trivia);
		return view;
	}


	/**
	 * ボタンに振動を加えるアニメーション設定
	 */
	private void setAnimationButton(Button targetView, int duration) {

		// The arguments are fromX, toX, fromY and toY in pixels: no horizontal move, and a
		// vertical move from -5 to 5. With REVERSE and INFINITE repeat, the button swings up and
		// down without end, one pass per duration in milliseconds.
		TranslateAnimation animation = new TranslateAnimation(
				0.0f,
				0.0f,
				-5.0f,
				5.0f
				);
		animation.setDuration(duration);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);

		targetView.startAnimation(animation);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Posting to the view defers the database check to a later turn of the UI message queue,
		// so onResume returns at once.
		getView().post(new Runnable() {
			@Override
			public void run() {
				drawShopButton();
			}
		});
	}

	private void drawShopButton() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The helper is fetched on the worker thread; each isGetArivia result decides one
				// button.
				AriviaDataBaseHelper db = AriviaDataBaseHelper.getInstance(getActivity());
				final boolean openDrill = db.isGetArivia(ConstsArivia.NO_COLONY_LV1_DIG);
				final boolean openItem = db.isGetArivia(ConstsArivia.NO_COLONY_LV2_ITEM);
				final boolean openKuji = db.isGetArivia(ConstsArivia.NO_COLONY_LV5_KUJI);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (openDrill) {
							// ドリルボタンを有効化
							mButtonDrill.setEnabled(true);
							// The host activity must implement View.OnClickListener for this cast.
							mButtonDrill.setOnClickListener((View.OnClickListener) getActivity());
							// The three durations of 1000, 900 and 1100 ms keep the buttons from
							// shaking in step.
							setAnimationButton(mButtonDrill, 1000);
						} else {
							mButtonDrill.setEnabled(false);
						}

						if (openItem) {
							// アイテムボタンを有効化
							mButtonItem.setEnabled(true);
							mButtonItem.setOnClickListener((View.OnClickListener) getActivity());
							setAnimationButton(mButtonItem, 900);
						} else {
							mButtonItem.setEnabled(false);
						}

						if (openKuji) {
							// くじボタンを有効化
							mButtonFortune.setEnabled(true);
							mButtonFortune.setOnClickListener((View.OnClickListener) getActivity());
							setAnimationButton(mButtonFortune, 1100);
						} else {
							mButtonFortune.setEnabled(false);
						}
					}
				});

			}
		}).start();
	}

}
