package jp.co.alnevo.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * raw リソースを繰り返し再生する BGM プレイヤー
 * マナーモード時は再生しません
 *
 * 止めたプレイヤーは再開せず、呼び出し側が作り直すので、stop で MediaPlayer を解放します。
 */
public class BGMPlayer {

	/** コンテキスト */
	private Context mContext;
	/** 作れなかった時、解放後は null */
	private MediaPlayer mPlayer;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param rawId 再生する raw リソースID
	 */
	public BGMPlayer(Context context, int rawId) {
		mContext = context;
		// create returns null when it fails. Every method then does nothing.
		mPlayer = MediaPlayer.create(context, rawId);
		if (mPlayer != null) {
			mPlayer.setLooping(true);
		}
	}

	public void start() {
		// Silent mode is checked at each start, not once.
		if (mPlayer != null && !UtilityTool.isSilentMode(mContext)) {
			mPlayer.start();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			// Once released the player is null, so start does nothing; a new BGMPlayer is needed
			// to play again.
			mPlayer.release();
			mPlayer = null;
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public void release() {
		// The same as stop. Calling both is harmless.
		stop();
	}
}
