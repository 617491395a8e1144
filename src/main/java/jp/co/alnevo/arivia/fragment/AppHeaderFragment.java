/*
 * Builds the shared header bar of navigation buttons and sends each tap to another screen, passing
 * the current UserData along as the "SET_USER_DATA" extra. onCreateView wires every button to this
 * fragment and adapts the bar to the host. On MainActivity the colony, shop and book buttons are
 * hidden and an ad view is shown. On ShopMapActivity or BookTopActivity, that screen's own button
 * is marked selected and loses its listener. onResume checks for new data on a worker thread and
 * posts the result through the inherited mHandler to blink or stop the book badge, and onClick is
 * guarded by a one-shot flag that onPause clears.
 */
package jp.co.alnevo.arivia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.Date;

import jp.co.alnevo.arivia.BaseFragmentActivity;
import jp.co.alnevo.arivia.BillingActivity;
import jp.co.alnevo.arivia.BookTopActivity;
import jp.co.alnevo.arivia.GameActivity;
import jp.co.alnevo.arivia.MainActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.ShopMapActivity;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.UtilityTool;

public class AppHeaderFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * ログ用TAG
	 */
	private static final String TAG = AppHeaderFragment.class.getSimpleName();

  /**
   * ボタンの連打防止用
   */
  private boolean mOneClickFlag = false;

  private ImageButton mHeaderBtnColony;
  private ImageButton mHeaderBtnShop;
  private ImageButton mHeaderBtnBook;
  private ImageButton mHeaderBtnBilling;
  private ImageButton mHeaderBtnGame;
  /**
   * Badge beside the book button; onResume is the only place that blinks or stops it, and it never
   * does so on MainActivity.
   */
  private View imageViewNewBook;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  	long startTime = System.currentTimeMillis();
  	// layout設定
  	View view = inflater.inflate(R.layout.fragment_app_header, container, false);

  	// 各ボタンにclickListener設定
  	mHeaderBtnColony = (ImageButton)view.findViewById(R.id.app_header_btn_colony);
  	mHeaderBtnColony.setOnClickListener(this);
  	mHeaderBtnShop = (ImageButton)view.findViewById(R.id.app_header_btn_shop);
  	mHeaderBtnShop.setOnClickListener(this);
  	mHeaderBtnBook = (ImageButton)view.findViewById(R.id.app_header_btn_book);
  	mHeaderBtnBook.setOnClickListener(this);
  	mHeaderBtnBilling = (ImageButton) view.findViewById(R.id.app_header_btn_billing);
  	mHeaderBtnBilling.setOnClickListener(this);
  	mHeaderBtnGame = (ImageButton) view.findViewById(R.id.app_header_btn_game);
  	mHeaderBtnGame.setOnClickListener(this);

  	Activity activity = getActivity();

  	// activityの種類を判別し、不要なボタンの非表示や選択状態を設定する
  	if (activity instanceof MainActivity) {
  		// INVISIBLE keeps the hidden buttons' space so the bar does not shift, while the game
  		// button uses GONE and gives its space up.
  		mHeaderBtnColony.setVisibility(View.INVISIBLE);
  		mHeaderBtnShop.setVisibility(View.INVISIBLE);
  		mHeaderBtnBook.setVisibility(View.INVISIBLE);
  		mHeaderBtnGame.setVisibility(View.GONE);
  		view.findViewById(R.id.app_header_ad).setVisibility(View.VISIBLE);
  	} else if (activity instanceof ShopMapActivity) {
  		// With no listener, a tap on the current screen's own button does nothing, and setSelected
  		// puts it in the selected drawable state.
  		mHeaderBtnShop.setOnClickListener(null);
  		mHeaderBtnShop.setSelected(true);
  	} else if (activity instanceof BookTopActivity) {
  		mHeaderBtnBook.setOnClickListener(null);
  		mHeaderBtnBook.setSelected(true);
  	}
  	imageViewNewBook = view.findViewById(R.id.app_header_image_book);
    // The badge starts hidden on every host; only the check in onResume can make it blink.
    imageViewNewBook.setVisibility(View.INVISIBLE);

  	long endTime = System.currentTimeMillis();
  	DebugLogger.i(TAG, "onCreateView　処理時間:" + (endTime -startTime) + "ms");
  	return view;
  }

  @Override
  public void onResume() {
  	long startTime = System.currentTimeMillis();
  	super.onResume();
  	final Activity activity = getActivity();
  	// The check is skipped on MainActivity, where the badge stays hidden. activity is captured as
  	// final so the worker thread can read its context.
  	if (activity != null && !(activity instanceof MainActivity)) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// checkNewData runs off the UI thread. The badge update is posted through
				// mHandler, which BaseFragment creates on the thread that constructed the
				// fragment, so imageViewNewBook is only touched there.
				final boolean newFlag = UtilityTool.checkNewData(activity.getApplicationContext());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(newFlag) {
							UtilityTool.setAnimationBlinking(imageViewNewBook);
						} else {
							UtilityTool.setOffAnimation(imageViewNewBook);
						}
					}
				});
			}
		}).start();
	}

  	// The logged time covers only starting the worker thread, not the data check itself.
  	long endTime = System.currentTimeMillis();
  	DebugLogger.i(TAG, "onResume　処理時間:" + (endTime -startTime) + "ms");
  };

  @Override
  public void onClick(View v) {
  	// 二重クリック防止
  	if (!mOneClickFlag) {
  		// After a tap that starts or finishes an activity the flag stays true; only the early
  		// returns below and onPause reset it, so further taps are ignored until this screen
  		// pauses.
  		mOneClickFlag = true;
  	} else {
  		return;
  	}
  	int id = v.getId();
  	Activity activity = this.getActivity();
  	if (activity != null) {
  		UserData userData = getUserData();
  		// 一時時刻の更新
  		if (activity instanceof MainActivity) {
  			// This stamp runs for every tapped button on MainActivity, including taps that then
  			// return early: the time is set to now when motivation is nonzero and cleared to null
  			// when it is zero.
  			if (userData.getMotivation() != 0) {
  				userData.setTemporaryTime(new Date());
  			} else {
  				userData.setTemporaryTime(null);
  			}
  		}
  		switch (id) {
  		// マップ画面へ遷移
  		case R.id.app_header_btn_colony:
  			// The colony button means going back to the map; on MainActivity there is nowhere to
  			// return to, so the tap is dropped and the flag released.
  			if (activity instanceof MainActivity) {
  				mOneClickFlag = false;
  				return;
  			} else {
  				// Going back to the map returns the user data to the caller through the result
  				// intent with result code RESULT_CANCELED.
  				Intent intentResult = activity.getIntent();
  				intentResult.putExtra("SET_USER_DATA", getUserData());
  				activity.setResult(Activity.RESULT_CANCELED, intentResult);
  				activity.finish();
  				break;
  			}
  			// ショップ画面へ遷移
  		case R.id.app_header_btn_shop:
  			if (activity instanceof ShopMapActivity) {
  				mOneClickFlag = false;
  				return;
  			}
  			// From a non-main host there are two outcomes. A screen not opened from MainActivity
  			// returns RESULT_OK with the user data to its caller and finishes. Otherwise it starts
  			// ShopMapActivity on top of itself.
  			Intent intent = new Intent(activity, ShopMapActivity.class);
  			intent.putExtra("SET_USER_DATA", userData);

  			if (activity instanceof MainActivity) {
  				// Only the MainActivity path sets SET_CALLED_MAIN to true; the other branches
  				// consult getCalledMainFlag() instead.
  				intent.putExtra("SET_CALLED_MAIN", true);
  				activity.startActivityForResult(intent, Consts.REQUEST_CODE_NEXT);
  			} else {
  				// A host reaching this line is neither MainActivity nor ShopMapActivity and is
  				// cast to BookTopActivity; while its progress bar is shown, the tap is dropped and
  				// the flag released.
  				if (((BookTopActivity)activity).progresBarIsShown()) {
  					mOneClickFlag = false;
  					return;
  				} else if (!getCalledMainFlag()) {
  					Intent intentResult = activity.getIntent();
  					intentResult.putExtra("SET_USER_DATA", userData);
  					activity.setResult(Activity.RESULT_OK, intentResult);
  					activity.finish();
  				} else {
  					activity.startActivityForResult(intent, Consts.REQUEST_CODE_NEXT);
  				}
  			}
  			break;
  			// 図鑑画面へ遷移
  		case R.id.app_header_btn_book:
  			if (activity instanceof BookTopActivity) {
  				mOneClickFlag = false;
  				return;
  			}
  			Intent intentBook = new Intent(activity, BookTopActivity.class);
  			intentBook.putExtra("SET_USER_DATA", userData);

  			// The same three-way choice as the shop button, but without a progress bar check.
  			if (activity instanceof MainActivity) {
  				intentBook.putExtra("SET_CALLED_MAIN", true);
  				activity.startActivityForResult(intentBook, Consts.REQUEST_CODE_NEXT);
  			}else if (!this.getCalledMainFlag()) {
  				Intent intentResult = activity.getIntent();
  				intentResult.putExtra("SET_USER_DATA", userData);
  				activity.setResult(Activity.RESULT_OK, intentResult);
  				activity.finish();
  			} else {
  				activity.startActivityForResult(intentBook, Consts.REQUEST_CODE_NEXT);
  			}
  			break;
  		case R.id.app_header_btn_game:
  			// Game and billing start their activity for a result from any host, with the same
  			// request code as the other screens.
  			Intent gameIntent = new Intent(activity, GameActivity.class);
  			gameIntent.putExtra("SET_USER_DATA", userData);
  			activity.startActivityForResult(gameIntent, Consts.REQUEST_CODE_NEXT);
  			break;
  		case R.id.app_header_btn_billing:
  			Intent billingIntent = new Intent(activity, BillingActivity.class);
  			billingIntent.putExtra("SET_USER_DATA", userData);
  			activity.startActivityForResult(billingIntent, Consts.REQUEST_CODE_NEXT);
  			break;
  		default:
  			break;
  		}
  	}
  }

  /**
   * MainActivityから遷移したかどうかを返却
   * @return
   */
  private boolean getCalledMainFlag() {
  	// A host that is not a BaseFragmentActivity, including a null one when the fragment is
  	// detached, counts as not opened from MainActivity.
  	FragmentActivity activity = getActivity();
  	if (activity instanceof BaseFragmentActivity) {
  		return ((BaseFragmentActivity)activity).getCalledMainFlag();
  	} else {
  		return false;
  	}
  }

  @Override
  public void onPause() {
  	super.onPause();
  	// Clearing the flag here re-arms the buttons once the screen leaves the foreground, for
  	// example when a started activity covers it, so taps work again on return.
  	mOneClickFlag = false;
  }
  
  /**
   * mHeaderBtnBilling is assigned only in onCreateView, so this must not be called before the view
   * exists.
   */
  public void setEnabledBillingButton(boolean enabled) {
	  mHeaderBtnBilling.setEnabled(enabled);
  }

}
