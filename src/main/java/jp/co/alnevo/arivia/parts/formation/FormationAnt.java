/*
 * Runs two ant formations one after the other and then reports the end to the fragment. The
 * constructor builds the formation for the first pattern number, and add, draw and update are
 * passed straight to it. When that formation calls its FormationListener, the second pattern
 * number replaces it, and the next such call goes to the fragment's listener. The screen size is
 * stored so each new formation gets it before its first add.
 */
package jp.co.alnevo.arivia.parts.formation;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import jp.co.alnevo.arivia.fragment.AntMainFragment;
import jp.co.alnevo.debug.DebugLogger;

/**
 * 蟻隊列管理クラス
 * 
 */
public class FormationAnt {

    /** タグ */
    private static final String TAG = FormationAnt.class.getSimpleName();

    /** 蟻 */
    private FormationBase mFormation = null;

    /** 蟻隊列パターン配列 */
    private int[] mFormationPatternArray;

    /** 隊列が終了したリナナー */
    private AntMainFragment.EndFormationListener mEndFormationListener = null;

    /** 2つ目の隊列が終了した場合、true */
    private boolean mEndTwoFormation = false;

    /** 画面の横幅 */
    private float mScreenWidth;
    /** 画面の縦幅 */
    private float mScreenHeight;

    /**
     * コンストラクタ.
     * 
     * @param formationAntArray
     *            隊列パターン
     * @param screenWidth
     *            画面横幅
     * @param screenHeight
     *            画面の縦幅
     * @param endFormationListener
     *            リスナー
     */
    public FormationAnt(final int[] formationAntArray, final float screenWidth,
            final float screenHeight,
            final AntMainFragment.EndFormationListener endFormationListener) {
        DebugLogger.i(TAG, "隊列パターン" + formationAntArray + "セット");

        mFormationPatternArray = formationAntArray;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mEndFormationListener = endFormationListener;
        init(mFormationPatternArray[0]);
    }

    /**
     * コンストラクタ.
     * 
     * @param formationAntArray
     *            隊列パターン
     * @param endFormationListener
     *            リナナー
     */
    public FormationAnt(final int[] formationAntArray,
            final AntMainFragment.EndFormationListener endFormationListener) {
        // With this constructor the screen size is zero, so positions scaled by mWidth or mHeight
        // and the off-screen bounds in FormationBase are all zero.
        this(formationAntArray, 0.0f, 0.0f, endFormationListener);
    }

    /**
     * 隊列タイプごとの蟻を生成する。
     * 
     * @param type
     *            蟻タイプ
     */
    private void init(final int type) {
        // A number outside 1 to 8 leaves mFormation as it was, which is null before the first
        // formation.
        if (type == 1) {
            mFormation = new Formation1(new FormationListener());
        } else if (type == 2) {
            mFormation = new Formation2(new FormationListener());
        } else if (type == 3) {
            mFormation = new Formation3(new FormationListener());
        } else if (type == 4) {
            mFormation = new Formation4(new FormationListener());
        } else if (type == 5) {
            mFormation = new Formation5(new FormationListener());
        } else if (type == 6) {
            mFormation = new Formation6(new FormationListener());
        } else if (type == 7) {
            mFormation = new Formation7(new FormationListener());
        } else if (type == 8) {
            mFormation = new Formation8(new FormationListener());
        }

        if (mFormation != null) {
            mFormation.setScreenSize(mScreenWidth, mScreenHeight);
        }
    }

    /**
     * 個体を追加する。
     */
    public void add() {
        // FormationBase.add places nothing until the first ant of the waiting row has mPastFrames
        // of at least 30, and update raises that count, so rows appear only as update keeps
        // running.
        mFormation.add();
    }

    /**
     * 描画処理
     * 
     * @param gl
     *            GLエンジン
     * @param resId
     *            テクスチャ
     */
    public void draw(final GL10 gl, final int resId) {
        mFormation.draw(gl, resId);
    }

    /**
     * 更新処理をする。
     * 
     * @param context
     *            コンテキスト
     */
    public void update(final Context context) {
        mFormation.update(context);
    }

    /** 隊列を終了するリスナー. */
    public class FormationListener {
        /**
         * 隊列を終了する。
         */
        public void endFormation() {
            // This runs inside the ending formation's update; the replacement, built with the
            // stored screen size, takes over from the next call on. Index 1 must exist in the
            // pattern array.
            if (!mEndTwoFormation) {
                init(mFormationPatternArray[1]);
                mEndTwoFormation = true;
            } else {
                mEndFormationListener.endFormation();
            }
        }
    }
}
