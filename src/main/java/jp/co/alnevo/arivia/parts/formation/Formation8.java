/*
 * Builds a fan of ten ants per row over five rows: columns 0 to 4 rise from below and columns 5 to
 * 9 mirror them from above, while STATUS_FINISH hides chosen columns so draw skips them.
 */
package jp.co.alnevo.arivia.parts.formation;

import jp.co.alnevo.arivia.parts.AntData;

/**
 * 扇形
 */
public class Formation8 extends FormationBase {
    /** 一行の蟻の数 */
    public static final int COUNT_ANT = 10;
    /** ライン数 */
    public static final int COUNT_ROW = 5;

    /**
     * コンストラクタ.
     * 
     * @param listener
     *            リスナー
     */
    public Formation8(final FormationAnt.FormationListener listener) {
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
        // Column 5 mirrors id - 5, the ant placed just before in this same call, copying its
        // position, heading and status, finish flag included.
        if (columunCount >= mShowAntCoount / 2) {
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

        // Visible columns per row come out as 2, 6, 10, 6, 2: rows 0 and 4 keep columns 2 and 7,
        // rows 1 and 3 keep 1 to 3 and 6 to 8, and row 2 keeps all ten.
        if (mNowRow == 0 || mNowRow == 1 || mNowRow == 3 || mNowRow == 4) {
            if (data.mId % mShowAntCoount == 0
                    || data.mId % mShowAntCoount == 4) {
                data.mStatus |= AntData.STATUS_FINISH;
            }
        }

        if (mNowRow == 0 || mNowRow == 4) {
            if (data.mId % mShowAntCoount == 1
                    || data.mId % mShowAntCoount == 3) {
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
