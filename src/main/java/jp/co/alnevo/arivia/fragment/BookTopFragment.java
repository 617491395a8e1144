/*
 * Shows the top bar of the book screen: page arrows, a page label and two tabs, Trivia and Arivia,
 * each with a new badge and a completion percentage. Clicks go to the host activity, which must
 * implement View.OnClickListener, and modeSet only decides which tab is active and tappable.
 * setBookTab loads the new flags and collection percentages on a worker thread and posts the tab
 * updates through mHandler. setPage and modeSet touch views assigned here, so they need
 * onCreateView to have run.
 */
package jp.co.alnevo.arivia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.UtilityTool;

public class BookTopFragment extends BaseFragment {

	/**
	 * ログ用TAG
	 */
	private static final String TAG = BookTopFragment.class.getSimpleName();

	private TextView mTextPage;

	// 図鑑タブ
	private ImageView mTabImageArivia;
	private ImageView mTabImageTrivia;
	private TextView mTabTextAriviaCollect;
	private TextView mTabTextTriviaCollect;
	private View mTabNewArivia;
	private View mTabNewTrivia;
	private View mButtonArivia;
	private View mButtonTrivia;

	private AriviaDataBaseHelper mDb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		long startTime = System.currentTimeMillis();
		// レイアウト設定
		View view =inflater.inflate(R.layout.fragment_book_top, container, false);
		// ページ遷移
		view.findViewById(R.id.book_list_btn_left).setOnClickListener((View.OnClickListener) getActivity());
		view.findViewById(R.id.book_list_btn_right).setOnClickListener((View.OnClickListener) getActivity());
		// タブ
		// ボタン押したらタブ変更
		mButtonArivia = view
				.findViewById(R.id.book_list_layout_arivia_tab);
		mButtonTrivia = view
				.findViewById(R.id.book_list_layout_trivia_tab);
		mTabImageArivia = (ImageView) view.findViewById(R.id.book_list_image_arivia_tab);
		mTabImageTrivia = (ImageView) view.findViewById(R.id.book_list_image_trivia_tab);
		mTabNewTrivia = view.findViewById(R.id.book_list_image_new_trivia);
		mTabNewArivia = view.findViewById(R.id.book_list_image_new_arivia);
		mTabTextAriviaCollect = (TextView) view.findViewById(R.id.book_list_text_arivia_tab);
		mTabTextTriviaCollect = (TextView) view.findViewById(R.id.book_list_text_trivia_tab);

		// 表示モード設定
		modeSet(Consts.BOOK_MODE.TRIVIA);

		// ページラベル
		mTextPage = (TextView) view.findViewById(R.id.book_list_text_page);
		// mDb must be assigned before setBookTab runs, because its worker thread reads it.
		mDb = AriviaDataBaseHelper.getInstance(getActivity());

		// 以下のメソッド内で非同期でタブの更新処理
		setBookTab();


		long endTime = System.currentTimeMillis();
		DebugLogger.i(TAG, "onCreateView　処理時間:" + (endTime - startTime) + "ms");
		// 描画処理完了
		return view;
	}

	/**
	 * 図鑑のタブ表示変更
	 */
	public void setBookTab() {
		// Each call starts a new thread, so calling it again reloads the badges and percentages
		// from the database.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database reads run off the UI thread, and the results are captured as finals
				// for the posted update.
				final boolean newTrivia = mDb.checkNewData(Consts.BOOK_MODE.TRIVIA);
				final boolean newArivia = mDb.checkNewData(Consts.BOOK_MODE.ARIVIA);
				// Index 0 holds the Trivia completion percent and index 1 the Arivia one, as the
				// two tab texts below use them.
				final int[] bookCollection = mDb.getBookCollection();

				mHandler.post(new Runnable() {
					@Override
					public void run() {

						if (newTrivia) {
							// 新規フラグが立っていれば点滅開始
							UtilityTool.setAnimationBlinking(mTabNewTrivia);
						} else {
							UtilityTool.setOffAnimation(mTabNewTrivia);
						}
						if (newArivia) {
							// 新規フラグが立っていれば点滅開始
							UtilityTool.setAnimationBlinking(mTabNewArivia);
						} else {
							UtilityTool.setOffAnimation(mTabNewArivia);
						}
						// とりのにっきのコンプ率表示
						mTabTextTriviaCollect.setText(bookCollection[0] + "%");
						// アリビアの絵のコンプ率表示
						mTabTextAriviaCollect.setText(bookCollection[1] + "%");
					}
				});

			}
		}).start();
	}

	/**
	 * ページラベルセット
	 *
	 * @param page
	 */
	public void setPage(String page) {
		// mTextPage is only set in onCreateView, so this must not be called before it.
		mTextPage.setText(page);
	}

	/**
	 * 表示モード変更
	 */
	public void modeSet(Consts.BOOK_MODE mode) {
		// The active tab loses its listener, uses the display background, shows its collection
		// text and is brought to the front. The other tab gets the host's listener and the
		// selector background, and hides its text. Any mode other than TRIVIA selects the Arivia
		// tab; in TRIVIA mode only the Arivia tab is tappable.
		if (mode == Consts.BOOK_MODE.TRIVIA) { // とりのにっきモード時は日記タブを選定
			mButtonTrivia.setOnClickListener(null);
			mButtonTrivia.setBackgroundResource(R.drawable.book_btn_display);
			mTabImageTrivia
					.setImageResource(R.drawable.book_btn_tori_diary_display);
			mTabTextTriviaCollect.setVisibility(View.VISIBLE);
			// 図鑑の絵タブ
			mButtonArivia.setOnClickListener((View.OnClickListener) getActivity());
			mButtonArivia.setBackgroundResource(R.drawable.selector_book_btn_tab);
			mTabImageArivia
					.setImageResource(R.drawable.book_btn_ari_picture_normal);
			mTabTextAriviaCollect.setVisibility(View.GONE);
			// bringToFront draws the active tab over its neighbour where the two overlap.
			mButtonTrivia.bringToFront();
		} else { // 図鑑の絵モード時は絵を選定
			mButtonTrivia.setOnClickListener((View.OnClickListener) getActivity());
			mButtonTrivia.setBackgroundResource(R.drawable.selector_book_btn_tab);
			mTabImageTrivia
					.setImageResource(R.drawable.book_btn_tori_diary_normal);
			mTabTextTriviaCollect.setVisibility(View.GONE);
			mButtonArivia.setOnClickListener(null);
			mButtonArivia.setBackgroundResource(R.drawable.book_btn_display);
			mTabImageArivia
					.setImageResource(R.drawable.book_btn_ari_picture_display);
			mTabTextAriviaCollect.setVisibility(View.VISIBLE);
			mButtonArivia.bringToFront();
		}
	}

}
