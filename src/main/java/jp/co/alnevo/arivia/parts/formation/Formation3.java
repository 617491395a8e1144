package jp.co.alnevo.arivia.parts.formation;

import jp.co.alnevo.arivia.parts.AntData;

/**
 * 滝
 */
public class Formation3 extends FormationBase {
    /** 一行の蟻の数 */
    public static final int COUNT_ANT = 10;
    /** ライン数 */
    public static final int COUNT_ROW = 10;

    /**
     * コンストラクタ.
     * 
     * @param listener
     *            リスナー
     */
    public Formation3(final FormationAnt.FormationListener listener) {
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
        // This spreads the columns across twice the width, from -mWidth up to just short of
        // +mWidth. With 10 ants and width 1, x steps by 0.2.
        float x = (mWidth * 2) / mShowAntCoount * columunCount;
        data.mX = x - mWidth;
        data.mY = -mHeight;
        // 90° points along +y, so every ant starts at -mHeight and moves straight along y.
        data.mAngle = 90;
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
        return data;
    }
}
