/*
 * Starts a row of five ants at the top edge, spread across the width and heading at 45 degrees,
 * then swings their heading every 90 frames; FormationBase moves each ant along mAngle after
 * calling update.
 */
package jp.co.alnevo.arivia.parts.formation;

import jp.co.alnevo.arivia.parts.AntData;

/**
 * 滝＆右に90°→だいたい左に180°移動
 */
public class Formation5 extends FormationBase {
    /** 一行の蟻の数 */
    public static final int COUNT_ANT = 5;
    /** ライン数 */
    public static final int COUNT_ROW = 10;

    /**
     * コンストラクタ.
     * 
     * @param listener
     *            リスナー
     */
    public Formation5(final FormationAnt.FormationListener listener) {
        super(listener, COUNT_ANT, COUNT_ROW);
    }

    /**
     * 個体データを追加する。
     * 
     * @param data
     *            個体データ
     * @param columunCount
     *            列数
     * @return 個体データ
     */
    public AntData add(final AntData data, final int columunCount) {
        float x = (mWidth * 2) / mShowAntCoount * columunCount;
        data.mX = x - mWidth;
        data.mY = -mHeight;
        data.mAngle = 45.0f;
        return data;
    }

    /**
     * 更新処理をする。
     * 
     * @param data
     *            個体データ
     * @return 個体データ
     */
    public AntData update(final AntData data) {
        // mPastFrames is reset to 0 by FormationBase.add and raised before update is called, so
        // the heading goes 45, then 135 at frame 90, then back to 45 at frame 180 where both steps
        // fire for a net -90.
        if (data.mPastFrames % (30 * 3.0d) == 0) {
            data.mAngle += 90.0f;
        }
        if (data.mPastFrames % (30 * 6.0f) == 0) {
            data.mAngle -= 180.0f;
        }

        return data;
    }
}
