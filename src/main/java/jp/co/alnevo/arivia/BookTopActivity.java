/*
 * Runs a two-tab book screen that pages through trivia and arivia entries. Lists are read from mDb
 * on worker threads and handed back through mHandler, so fragment work runs on the UI thread.
 * mMode, mPage, mTriviaMaxCount and the two lists are shared by getFirstId, movePage and setPage,
 * which turn an order id into a page and rebuild the list fragment. Details open as
 * TriviaDetailActivity or a dialog on small screens, or in the top pane on xlarge screens.
 * setTriviaMaxCount must run after mTriviaDataList is loaded, and onActivityResult stores the
 * detail result that the next onResume consumes.
 */
package jp.co.alnevo.arivia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.Consts.BOOK_MODE;
import jp.co.alnevo.arivia.data.TriviaData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.arivia.fragment.AriviaListFragment;
import jp.co.alnevo.arivia.fragment.BookTopFragment;
import jp.co.alnevo.arivia.fragment.TriviaDetailFragment;
import jp.co.alnevo.arivia.fragment.TriviaListFragment;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.UtilityTool;

/**
 * Clicks come from the page buttons and tabs, and horizontal flings from mGestureDetector, which
 * sees every touch in dispatchTouchEvent.
 */
public class BookTopActivity extends BaseFragmentActivity implements
		OnClickListener, OnGestureListener {

	private static final String TAG = BookTopActivity.class.getSimpleName();

	/**
	 * The page-turn sound is loaded in onCreate and played by setPage and showTriviaDetail.
	 */
	private static final int SE = R.raw.se_page;

	/**
	 * Shows a single AriviaData, either as a popup dialog or placed straight into the top pane by
	 * a fragment transaction. On dismiss it clears the host's show-detail flag.
	 */
	public static class AriviaDetailDaialogFragment extends
			BaseDialogFragment {

		private AriviaData mAriviaDatal;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The caller must set "SET_ARIVIA_DATA" in the arguments, as showAriviaDetailDialog
			// does; without arguments this line fails.
			mAriviaDatal = (AriviaData) getArguments().getSerializable(
					"SET_ARIVIA_DATA");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.dialog_arivia_detail, null,
					false);

			((ImageView) view
					.findViewById(R.id.dialog_arivia_detail_image_chara))
					.setImageBitmap(UtilityTool.getBitmapFromByteArray(mAriviaDatal.getAriviaImage()));

			((TextView) view.findViewById(R.id.dialog_arivia_detail_text_title))
					.setText(mAriviaDatal.getName(getActivity()
							.getApplicationContext()));

			TextView detail = ((TextView) view
					.findViewById(R.id.dialog_arivia_detail_text_detail));
			detail.setText(Html.fromHtml(mAriviaDatal.getDetail(getActivity()
					.getApplicationContext())));
			// LinkMovementMethod makes links in the HTML detail text respond to taps.
			detail.setMovementMethod(LinkMovementMethod.getInstance());

			// On small screens, touching the character area closes the dialog; on xlarge screens
			// the view stays in the top pane and has no such handler.
			if (!UtilityTool.isXlarge(getActivity())) {
				view.findViewById(R.id.dialog_arivia_detail_layout_chara)
						.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								AriviaDetailDaialogFragment.this.dismiss();
								return true;
							}
						});
			}

			return view;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new Dialog(getActivity(),
					R.style.Theme_CustomDialog);

		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// The type check guards the cast in case the fragment is attached to another activity.
			if (getActivity() instanceof BookTopActivity) {
				((BookTopActivity) getActivity()).setShowDetail(false);
			}
		}

	}

	/**
	 * mPage is 1-based and is recomputed by movePage whenever the mode or data changes.
	 */
	private BOOK_MODE mMode = BOOK_MODE.TRIVIA;
	private int mPage = 1;
	/**
	 * Stays -1 until setTriviaMaxCount runs; getFirstId then falls back to 1.
	 */
	private int mTriviaMaxCount = -1;
	/**
	 * Measured once in onWindowFocusChanged and passed to every trivia list fragment.
	 */
	private int mListViewHeight;
	private boolean mFirstFlag = true;
	private GestureDetector mGestureDetector ;
	private BookTopFragment mBookTopFragment;
	private ProgressBar mProgressBar;
	/**
	 * Holds the trivia detail result from onActivityResult until the onResume runnable reads it
	 * and sets it back to null.
	 */
	private Intent mResultTriviaDetailData = null;
	private boolean mShowDetailFlag = false;

	private ArrayList<TriviaData> mTriviaDataList;

	private ArrayList<AriviaData> mAriviaDataList;

	private AdView mAdView;

	/**
	 * Ceiling of list size over mTriviaMaxCount; stays 0 until setTriviaMaxCount runs.
	 */
	private int mTriviaMaxPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG, "BookTopActivity onCreate start");
		long start = System.currentTimeMillis();


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_top);

		mSoundEffect.loadSoundEffect(SE);


		mGestureDetector = new GestureDetector(getApplicationContext(), this);
		mBookTopFragment = (BookTopFragment) getSupportFragmentManager()
				.findFragmentById(R.id.book_top_fragment_list);

		mProgressBar = (ProgressBar) findViewById(R.id.book_top_progress);

		mAdView = (AdView)findViewById(R.id.book_top_adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		long end = System.currentTimeMillis();

		DebugLogger.i(TAG, "onCreate　処理時間:" + (end - start) + "ms");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		DebugLogger.i(TAG, "onWindowFocusChanged　start.");
		long start = System.currentTimeMillis();

		// View heights are only valid after layout, so the first focus gain is used, and
		// mFirstFlag makes sure it happens only once.
		if (hasFocus && mFirstFlag) {
			View view = findViewById(R.id.book_list_fragment_arivia);
			// リストを表示する枠の高さ
			mListViewHeight = view.getHeight();
			mFirstFlag = false;

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The database read runs off the UI thread; the fragment is only built after
					// the post below.
					mTriviaDataList = mDb.getReadTriviaList();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							addTriviaList(true);
						}
					});
				}
			}).start();
		}

		long end = System.currentTimeMillis();

		DebugLogger.i(TAG, "onWindowFocusChanged　処理時間:" + (end - start) + "ms");
	}

	public void setTriviaMaxCount(int max) {

		long start = System.currentTimeMillis();

		mTriviaMaxCount = max;

		// Ceiling division: 25 entries at 10 per page gives 2 with remainder 5, so 3 pages. An
		// empty list gives 0. max must be positive, because 0 would throw on division.
		mTriviaMaxPage = mTriviaDataList.size() / mTriviaMaxCount;
		if (mTriviaDataList.size() % mTriviaMaxCount != 0) {
			mTriviaMaxPage++;
		}

		// Jumps to the page that holds the first new trivia, or to page 1 if none is new.
		moveNewDataPage();

		long end = System.currentTimeMillis();

		DebugLogger.i(TAG, "setTriviaMaxCount　処理時間:" + (end - start) + "ms");
	}

	/**
	 * Gives the number of the first entry on the current page. Example: page 3 at 10 per page
	 * gives (3-1)*10+1 = 21.
	 */
	private int getFirstId() {
		int firstId = 1;
		if (mMode == BOOK_MODE.TRIVIA) {

			if (mTriviaMaxCount != -1) {
				// 最初のIDをセット
				firstId = (mPage - 1) * mTriviaMaxCount + 1;
			}

		} else {
			firstId = (mPage - 1) * Consts.MAX_ARIVIA_DISPLAY_COUNT + 1;
		}
		return firstId;
	}

	/**
	 * Commits are skipped while finishing. commitAllowingStateLoss avoids an exception after state
	 * is saved, at the cost of the change possibly not being restored.
	 */
	private void bookCommit(FragmentTransaction ft) {
		boolean isFinish = isFinishing();
		DebugLogger.i(TAG, "FragmentTransaction:" + isFinish);
		if (!isFinish) {
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Passes the whole list plus the first id and page size, and replaces whatever is in the list
	 * container.
	 */
	private void addTriviaList(boolean nextFlag) {

		TriviaListFragment fragmentTriviaList = new TriviaListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("SET_TRIVIA_LIST_HEIGHT", mListViewHeight);
		bundle.putInt("SET_TRIVIA_MAX_COUNT", mTriviaMaxCount);
		bundle.putInt("SET_FIRST_ID", getFirstId());
		bundle.putSerializable("SET_TRIVIA_DATA", mTriviaDataList);
		fragmentTriviaList.setArguments(bundle);

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.replace(R.id.book_list_fragment_arivia, fragmentTriviaList);

		bookCommit(ft);

	}

	private void addAriviaList(boolean nextFlag) {

		AriviaListFragment fragmentAriviaList = new AriviaListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("SET_FIRST_ID", getFirstId());
		bundle.putSerializable("SET_ARIVIA_DATA", mAriviaDataList);
		fragmentAriviaList.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.book_list_fragment_arivia, fragmentAriviaList);

		bookCommit(ft);

		// Hides the progress bar that changeTab shows while the arivia list loads.
		goneProgressBar();

	}

	/**
	 * プログレスを消す
	 */
	public void goneProgressBar() {
		if (mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void setShowDetail(boolean flag){
		mShowDetailFlag = flag;
	}

	public boolean getShowDetail(){
		return mShowDetailFlag;
	}

	/**
	 * 項目のタップ時に実行されるメソッド
	 */
	public void showTriviaDetail(final TriviaData data, final boolean updateFlag) {
		// Opens one trivia. The first view is marked as read and tracked separately, and a linked
		// arivia gets a cut-in. Small screens start a detail activity; xlarge screens fill the top
		// pane.
		long start = System.currentTimeMillis();

		if (updateFlag) {
			// On a first view, the status is written to GET on a worker thread, so the write is
			// not awaited.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mDb.updateStatus(BOOK_MODE.TRIVIA,
							data.getId(), Consts.BOOK_STATUS_GET);
				}
			}).start();
			mTracker.sendEvent("Trivia", "LookFirst", data.getNo(), 0L);
		} else {
			mTracker.sendEvent("Trivia", "LookSecondOver", data.getNo(), 0L);
		}

		// On small screens the list fragment is removed and the detail activity gets the full list
		// and order id. Its result comes back through onActivityResult and onResume.
		if (!UtilityTool.isXlarge(getApplicationContext())) {

			setStopBGM(false);

			fragmentRemove();
			Intent intent = new Intent(getApplicationContext(),
					TriviaDetailActivity.class);
			intent.putExtra("SET_TRIVIA_DATA_LIST", mTriviaDataList);
			intent.putExtra("SET_TRIVIA_DATA", data);
			intent.putExtra("SET_ORDER_ID", data.getOrderId());
			intent.putExtra("SET_USER_DATA", mUserData);
			// The cut-in flag is only sent on a first view of a trivia that links to an arivia.
			if (updateFlag) {
				if (data.checkLinkArivia()) {
					intent.putExtra("SET_SHOW_ARIVIA_FLAG", true);
				}
			}
			startActivityForResult(intent, Consts.REQUEST_CODE_TRIVIA_DETAIL);
		} else {

			Fragment removeFragment = getSupportFragmentManager()
					.findFragmentById(R.id.book_top_layout_top);
			// If the top pane already shows this trivia, the method returns early, with no sound
			// and no tab refresh.
			if (removeFragment != null) {
				if (removeFragment instanceof TriviaDetailFragment) {
					if (((TriviaDetailFragment) removeFragment)
							.getTriviaData().getId() == data.getId()) {
						return;
					}
				}
			}

			Bundle bundle = new Bundle();
			bundle.putSerializable("SET_TRIVIA_DATA", data);
			Fragment detailFragment = new TriviaDetailFragment();
			detailFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.book_top_layout_top, detailFragment);
			bookCommit(ft);

			// On xlarge screens, a first view of a linked trivia fetches its arivia, records it in
			// mUserData, plays the cut-in activity and marks the arivia NEW. This write runs on
			// the UI thread.
			if (updateFlag) {
				if (data.checkLinkArivia()) {
					AriviaData ariviaData = mDb.getSecretArivia(data.getAriviaId());
					if ( ariviaData != null ){

						mUserData.addGetArivia(
								new AriviaData(ariviaData.getId(),ariviaData.getPattern()));

						Intent intent = new Intent(this, CutinAriviaActivity.class);

						intent.putExtra("SET_ARIVIA_DATA", ariviaData);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_ariviacutin_open_enter,R.anim.activity_ariviacutin_open_exit);

						mDb.updateStatus(BOOK_MODE.ARIVIA,
								ariviaData.getId(), Consts.BOOK_STATUS_NEW);

					}

				}
			}
			// アリビアが新規でなければフラグをOFFとする
			mBookTopFragment.setBookTab();
		}
		// Plays on both screen sizes unless the early return above was taken.
		mSoundEffect.playOnce(SE);

		long end = System.currentTimeMillis();

		DebugLogger.i(TAG, "showTriviaDetail　処理時間:" + (end - start) + "ms");
	}

	public void showAriviaDetailDialog(final AriviaData data,
			boolean updateFlag) {

		AriviaDetailDaialogFragment ariviaDetailDialog = new AriviaDetailDaialogFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("SET_ARIVIA_DATA", data);
		ariviaDetailDialog.setArguments(bundle);

		// The dialog is not shown while finishing, to avoid starting a fragment transaction on a
		// closing activity.
		if (!UtilityTool.isXlarge(getApplicationContext())) {
			if (!isFinishing()) {
				ariviaDetailDialog.show(getSupportFragmentManager(),
						"common_dialog");
			}
		} else {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// On xlarge screens the dialog fragment replaces the top-pane content instead of
			// floating.
			ft.replace(R.id.book_top_layout_top, ariviaDetailDialog);
			bookCommit(ft);

		}

		// The status write and the new-data check run synchronously here. Once no new arivia
		// remains, the header and tab "new" animations are switched off.
		if (updateFlag) {
			mDb.updateStatus(BOOK_MODE.ARIVIA,
					data.getId(), Consts.BOOK_STATUS_GET);

			if (!mDb.checkNewData(Consts.BOOK_MODE.ARIVIA)) {
				UtilityTool.setOffAnimation(findViewById(R.id.app_header_image_book));
				UtilityTool.setOffAnimation(findViewById(R.id.book_list_image_new_arivia));
			}

			mTracker.sendEvent("Arivia", "LookFirst", data.getNo(), 0L);
		} else {
			mTracker.sendEvent("Arivia", "LookSecondOver",
					data.getNo(), 0L);
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while a list is loading so that page and tab state can't change
		// mid-load.
		if ( mProgressBar.isShown()){
			return;
		}

		switch (v.getId()) {
		case R.id.book_list_btn_left:
			previewPage();
			break;
		case R.id.book_list_btn_right:
			nextPage();
			break;
		case R.id.book_list_layout_trivia_tab:
			changeTab();
			break;
		case R.id.book_list_layout_arivia_tab:
			changeTab();
			break;
		}
	}

	public void fragmentRemove() {
		Fragment removeFragment = getSupportFragmentManager()
				.findFragmentById(R.id.book_list_fragment_arivia);
		if (removeFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.remove(removeFragment);
			bookCommit(ft);
		}
	}

	private void changeTab() {
		long start = System.currentTimeMillis();
		// Repeats the loading check because changeTab is reached from both tab ids.
		if (mProgressBar.isShown()) {
			return;
		}

		fragmentRemove();

		// The progress bar is shown only when going to arivia, because that list loads on a
		// thread; addAriviaList hides it.
		if (mMode == BOOK_MODE.TRIVIA) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		if (mMode == BOOK_MODE.TRIVIA) {
			mMode = BOOK_MODE.ARIVIA;
		} else {
			// Leaving arivia drops its list, so the next visit reloads it from mDb.
			mAriviaDataList = null;

			mMode = BOOK_MODE.TRIVIA;
		}

		mBookTopFragment.modeSet(mMode);

		// In arivia mode, moveNewDataPage skips the new-item search and lands on page 1.
		if (mMode == BOOK_MODE.ARIVIA) {

			if (mAriviaDataList == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mAriviaDataList = mDb.getAriviaList(1,
								Consts.MAX_COUNT_ARIVIA);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								moveNewDataPage();
							}
						});
					}
				}).start();

			} else {
				moveNewDataPage();
			}

		} else {
			moveNewDataPage();
		}

		if (mMode == BOOK_MODE.TRIVIA) {
			mTracker.sendEvent("Trivia", "Switch", "", 0L);
		} else {
			mTracker.sendEvent("Arivia", "Switch", "", 0L);
		}

		long end = System.currentTimeMillis();

		DebugLogger.i(TAG, "changeTab　処理時間:" + (end - start) + "ms");
	}

	private void nextPage() {

		long start = System.currentTimeMillis();

		int next = mPage + 1;
		// The bound is checked before mPage changes, so a refused move leaves the page as it was.
		if ( isOverLastPage(next)){
			return;
		}

		mPage++;
		if (mMode == BOOK_MODE.TRIVIA) {
			addTriviaList(true);
		} else {
			addAriviaList(true);
		}
		setPage(mPage);

		long end = System.currentTimeMillis();

		DebugLogger.i(TAG, "nextPage　処理時間:" + (end - start) + "ms");

	}

	private void previewPage() {
		if (mPage == 1) {
			return;
		}
		if (mPage == 1) {
			return;
		}

		// With back stack entries present, one is popped instead of building a new list fragment;
		// either way the page number drops by one.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			getSupportFragmentManager().popBackStack();
			setPage(--mPage);
		} else {
			mPage--;
			if (mMode == BOOK_MODE.TRIVIA) {
				addTriviaList(false);
			} else {
				addAriviaList(false);
			}
			setPage(mPage);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// The possibly changed user data goes back to the caller even though the result is
		// RESULT_CANCELED.
		intent.putExtra("SET_USER_DATA", mUserData);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	public int getAriviaMaxPage(){
		// Arivia always has 7 pages, whatever the list size.
		return 7;
	}

	/**
	 * Returns true when pageNo is past the last page. Example: with mTriviaMaxPage 3, page 4 is
	 * over. With an empty trivia list (0 pages), every page is over.
	 */
	public boolean isOverLastPage(int pageNo){
		boolean flag = true;
		if ( mMode == BOOK_MODE.TRIVIA){
			if (pageNo <= mTriviaMaxPage){
				flag = false;
			}

		}else{
			if (pageNo <= getAriviaMaxPage()){
				flag = false;
			}

		}

		return flag;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		long start = System.currentTimeMillis();

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Consts.REQUEST_CODE_TRIVIA_DETAIL) {

			mShowDetailFlag = false;
			// The progress bar covers the gap until onResume reloads the list and moves the page.
			mProgressBar.setVisibility(View.VISIBLE);

			mResultTriviaDetailData = data;

			// An update result refreshes the tab markers and drops the cached arivia list.
			if (resultCode == Consts.RESPONSE_CODE_UPDATE) {
				mBookTopFragment.setBookTab();

				mAriviaDataList = null;
			}

			if (data != null && data.getExtras() != null) {
				UserData userData = (UserData) data.getExtras().get(
						"SET_USER_DATA");
				if (userData != null) {
					mUserData = userData;
				}
			}

		} else if (requestCode == NEXT_ACTIVITY) {
			if (resultCode != RESULT_CANCELED) {
				// トリビア／アリビアタブが新規でなければフラグをOFFとする
				mBookTopFragment.setBookTab();

				mPage = 1;
				mMode = BOOK_MODE.TRIVIA;
				mAriviaDataList = null;

				mBookTopFragment.modeSet(mMode);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						moveNewDataPage();
					}
				}, 500);

			}
		}
		long end = System.currentTimeMillis();

		DebugLogger.i(TAG, "onActivityResult　処理時間:" + (end - start) + "ms");
	}

	public boolean progresBarIsShown() {
		return mProgressBar.isShown();
	}

	@Override
	protected void onPause() {
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		long start = System.currentTimeMillis();
		mAdView.resume();


		// Runs only after a detail result. The trivia list is reloaded off the UI thread, then the
		// page holding the returned order id (default 1) is shown.
		if (mResultTriviaDetailData != null) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					mTriviaDataList = mDb.getReadTriviaList();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A second resume before this runs posts again; the first run has
							// already moved the page and discarded the intent.
							if (mResultTriviaDetailData == null) {
								return;
							}

							int id = mResultTriviaDetailData.getIntExtra(
									"SET_ORDER_ID", 1);

							movePage(id);

							// intentの値を破棄
							mResultTriviaDetailData = null;

							goneProgressBar();
						}
					});
				}
			}).start();

		}

		long end = System.currentTimeMillis();

		DebugLogger.i(TAG, "onResume　処理時間:" + (end - start) + "ms");
	}

	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}

	/**
	 * Finds the order id of the first new trivia in list order; in arivia mode orderId stays 1.
	 */
	private void moveNewDataPage() {
		int orderId = 1;

		if (mMode == BOOK_MODE.TRIVIA) {
			for (TriviaData data : mTriviaDataList) {
				if (data.isNew()) {
					orderId = data.getOrderId();
					break;
				}
			}
		}

		movePage(orderId);
	}

	private void movePage(int id) {

		int divisionCount = 0;
		if (mMode == BOOK_MODE.TRIVIA) {
			divisionCount = mTriviaMaxCount;
		} else {
			divisionCount = Consts.MAX_ARIVIA_DISPLAY_COUNT;
		}

		// Example: id 23 at 10 per page gives (22/10)+1 = 3, and id 20 gives (19/10)+1 = 2.
		// divisionCount must be positive.
		mPage = ((id - 1) / divisionCount) + 1;

		if (mMode == BOOK_MODE.TRIVIA) {
			addTriviaList(true);
		} else {
			addAriviaList(true);
		}

		setPage(mPage);
	}

	/**
	 * Also plays the page sound, so every page change is audible.
	 */
	private void setPage(int page) {
		mSoundEffect.playOnce(SE);
		if (mMode == BOOK_MODE.TRIVIA) {
			int setNumber;

			// An empty trivia list shows "0/0", since mTriviaMaxPage is then 0 as well.
			if (mTriviaDataList.size() == 0) {
				setNumber = 0;
			} else {
				setNumber = page;
			}

			mBookTopFragment.setPage(setNumber + "/" + mTriviaMaxPage);
		} else {
			mBookTopFragment.setPage(page + "/" + getAriviaMaxPage());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {


		// The gesture detector sees every touch before any child view; a fling it handles is
		// consumed here.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false lets down events reach child views through super.dispatchTouchEvent.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Flings are ignored while a list is loading, just as clicks are.
		if ( mProgressBar.isShown()){
			return false;
		}

		float absX = Math.abs(velocityX);
		float absY = Math.abs(velocityY);

		// Only mostly horizontal flings faster than 500 pixels per second turn pages: a rightward
		// swipe goes back, a leftward swipe goes forward.
		if ( absX > absY){
			if ( absX  > 500){
				if ( e1.getX() < e2.getX()){
					previewPage();
				}else{
					nextPage();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
