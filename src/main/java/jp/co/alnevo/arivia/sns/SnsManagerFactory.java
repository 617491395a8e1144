/*
 * Creates SnsManager instances and records each one only through a weak reference, so the list
 * never keeps a manager alive. getCreatedManagerList returns the managers that are still
 * reachable.
 */
package jp.co.alnevo.arivia.sns;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 各種SnsManagerの生成を行うファクトリ―クラス。 管理しやすいように生成されたManagerをリストで保持する。
 * Managerはweakで保持する。
 *
 */
public class SnsManagerFactory {
	/**
	 *  SNSのmanager。生成したmanagerはここに登録する
	 */
	private List<WeakReference<SnsManager>> mCreatedManagerList = new ArrayList<WeakReference<SnsManager>>();

	/**
	 * 生成されたManagerを全て取得する
	 *
	 * @return
	 */
	public List<SnsManager> getCreatedManagerList() {
		// Managers that have been collected are skipped, but their empty references stay in
		// mCreatedManagerList.
		List<SnsManager> resultList = new ArrayList<SnsManager>();
		for (WeakReference<SnsManager> manager : mCreatedManagerList) {
			SnsManager elem = manager.get();
			if (elem != null)
				resultList.add(elem);
		}
		return resultList;
	}

	/**
	 * TwitterManagerを生成する。
	 *
	 * @param activity
	 *            Managerが持つActivity
	 * @return
	 */
	public SnsManager createTwitterManager(Activity activity) {
		final String oauthConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
		final String oauthConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
		SnsManager twitterManager = new TwitterManager(oauthConsumerKey,
				oauthConsumerSecret, activity);
		// Registering happens before the manager is returned, so every created manager appears in
		// later lists until it is collected.
		mCreatedManagerList.add(new WeakReference<SnsManager>(twitterManager));
		return twitterManager;
	}

}
