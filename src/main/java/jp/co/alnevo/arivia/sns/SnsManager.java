package jp.co.alnevo.arivia.sns;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * SNSとの連携操作の管理を行うクラス。 login(),post()などの各処理の結果はActivityに通達すること。
 *
 */
public interface SnsManager {

	/**
	 * 初期化処理
	 */
	void initialize();

	/**
	 * 解放処理
	 */
	void onFinalize();

	/**
	 * SNS認証を行っているかを返す
	 * @return 認証されている場合、true
	 */
	boolean isAuthorized();

	/**
	 * SNSログイン
	 */
	void login();

	/**
	 * SNSログアウト
	 */
	void logout();

	/**
	 * テキストを添えて書き込む
	 *
	 * @param message
	 *            書き込むテキスト
	 */
	void post(String message);

	/**
	 * テキストと画像を添えて書き込む
	 *
	 * @param message
	 *            テキスト
	 * @param image
	 *            画像
	 */
	void post(String message, Bitmap image);

	/**
	 * Passes an Activity result on to the manager. Managers with no result handling may leave this
	 * empty.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);

}
