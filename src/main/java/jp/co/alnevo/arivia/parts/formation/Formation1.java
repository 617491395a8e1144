package jp.co.alnevo.arivia.parts.formation;

import jp.co.alnevo.arivia.parts.AntData;

/**
 * 変形
 */
public class Formation1 extends FormationBase {
    /** 一行の蟻の数 */
    public static final int COUNT_ANT = 1;
    /** ライン数 */
    public static final int COUNT_ROW = 30;

    /**
     * コンストラクタ.
     * 
     * @param listener
     *            リスナー
     */
    public Formation1(final FormationAnt.FormationListener listener) {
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
        // Integer division first: with one ant per row this is 360 / 1 * columnCount, so the angle
        // is 0 for the first column. A row count that does not divide 360 loses the remainder.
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
        // The speed grows with the angle: 3 - angle/200. At 0° the step is 3°, and at 600° it
        // reaches 0 and stays there after the clamp.
        float velocity = (3f - (data.mAngle / 60f) * 0.3f)
                + ((data.mAngle / 90f) * 0.3f);
        if (velocity < 0) {
            velocity = 0;
        }
        data.mAngle += velocity;
        return data;
    }
}
