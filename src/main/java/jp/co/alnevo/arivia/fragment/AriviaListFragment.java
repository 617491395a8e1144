/*
 * Shows one page of up to eight entries from a list of AriviaData, each entry in its own slot
 * view. onCreate reads a 1-based first id and the list from the arguments. onCreateView maps ids
 * mFirstId to mFirstId+7 onto the eight slots, and setAriviaData fills or hides each slot. Secret
 * entries show placeholder text and may open a hint dialog through the host, while other entries
 * open a detail dialog on the host BookTopActivity and clear their new badge first. onDestroyView
 * recycles the thumbnail bitmaps.
 */
package jp.co.alnevo.arivia.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.alnevo.arivia.BaseFragmentActivity;
import jp.co.alnevo.arivia.BookTopActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.UtilityTool;

public class AriviaListFragment extends BaseFragment {

	/**
	 * ログ用TAG
	 */
	private static final String TAG = AriviaListFragment.class.getSimpleName();

	/**
	 * Slot views at indices 0 to 7, filled in onCreateView and walked again in onDestroyView.
	 */
	private View[] mAriviaViewArray;
	private ArrayList<AriviaData> mAriviaDataList;
	/**
	 * 1-based id of this page's first entry; the entry for id i sits at list index i - 1.
	 */
	private int mFirstId;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry SET_FIRST_ID and SET_ARIVIA_DATA; if the list is null, no slot
		// is filled and every slot keeps its layout state.
		mFirstId = getArguments().getInt("SET_FIRST_ID");
		mAriviaDataList = (ArrayList<AriviaData>) getArguments().getSerializable("SET_ARIVIA_DATA");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_arivia_list, container, false);
		// レイアウト中の子要素取得
		mAriviaViewArray = new View[Consts.MAX_ARIVIA_DISPLAY_COUNT];
		mAriviaViewArray[0] = view.findViewById(R.id.fragment_arivia_list_ant1);
		mAriviaViewArray[1] = view.findViewById(R.id.fragment_arivia_list_ant2);
		mAriviaViewArray[2] = view.findViewById(R.id.fragment_arivia_list_ant3);
		mAriviaViewArray[3] = view.findViewById(R.id.fragment_arivia_list_ant4);
		mAriviaViewArray[4] = view.findViewById(R.id.fragment_arivia_list_ant5);
		mAriviaViewArray[5] = view.findViewById(R.id.fragment_arivia_list_ant6);
		mAriviaViewArray[6] = view.findViewById(R.id.fragment_arivia_list_ant7);
		mAriviaViewArray[7] = view.findViewById(R.id.fragment_arivia_list_ant8);

		// 表示要素の設定
		int endId = mFirstId + 7;
		// Example: mFirstId 9 covers ids 9 to 16, which are list indices 8 to 15, in slots 0 to 7.
		// With a list of 12 entries, slots 4 to 7 get null and are hidden.
		if (mAriviaDataList != null) {
			for (int i = mFirstId, j = 0; i <= endId; i++, j++) {

				AriviaData data = null;
				if(i-1 < mAriviaDataList.size()){
					data = mAriviaDataList.get(i - 1);
				}
				setAriviaData(mAriviaViewArray[j], data);
			}
		}
		return view;
	}

	/**
	 * リストに識別する情報をセットする
	 *
	 * @param ariviaView
	 * @param data
	 */
	private void setAriviaData(View ariviaView, final AriviaData data) {
		// アリビア情報が存在すれば以下の処理
		if (data != null) {
			final ImageView viewNew = (ImageView) ariviaView
					.findViewById(R.id.include_arivia_list_image_new);

			if (data.isNew()) {
				// 新規フラグが立っていれば点滅アニメーション
				UtilityTool.setAnimationBlinking(viewNew);
			} else {
				// 新規でなければ非表示とする
				viewNew.setVisibility(View.INVISIBLE);
			}

			TextView textName = (TextView) ariviaView
					.findViewById(R.id.include_arivia_list_text_name);
			ImageView imageFrame = (ImageView) ariviaView
					.findViewById(R.id.include_arivia_list_image_frame);
			ImageView imageChara = (ImageView) ariviaView
					.findViewById(R.id.include_arivia_list_image_chara);
			// The thumbnail is set for secret entries too and only hidden, so onDestroyView finds
			// a bitmap in every slot that had data.
			imageChara.setImageBitmap(UtilityTool.getBitmapFromByteArray(data.getThumImage()));

			if (data.isSecret()) {
				// シークレット情報はタイトルをシークレット用の文言に
				// サムネイルは非表示、枠ははてなマークとする
				textName.setText(getString(R.string.arivia_list_text_secret));
				imageChara.setVisibility(View.INVISIBLE);
				View.OnClickListener clickListener = null;
				// The hint is tappable only when the user's glasses function is on and the entry
				// has a non-empty hint. Otherwise the null listener removes any click handling
				// from the slot.
				if(mUserData.getFuncGlasses() && !TextUtils.isEmpty(data.getHint(getActivity().getApplicationContext()))){
					clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The hint text is fetched again at click time, using the activity's
							// current context.
							showCommonDialog(data.getHint(getActivity().getApplicationContext()), getString(R.string.common_word_ok));
						}
					};
				}
				ariviaView.setOnClickListener(clickListener);
				imageFrame.setImageResource(R.drawable.ballon_question);
			} else {
				textName.setText(data.getName(getActivity().getApplicationContext()));
				imageChara.setVisibility(View.VISIBLE);
				ariviaView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BookTopActivity activity = (BookTopActivity) getActivity();
						// On extra-large screens a tap always opens the detail. Elsewhere it opens
						// only while the host's show-detail flag is false, and setting the flag to
						// true keeps a second tap from opening another dialog.
						if (UtilityTool.isXlarge(activity.getApplicationContext())
								|| !activity.getShowDetail()) {
							// 2重起動防止
							activity.setShowDetail(true);
							// The blinking badge shows the entry is still new; opening it marks
							// state BOOK_STATUS_GET, stops the blink and passes true to the detail dialog.
							if (viewNew.isShown()) {
								// 新規取得フラグが立っていれば取得
								// 点滅アニメーション終了
								data.setState(Consts.BOOK_STATUS_GET);
								UtilityTool.setOffAnimation(viewNew);
								activity.showAriviaDetailDialog(data, true);
							} else {
								activity.showAriviaDetailDialog(data, false);
							}
						}
					}
				});
				imageFrame.setImageResource(R.drawable.book_ballon);
			}
			ariviaView.setVisibility(View.VISIBLE);
		} else {
			// アリビア情報が存在しなければ非表示
			ariviaView.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * ダイアログ表示
	 *
	 * @param message
	 * @param positiveText
	 */
	private void showCommonDialog(String message, String positiveText) {
		FragmentActivity activity = getActivity();
		if(activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity)activity).showCommonDialog(message, positiveText);
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugLogger.i(TAG, "onDestroyView　start. mFirstId:" + mFirstId);
		// キャラクター画像の解放
		for (View view : mAriviaViewArray) {
			ImageView imageChara = (ImageView) view
					.findViewById(R.id.include_arivia_list_image_chara);
			// Slots hidden for missing data are walked too; a slot whose image has no drawable is
			// skipped.
			BitmapDrawable bd = (BitmapDrawable) imageChara.getDrawable();
			if(bd != null){
				Bitmap bmp = bd.getBitmap();
				// After recycle, the drawable is cleared so the view never draws the recycled
				// bitmap.
				bmp.recycle();
			}
			imageChara.setImageDrawable(null);
		}
	}

}
