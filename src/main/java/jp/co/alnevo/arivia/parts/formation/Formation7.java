/*
 * Sends a fan of six ants per row over three rows, half rising from below and half mirrored from
 * above. Columns 3 to 5 copy the ant three ids earlier, which FormationBase.add has just placed in
 * this same row, and chosen ids get STATUS_FINISH so draw skips them.
 */
package jp.co.alnevo.arivia.parts.formation;

import jp.co.alnevo.arivia.parts.AntData;

/**
 * 扇形
 */
public class Formation7 extends FormationBase {
    /** 一行の蟻の数 */
    public static final int COUNT_ANT = 6;
    /** ライン数 */
    public static final int COUNT_ROW = 3;

    /**
     * コンストラクタ.
     * 
     * @param listener
     *            リスナー
     */
    public Formation7(final FormationAnt.FormationListener listener) {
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
        if (columunCount >= mShowAntCoount / 2) {
            // Relies on mId matching the array index, as FormationBase builds each AntData with
            // its index.
            AntData antData = mAntDatas[data.mId - mShowAntCoount / 2];

            data.mX = antData.mX * -1.0f;
            data.mY = antData.mY * -1.0f;
            data.mAngle = antData.mAngle * -1.0f;
            data.mStatus = antData.mStatus;
        } else {
            data.mX = -(mWidth / 2.0f) + (columunCount - 1) * 0.15f;
            data.mY = -mHeightContainSpace;
            data.mAngle = 0.0f + 90.0f;
        }

        // mNowRow still names the row being placed. Columns 0 and 2 are hidden, and their mirrors
        // 3 and 5 copied that flag above, so rows 0 and 2 show only columns 1 and 4.
        if (mNowRow == 0 || mNowRow == 2) {
            if (data.mId % mShowAntCoount == 0
                    || data.mId % mShowAntCoount == 2) {
                data.mStatus |= AntData.STATUS_FINISH;
            }
        }

        return data;
    }

    /**
     * 更新処理
     * 
     * @param data
     *            個体データ
     * @return 個体データ
     */
    public AntData update(final AntData data) {
        return data;
    }
}
