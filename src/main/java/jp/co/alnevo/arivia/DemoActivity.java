/*
 * Launch screen that makes sure the database exists, loads the notices in the background, shows
 * them one dialog at a time, and then hands off to the ending screen. onCreate creates the
 * database if it is missing and forces the loader to start. onLoadFinished stores the loaded list
 * and posts showInfoDialog to the handler. Each showInfoDialog call takes the head of mInfoList,
 * so the list shrinks until it is empty and startMain runs. startMain unlocks abilities from the
 * colony level, passes user data and launch figures to ArrivederciActivity, and finishes this
 * activity.
 */
package jp.co.alnevo.arivia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.ConstsArivia;
import jp.co.alnevo.arivia.data.InformationData;
import jp.co.alnevo.arivia.data.InformationElementData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.debug.UncaughtExceptionCatcher;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.GetInformationLoader;

/**
 * 起動画面。初回はDBを作成し、お知らせを順に表示してから終了画面経由でメイン画面を開始します。
 */
public class DemoActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<InformationData> {

	private static final String TAG = DemoActivity.class.getSimpleName();

	/** DBヘルパー */
	private AriviaDataBaseHelper mDbHelper;
	/** 未表示のお知らせ */
	private ArrayList<InformationElementData> mInfoList = new ArrayList<InformationElementData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// クラッシュログにアプリ情報を書けるようにする
		UncaughtExceptionCatcher.setContext(this);

		mDbHelper = AriviaDataBaseHelper.getInstance(getApplicationContext());
		// A failed createDataBase is only logged, so startup carries on without the database
		// having been created.
		if (!mDbHelper.existDataBase()) {
			try {
				mDbHelper.createDataBase();
			} catch (IOException e) {
				DebugLogger.e(TAG, e.getMessage());
			}
		}

		// お知らせ取得（onStartLoadingが無いので強制的に開始する）
		getSupportLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	public Loader<InformationData> onCreateLoader(int id, Bundle args) {
		// Loader id 0 is the only loader started, so id and args are not used.
		return new GetInformationLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<InformationData> loader, InformationData data) {
		// The loaded list replaces the initial empty list, and showInfoDialog consumes it from the
		// front.
		mInfoList = data.getInfoList();
		// onLoadFinished内ではダイアログを表示できないので後で表示する
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showInfoDialog();
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<InformationData> loader) {
	}

	/**
	 * 次のお知らせを表示します。無ければメイン画面を開始します。
	 */
	public void showInfoDialog() {
		// An empty list ends the chain, whether no notices arrived or all of them have been shown.
		if (mInfoList.isEmpty()) {
			startMain();
			return;
		}
		Bundle args = new Bundle();
		// remove(0) picks the first remaining notice and also shortens the queue, so the next call
		// shows the following one.
		args.putSerializable(ExtractionKey.SET_INFO_DATA, mInfoList.remove(0));
		InfoDaialogFragment dialog = new InfoDaialogFragment();
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), ExtractionKey.DIALOGID_TAG_INFOMATION);
	}

	/**
	 * お知らせのカロリーをユーザーに加算します。
	 */
	public void addCal(int cal) {
		mDbHelper.updateSugar(cal);
	}

	/**
	 * 到達したコロニーレベルの能力を設定し（DialogShopDrillと同じレベル）、
	 * 終了画面を経由してメイン画面を開始します。
	 */
	private void startMain() {
		// Worked example: level 9 sets motivation2 to 3, sweet rare to true and motivation3 to 5,
		// and leaves getCal unchanged. Level 2 only sets sweet rare to false.
		UserData userData = mDbHelper.getUserData();
		int colonyLevel = userData.getColonyLevel();
		if (colonyLevel >= 3) {
			userData.setFuncMotivation2(3);
		}
		// Sweet rare is set either way, unlike the other abilities, so it is cleared below level
		// 7.
		userData.setFuncSweetRare(colonyLevel >= 7);
		if (colonyLevel >= 9) {
			userData.setFuncMotivation3(5);
		}
		if (colonyLevel >= 10) {
			userData.setFuncGetCal(2);
		}
		Intent intent = new Intent(this, ArrivederciActivity.class);
		intent.putExtra(ExtractionKey.SET_USER_DATA, userData);
		// Elapsed milliseconds are divided by 1000 and then by 60 and truncated, so 150000 ms
		// gives 2 minutes.
		intent.putExtra(ExtractionKey.SET_PAST_MINUTES, (int) ((new Date().getTime() - userData.getLastTime().getTime()) / 1000 / 60));
		// The run record is incremented here, once each time startMain runs, and its return value
		// is sent as the run count.
		intent.putExtra(ExtractionKey.SET_RUN_COUNT, mDbHelper.incrementRecord(Consts.RECORD_TYPE_APPLI_RUN));
		intent.putExtra(ExtractionKey.SET_GET_KINOKO_FLAG, mDbHelper.isGetArivia(ConstsArivia.NO_EVENT_KINOKO));
		startActivity(intent);
		// finish takes the launch screen off the back stack, so Back doesn't return to it.
		finish();
	}
}
