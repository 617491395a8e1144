/*
 * Fills a vertical LinearLayout with one row per trivia id, from firstId through firstId plus the
 * row count minus one, taken from the "SET_TRIVIA_DATA" list. The row count comes from an earlier
 * measurement, or else from the "SET_TRIVIA_MAX_COUNT" argument. Failing both, a hidden dummy row
 * is laid out, the count is worked out from its height, passed to BookTopActivity, and the
 * progress bar is hidden. Tapping a row opens its detail through BookTopActivity.
 */
package jp.co.alnevo.arivia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.alnevo.arivia.BookTopActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.TriviaData;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.UtilityTool;

/**
 * 雑学一覧表示に使うフラグメント
 */
public class TriviaListFragment extends BaseFragment {

	private static final String TAG = TriviaListFragment.class.getSimpleName();

	private ArrayList<TriviaData> mTriviaDataList;
	/**
	 * Stays true until the first layout callback has measured the row height.
	 */
	private boolean mFirstFlag = true;
	/**
	 * -1 means not yet measured; the field keeps its value when the view is created again.
	 */
	private int mMaxCount = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		long startTime = System.currentTimeMillis();

		View view = inflater.inflate(R.layout.fragment_trivia_list, container, false);
		// Compared below with a dip value converted to pixels, so this is a pixel height.
		final int maxHeight = getArguments().getInt("SET_TRIVIA_LIST_HEIGHT");
		int maxCount = getArguments().getInt("SET_TRIVIA_MAX_COUNT", -1);
		final int firstId = getArguments().getInt("SET_FIRST_ID");
		mTriviaDataList = (ArrayList<TriviaData>) getArguments().getSerializable("SET_TRIVIA_DATA");

		final LinearLayout frame = ((LinearLayout) view.findViewById(R.id.fragment_trivia_list_layout));

		if (mMaxCount != -1) {
			// The end id is inclusive: firstId 11 with a count of 10 fills ids 11 to 20.
			setTriviaList(frame, firstId, mMaxCount - 1 + firstId);
		} else if (maxCount != -1) {
			setTriviaList(frame, firstId, maxCount - 1 + firstId);
		} else {
			// The thread only posts to mHandler, so the measuring runs wherever mHandler delivers,
			// after onCreateView has returned.
			new Thread(new Runnable() {

				@Override
				public void run() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							final View triviaView;
							TriviaData dummyData = new TriviaData(0, "", "", "");
							// measure a hidden dummy row to work out how many rows fit
							triviaView = addTriviaData(frame, dummyData, View.INVISIBLE);
							// Null when the fragment has no activity, in which case nothing is
							// measured.
							if (triviaView != null) {
								ViewTreeObserver viewTreeObserver = triviaView.getViewTreeObserver();
								viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

									@Override
									public void onGlobalLayout() {
										// mFirstFlag keeps the measuring to the first callback,
										// after which the listener is removed.
										if (mFirstFlag && (getActivity() != null)) {
											// The available height less a 20dip margin is divided
											// by one row's height: 1000 px less 40 px (20dip at
											// density 2) over a 96 px row gives 10 rows, as
											// integer division drops the remainder.
											mMaxCount = (maxHeight - UtilityTool.convertPxFromDip(TriviaListFragment.this
													.getActivity().getResources(), 20))
													/ triviaView.getHeight();
											((BookTopActivity) getActivity()).setTriviaMaxCount(mMaxCount);
											// Assumes the dummy is the frame's first child.
											frame.removeViewAt(0);
											setTriviaList(frame, firstId, firstId + (mMaxCount - 1));
											mFirstFlag = false;
											frame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
											((BookTopActivity) getActivity()).goneProgressBar();
										}
									}

								});
							}

						}
					});

				}
			}).start();

		}
		long endTime = System.currentTimeMillis();
		DebugLogger.i(TAG, "onCreateView　処理時間:" + (endTime - startTime) + "ms");
		return view;
	}

	/**
	 * Ids are 1-based, so id i reads list index i-1; ids past the end of the list give null data
	 * and add no row.
	 */
	private void setTriviaList(LinearLayout frame, int startId, int endId) {
		if (mTriviaDataList != null) {
			for (int i = startId; i <= endId; i++) {
				TriviaData data = null;
				if (i - 1 < mTriviaDataList.size()) {
					data = mTriviaDataList.get(i - 1);
				}
				addTriviaData(frame, data);
			}
		}

	}

	private View addTriviaData(LinearLayout frame, final TriviaData data) {
		return addTriviaData(frame, data, View.VISIBLE);
	}

	/**
	 * Returns the inflated row even when data is null and it is not attached, and null when there
	 * is no activity.
	 */
	private View addTriviaData(LinearLayout frame, final TriviaData data, int visibility) {
		View triviaView = null;
		long startTime = System.currentTimeMillis();

		if (getActivity() != null) {
			triviaView = getActivity().getLayoutInflater().inflate(R.layout.include_trivia_list, null);
			if (data != null) {
				final ImageView viewNew = (ImageView) triviaView.findViewById(R.id.include_trivia_list_image_new);

				// The marker image changes when the trivia links to an arivia.
				if (data.isNew()) {
					if (data.checkLinkArivia()) {
						viewNew.setImageResource(R.drawable.ic_exclamation_tirivia);
					} else {
						viewNew.setImageResource(R.drawable.ic_exclamation);
					}
					UtilityTool.setAnimationBlinking(viewNew);
				}

				// Secret rows show a placeholder title and get no click listener.
				if (data.isSecret()) {
					((TextView) triviaView.findViewById(R.id.include_trivia_list_text_title))
							.setText(getString(R.string.arivia_list_text_secret));
				} else {
					((TextView) triviaView.findViewById(R.id.include_trivia_list_text_title)).setText(data
							.getTitle(getActivity().getApplicationContext()));
					triviaView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BookTopActivity activity = (BookTopActivity) getActivity();

							// On xlarge screens every tap opens a detail; on other screens a tap
							// does so only while no detail is showing.
							if (UtilityTool.isXlarge(activity.getApplicationContext()) || !activity.getShowDetail()) {
								activity.setShowDetail(true);
								// A visible "new" mark means the first opening; the state is then
								// set to BOOK_STATUS_GET so it is not shown as new again.
								if (viewNew.isShown()) {
									UtilityTool.setOffAnimation(viewNew);
									activity.showTriviaDetail(data, true);
									data.setState(Consts.BOOK_STATUS_GET);
								} else {
									activity.showTriviaDetail(data, false);
								}
							}
						}
					});
				}
				// INVISIBLE, unlike GONE, keeps the row in layout, so the dummy row still gets a
				// measured height.
				triviaView.setVisibility(visibility);
				frame.addView(triviaView);
			}
			long endTime = System.currentTimeMillis();
			DebugLogger.i(TAG, "addTriviaData　処理時間:" + (endTime - startTime) + "ms");
		}
		return triviaView;
	}
}
