/*
 * Base for the app's fragments. It gives them a Handler for posting work back to the thread that
 * created the fragment, and a UserData snapshot taken in onCreate. getUserData prefers the host
 * BaseFragmentActivity's data and otherwise reads it from the AriviaDataBaseHelper singleton.
 */
package jp.co.alnevo.arivia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import jp.co.alnevo.arivia.BaseFragmentActivity;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.AriviaDataBaseHelper;

public class BaseFragment extends Fragment {

	/**
	 * ログ用TAG
	 */
	private static final String TAG = BaseFragment.class.getSimpleName();

	protected Handler mHandler = new Handler();
	protected UserData mUserData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long startTime = System.currentTimeMillis();
		mUserData = getUserData();
		long endTime = System.currentTimeMillis();
		DebugLogger.i(TAG, "onCreate　処理時間:" + (endTime - startTime) + "ms");
	}

	/**
	 * アクティビティから情報取得
	 */
	protected UserData getUserData() {
		FragmentActivity activity = getActivity();
		if(activity instanceof BaseFragmentActivity){
			return ((BaseFragmentActivity)activity).getUserData();
		} else {
			return AriviaDataBaseHelper.getInstance(getActivity()).getUserData();
		}
	}

}
