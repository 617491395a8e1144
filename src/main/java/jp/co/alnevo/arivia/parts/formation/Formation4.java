package jp.co.alnevo.arivia.parts.formation;

import jp.co.alnevo.arivia.parts.AntData;

/**
 * 整列
 */
public class Formation4 extends FormationBase {
    /** 一行の蟻の数 */
    public static final int COUNT_ANT = 16;
    /** ライン数 */
    public static final int COUNT_ROW = 10;

    /**
     * コンストラクタ.
     * 
     * @param listener
     *            リスナー
     */
    public Formation4(final FormationAnt.FormationListener listener) {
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
        // For sixteen ants the step is 360 / 16 = 22.5 degrees, so they spread evenly round the
        // full circle.
        data.mAngle = (360f / mShowAntCoount) * columunCount;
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
