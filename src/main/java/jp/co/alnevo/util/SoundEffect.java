/*
 * Plays short sounds through one SoundPool. loadSoundEffect replaces the pool and loads the given
 * resources on a background thread, recording resource-ID-to-sound-ID pairs in a table. playOnce
 * and playInfinity look up that ID and play it unless UtilityTool reports silent mode. Only the
 * most recent play ID is kept, so stopSoundEffect stops the latest stream whatever resId it
 * receives. releaseSoundEffect frees the pool, and a later play then finds no table and returns
 * false.
 */
package jp.co.alnevo.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import jp.co.alnevo.debug.DebugLogger;

/**
 * SoundPoolを使用した効果音再生クラス
 * 該当クラスからの再生はマナーモードチェックを行います
 *
 */
public class SoundEffect {

    private static final String TAG = SoundEffect.class.getSimpleName();

    /** コンテキスト */
    private Context mContext;
    /** unique用SoundPool */
    private SoundPool mUniqueSoundPlayer;
    /** 再生ID */
    private int mPlayId = -1;
    /** リソースIDとサウンドIDの対応表 */
    private SparseIntArray mLoadIdList;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public SoundEffect(Context context) {
        mContext = context;
    }

    /**
     * サウンドロード
     * @param resources load渡す音源のリソースID
     */
    public void loadSoundEffect(final int... resources) {

        if (mUniqueSoundPlayer != null) {
            mUniqueSoundPlayer.release();
            mUniqueSoundPlayer = null;
        }

        // maxStreams equals the number of resources, so that many sounds can play at once.
        mUniqueSoundPlayer = new SoundPool(resources.length, AudioManager.STREAM_MUSIC, 0);
        mLoadIdList = new SparseIntArray(resources.length);
        // ロードスレッドは自分のプールと対応表を使う（UIスレッドでのリリース後も落ちない）
        final SoundPool soundPool = mUniqueSoundPlayer;
        final SparseIntArray loadIdList = mLoadIdList;

        new Thread(new Runnable() {

            @Override
            public void run() {

                for (int resId : resources) {
                    int loadId = soundPool.load(mContext, resId, 1);
                    // Writes take the same lock as playSoundEffect. Until a resource's entry is
                    // put, playing it returns false.
                    synchronized (SoundEffect.this) {
                        loadIdList.put(resId, loadId);
                    }
                }
            }
        }).start();
    }

    /**
     * 音源再生（１回のみ）
     * @param resId 再生させるリソースID
     */
    public boolean playOnce(int resId) {
        return playSoundEffect(resId, 0);
    }

    /**
     * 音源再生（無限ループ）
     * @param resId 再生させるリソースID
     */
    public boolean playInfinity(int resId) {
        return playSoundEffect(resId, -1);
    }

    /**
     * 音源再生処理
     * @param resId 再生させるリソースID
     * @param loop 再生回数
     * @return 再生の可否
     */
    private synchronized boolean playSoundEffect(int resId, final int loop) {
        boolean ret = false;

        if (UtilityTool.isSilentMode(mContext)) {
            //マナーモード時
            ret = false;
        } else {
            if (mLoadIdList == null) {
                DebugLogger.i(TAG, "mLoadIdList == null");
                ret = false;
            } else {
                // -10 marks a resource that has no entry in the table yet.
                int soundId = mLoadIdList.get(resId, -10);
                if (soundId == -10) {
                    DebugLogger.i(TAG, "soundId == -10");
                    ret = false;
                } else {
                    // A loop value of 0 plays once and -1 loops forever. SoundPool returns 0 when
                    // it cannot play, which makes the result false.
                    mPlayId = mUniqueSoundPlayer.play(soundId, 1.0f, 1.0f, 1, loop, 1.0f);
                    ret = (mPlayId != 0);
                }
            }
        }

        return ret;
    }

    /**
     * 音源停止
     * @param resId 停止させるリソースID
     * @return 停止の可否
     */
    public boolean stopSoundEffect(int resId) {
        boolean ret = false;

        // After releaseSoundEffect, mPlayId is -1, so this returns false without touching the
        // released pool.
        int playId = mPlayId;

        if (playId < 0) {
            ret = false;
        } else {
            mUniqueSoundPlayer.stop(playId);
            ret = true;
        }

        return ret;
    }

    /**
     * 音源 Release
     */
    public synchronized void releaseSoundEffect() {
        if (mUniqueSoundPlayer != null) {
            mUniqueSoundPlayer.release();
            mUniqueSoundPlayer = null;
        }
        mPlayId = -1;

        if (mLoadIdList != null) {
            mLoadIdList.clear();
            mLoadIdList = null;
        }

    }

}
