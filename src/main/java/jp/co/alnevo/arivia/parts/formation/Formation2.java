package jp.co.alnevo.arivia.parts.formation;

import jp.co.alnevo.arivia.parts.AntData;

/**
 * 9時・6時・3時・12時
 */
public class Formation2 extends FormationBase {
    /** 一行の蟻の数 */
    public static final int COUNT_ANT = 4;
    /** ライン数 */
    public static final int COUNT_ROW = 10;

    /**
     * コンストラクタ.
     * 
     * @param listener
     *            リスナー
     */
    public Formation2(final FormationAnt.FormationListener listener) {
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
        data.mY = 0;
        data.mX = 0;
        // With four ants a row, 360 / 4 = 90, so the columns start at 0°, 90°, 180° and 270°.
        data.mAngle = (360 / mShowAntCoount) * columunCount;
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
        // The heading turns only while the ant is young enough, 1800 frames. After that it goes
        // straight.
        if (data.mPastFrames <= 30f * 60f) {
            data.mAngle += 0.2f;
        }

        return data;
    }
}
