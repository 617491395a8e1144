/*
 * Shows the title of the trivia passed as "SET_TRIVIA_DATA" and, on each resume, draws its detail
 * text into a TriviaDetailLayout. When "SET_SHOW_ARIVIA_FLAG" is set, it looks up the secret
 * arivia linked to the trivia, adds it to the user's count, marks it new in the database and
 * starts the cut-in activity after a delay. Page moving on the host TriviaDetailActivity is turned
 * off for this reveal and turned back on here only when no arivia is found.
 */
package jp.co.alnevo.arivia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.alnevo.arivia.CutinAriviaActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.TriviaDetailActivity;
import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.TriviaData;
import jp.co.alnevo.arivia.view.TriviaDetailLayout;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.AriviaDataBaseHelper;

/**
 * 雑学の詳細ウィンドウに使うフラグメント
 */
public class TriviaDetailFragment extends BaseFragment {

	private static final String TAG = TriviaDetailFragment.class.getSimpleName();

	private TriviaData mData;
	private TriviaDetailLayout mTriviaDetailLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		long startTime = System.currentTimeMillis();

		final View view = inflater.inflate(R.layout.fragment_trivia_detail, container, false);
		// Without this argument mData stays null, so no title is set and mTriviaDetailLayout is
		// never assigned, while onResume uses both.
		mData = (TriviaData) getArguments().getSerializable("SET_TRIVIA_DATA");
		boolean showAriviaFlag = getArguments().getBoolean("SET_SHOW_ARIVIA_FLAG", false);

		if (mData != null) {
			((TextView) view.findViewById(R.id.fragment_trivia_detail_text_title)).setText(mData
					.getTitle(getActivity().getApplicationContext()));
			mTriviaDetailLayout = (TriviaDetailLayout) view.findViewById(R.id.fragment_trivia_detail_layout);

			if (showAriviaFlag) {
				// The flag path needs the host to be a TriviaDetailActivity, or this cast throws.
				final TriviaDetailActivity activity = (TriviaDetailActivity) getActivity();
				// Page moving is turned off before the lookup; only the not-found branch below
				// turns it back on.
				activity.setEnableMovePageFlag(false);
				int ariviaId = mData.getAriviaId();
				DebugLogger.i(TAG, "仲間になるアリビアID：" + ariviaId);
				AriviaDataBaseHelper db = AriviaDataBaseHelper.getInstance(activity);
				final AriviaData ariviaData = db.getSecretArivia(ariviaId);
				if (ariviaData != null) {
					activity.addUserDataAriviaCount(ariviaData);
					final Intent intent = new Intent(activity, CutinAriviaActivity.class);
					intent.putExtra("SET_ARIVIA_DATA", ariviaData);
					// The cut-in starts 1500 ms later with request code REQUEST_CODE_ARIVIA_CUTIN, so the detail view
					// shows first.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							activity.startActivityForResult(intent, Consts.REQUEST_CODE_ARIVIA_CUTIN);
							activity.overridePendingTransition(R.anim.activity_ariviacutin_open_enter,
									R.anim.activity_ariviacutin_open_exit);

						}

					}, 1500);
					// The status is written at once, before the delayed cut-in has started.
					db.updateStatus(Consts.BOOK_MODE.ARIVIA, ariviaData.getId(), Consts.BOOK_STATUS_NEW);
				} else {
					activity.setEnableMovePageFlag(true);
				}
			}

		}
		long endTime = System.currentTimeMillis();
		DebugLogger.i(TAG, "onCreateView　処理時間:" + (endTime - startTime) + "ms");

		return view;
	}

	/**
	 * Null when no trivia was passed in the arguments.
	 */
	public TriviaData getTriviaData() {
		return mData;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting to the view's queue moves the drawing to a later turn of the UI message loop,
		// and it repeats on every resume.
		getView().post(new Runnable() {

			@Override
			public void run() {

				mTriviaDetailLayout
						.drawTriviaDetail(mData.getDetail(TriviaDetailFragment.this.getActivity().getApplicationContext()));

			}
		});

	}

}
