package jp.co.alnevo.arivia.parts.formation;

import android.content.Context;
import android.util.FloatMath;

import javax.microedition.khronos.opengles.GL10;

import jp.co.alnevo.arivia.parts.AntData;
import jp.co.alnevo.opengl.util.GraphicUtil;
import jp.co.alnevo.util.UtilityTool;

/**
 * 陣形
 */
public abstract class FormationBase implements FormationInterface {

    /**
     * コンストラクタ.
     * 
     * @param listener
     *            リスナコンストラクタ
     * @param showAntCount
     *            一行に表示する蟻の数
     * @param rowCount
     *            表示する蟻の行数
     */
    protected FormationBase(final FormationAnt.FormationListener listener,
            final int showAntCount, final int rowCount) {
        mListener = listener;
        mShowAntCoount = showAntCount;
        mRowCoount = rowCount;
        // Every ant is created up front with its index as mId. The formation classes rely on mId
        // matching the array index for their mirroring and column checks.
        mAntDatas = new AntData[mShowAntCoount * mRowCoount];
        for (int i = 0; i < mAntDatas.length; i++) {
            mAntDatas[i] = new AntData(i);
        }
    }

    /** 一行に表示する蟻の数 */
    protected int mShowAntCoount = 0;
    /** 表示する蟻の行数 */
    protected int mRowCoount = 0;
    /** 表示している蟻の行 */
    protected int mNowRow = 0;
    /** 蟻データ */
    protected AntData[] mAntDatas;
    /** リスナー */
    protected FormationAnt.FormationListener mListener;
    /** 幅 */
    protected float mWidth;
    /** 高さ */
    protected float mHeight;
    /** 幅 */
    protected float mWidthContainSpace;
    /** 高さ */
    protected float mHeightContainSpace;

    /**
     * Sets the screen size.
     * 
     * @param width
     *            the width
     * @param height
     *            the height
     */
    public void setScreenSize(final float width, final float height) {
        mWidth = width;
        mHeight = height;
        mWidthContainSpace = width * 1.2f;
        mHeightContainSpace = height * 1.2f;
    }

    /**
     * 個体を追加する。
     */
    public void add() {
        // Rows are added one at a time. A new row starts only once the first ant of the next row
        // has counted 30 frames. update ages ants up to the current row plus one, so the check
        // waits on that ant.
        int startIndex = mShowAntCoount * mNowRow;
        int endIndex = mShowAntCoount * (mNowRow + 1);
        if (startIndex >= mAntDatas.length
                || mAntDatas[startIndex].mPastFrames < 15.0f * 2) {
            return;
        }
        int columunCount = 0;
        for (int i = startIndex; i < endIndex; i++) {
            AntData data = mAntDatas[i];
            // This skips ants that are already placed but still counts their column, so each ant
            // keeps a stable column number.
            if (data.mStatus != AntData.STATUS_DISABLE) {
                columunCount++;
                continue;
            }

            // The status is set before the subclass add is called. Subclasses can then add flags,
            // like STATUS_FINISH, and the copied mStatus includes this STATUS_MOVE.
            data.mStatus = AntData.STATUS_MOVE;
            add(data, columunCount);
            data.mVelocity = 0.008f;
            data.mPastFrames = 0.0f;
            // A small increasing depth per id keeps ants from sharing the same z value when they
            // overlap.
            data.mZ = AntData.Z + AntData.Z_ADD * data.mId;
            columunCount++;
        }

        // 次の段へ行く。
        mNowRow++;
    }

    /**
     * Draw.
     * 
     * @param gl
     *            the gl
     * @param resId
     *            the res id
     */
    public void draw(final GL10 gl, final int resId) {
        for (int i = 0; i < mAntDatas.length; i++) {
            AntData data = mAntDatas[i];
            // Ants whose status is still STATUS_DISABLE have not been placed yet. Any ant with bit STATUS_FINISH set is
            // skipped.
            if (data.mStatus == AntData.STATUS_DISABLE || (data.mStatus & AntData.STATUS_FINISH) == AntData.STATUS_FINISH) {
                continue;
            }

            gl.glPushMatrix();
            // This cycles through 8 animation frames, changing every 5 frames.
            int u = (int) ((data.mPastFrames / AntData.TEX_CHANGE_FRAMES_BASE) % AntData.ANIMATION_LOOP_TEXTURE_COUNT);
            int[] uv = UtilityTool.getUV(1);
            int drawU = UtilityTool.getDrawU(uv[0], u);
            int drawV = uv[1];

            GraphicUtil.drawTexture(gl, data.mX, data.mY, data.mZ,
                    0.16f, 0.16f, resId, drawU * AntData.TEXTURE_WIDTH,
                    drawV * AntData.TEXTURE_HEIGHT, AntData.TEXTURE_WIDTH, AntData.TEXTURE_HEIGHT,
                    data.mAngle - 90, 1f, 1f, 1f, 1.0f);
            gl.glPopMatrix();
        }
    }

    /**
     * 更新処理を行う。
     * 
     * @param context
     *            コンテキスト
     */
    public void update(final Context context) {

        // An empty formation ends at once. It still falls through, and since a count of 0 is at
        // least the length 0, it ends a second time.
        if (mAntDatas.length == 0) {
            mListener.endFormation();
        }

        int endIndex = mShowAntCoount * (mNowRow + 1);
        if (endIndex > mAntDatas.length) {
            endIndex = mAntDatas.length;
        }
        for (int i = 0; i < endIndex; i++) {
            AntData data = mAntDatas[i];
            // This wraps the frame counter before it loses float precision. The rows are aged up
            // to the current row plus one, so the row-start check in add can progress.
            data.mPastFrames = (data.mPastFrames + 1.0f) % Integer.MAX_VALUE;

            if ((data.mStatus & AntData.STATUS_MOVE) != AntData.STATUS_MOVE) {
                continue;
            }

            // 画面外
            float x = data.mX;
            float y = data.mY;
            // The ant is flagged off-screen but still keeps moving and updating.
            if (x < -mWidthContainSpace || x > mWidthContainSpace
                    || y < -mHeightContainSpace || y > mHeightContainSpace) {
                data.mStatus |= AntData.STATUS_FINISH;
            }

            // The subclass turns the ant before it moves, so a new angle applies in the same
            // frame.
            data = update(data);

            float rotate = (float) Math.toRadians(data.mAngle);
            float velocity = data.mVelocity;
            data.mX += FloatMath.cos(rotate) * velocity;
            data.mY += FloatMath.sin(rotate) * velocity;
        }

        int count = 0;
        for (AntData antData : mAntDatas) {
            if ((antData.mStatus & AntData.STATUS_FINISH) == AntData.STATUS_FINISH) {
                count++;
            }
        }

        // The formation ends only when every ant, placed or not, has bit STATUS_FINISH set. It then keeps
        // calling the listener on each later update.
        if (count >= mAntDatas.length) {
            mListener.endFormation();
        }
    }
}
