/*
 * Sends four ants from the screen centre toward the four corners. add works out each corner
 * heading from the screen size alone, and update leaves it unchanged, so each ant goes straight
 * until FormationBase marks it off screen.
 */
package jp.co.alnevo.arivia.parts.formation;

import jp.co.alnevo.arivia.parts.AntData;

public class Formation6 extends FormationBase {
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
    public Formation6(final FormationAnt.FormationListener listener) {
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
        data.mX = 0;
        data.mY = 0;
        float x = mWidth;
        float y = 0;
        float ax = mWidth;
        float ay = mHeight;

        if (columunCount == 1 || columunCount == 2) {
            ax = -mWidth;
        }

        // The cosine works out to ax / sqrt(W² + H²), so a nonzero width is needed; for W = H it
        // gives 45 degrees, or 135 when ax is -mWidth.
        double radians = Math.acos((ax * x + ay * y) / mWidth
                / Math.sqrt(Math.pow(mWidth, 2.0d) + Math.pow(mHeight, 2.0d)));
        float angle = (float) (radians * 180 / Math.PI);
        // With a square screen, columns 0 to 3 end up at 45, 135, -135 and -45 degrees.
        if (columunCount == 2 || columunCount == 3) {
            // 負の値を設定する。
            angle *= -1.0f;
        }
        data.mAngle = angle;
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
